package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import au.com.melvono.yumtable.fragments.FacebookVerificationFragment;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

/**
 * Hosts FacebookVerificationFragment, where a new Facebook user completes email and mobile. The
 * fragment sets the result; home and back leave with RESULT_CANCELED.
 */
public class FacebookVerificationActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            RegistrationModel model = getIntent().getParcelableExtra("3dac14cf-193f-42da-bc40-3d0f81e54cd4");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, FacebookVerificationFragment.newInstance(model))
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
