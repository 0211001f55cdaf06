package au.com.melvono.yumtable;

import android.os.Bundle;

import au.com.melvono.yumtable.fragments.FacebookVerificationFragment;
import au.com.melvono.yumtable.library.HomeAsUpActivity;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

/**
 * Hosts FacebookVerificationFragment, where a new Facebook user completes email and mobile. The
 * fragment sets the result; home and back leave with RESULT_CANCELED.
 */
public class FacebookVerificationActivity extends HomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            RegistrationModel model = getIntent().getParcelableExtra("3dac14cf-193f-42da-bc40-3d0f81e54cd4");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, FacebookVerificationFragment.newInstance(model))
                    .commit();
        }
    }
}
