package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import au.com.melvono.yumtable.fragments.BookingDetailFragment;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;

/**
 * Hosts BookingDetailFragment for one booking. The fragment sets RESULT_OK after a cancellation
 * and reports every menu item as handled, so home is handled here, before it.
 */
public class BookingDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            BookingModel model = getIntent().getParcelableExtra("51ef6118-5462-454f-87aa-aaae6ca27654");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, BookingDetailFragment.newInstance(model))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
