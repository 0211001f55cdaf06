package au.com.melvono.yumtable;

import android.os.Bundle;

import au.com.melvono.yumtable.fragments.ConfirmBookingFragment;
import au.com.melvono.yumtable.fragments.NewBookingFragment;
import au.com.melvono.yumtable.fragments.ShareBookingFragment;

import com.torbezo.common.wizard.StaticWizardActionBarActivity;

/**
 * Booking wizard: choose the table, confirm it, share it. The pages read the caller's extras from
 * the wizard state, not from the intent.
 */
public class BookingWizardActivity extends StaticWizardActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state bundle exists only after super.onCreate; the first page attaches later, when
        // the posted page switch runs, so it still receives these. A saved state already has them.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            mStateInformation.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void onSetUpWizard(Bundle savedInstanceState) {
        addWizardPage(NewBookingFragment.class);
        addWizardPage(ConfirmBookingFragment.class);
        addWizardPage(ShareBookingFragment.class);
    }

    @Override
    protected boolean onWizardComplete(Bundle stateInformation) {
        return true;
    }
}
