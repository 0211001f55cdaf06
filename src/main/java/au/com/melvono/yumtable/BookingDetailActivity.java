package au.com.melvono.yumtable;

import android.os.Bundle;

import au.com.melvono.yumtable.fragments.BookingDetailFragment;
import au.com.melvono.yumtable.library.HomeAsUpActivity;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;

/**
 * Hosts BookingDetailFragment for one booking. The fragment sets RESULT_OK after a cancellation
 * and reports every menu item as handled, so home is handled here, before it.
 */
public class BookingDetailActivity extends HomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            BookingModel model = getIntent().getParcelableExtra("51ef6118-5462-454f-87aa-aaae6ca27654");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, BookingDetailFragment.newInstance(model))
                    .commit();
        }
    }
}
