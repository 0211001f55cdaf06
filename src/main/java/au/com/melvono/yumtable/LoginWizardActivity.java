package au.com.melvono.yumtable;

import android.content.Intent;
import android.os.Bundle;

import au.com.melvono.yumtable.fragments.ForgetPasswordFragment;
import au.com.melvono.yumtable.fragments.LoginSplashFragment;
import au.com.melvono.yumtable.fragments.LoginWizardFragment;
import au.com.melvono.yumtable.fragments.SignUpWizardFragment;

import com.torbezo.common.wizard.DynamicWizardActionBarActivity;
import com.torbezo.common.wizard.WizardPageFragment;

import java.util.ArrayList;

/**
 * Login wizard. The pages store the id of the tapped control under R.string.next_fragment, which
 * picks the next page: sign up, e-mail login, or from there the forgotten password page. The pages
 * themselves finish with RESULT_OK once the user is logged in.
 */
public class LoginWizardActivity extends DynamicWizardActionBarActivity {

    /**
     * Ids of the pages shown after the splash page, the current one last.
     */
    private ArrayList<Integer> mPageIds = new ArrayList<>();

    @Override
    protected boolean hasNextPage() {
        int pageId = getCurrentPageId();
        return pageId == 0 || pageId == R.id.buttonEmailLogin;
    }

    @Override
    protected WizardPageFragment onGetNextPage() {
        // Called once during onCreate, before the state exists: the splash page.
        if (mStateInformation != null) {
            mPageIds.add(mStateInformation.getInt(getString(R.string.next_fragment)));
        }
        return newPage(getCurrentPageId());
    }

    @Override
    protected boolean hasPreviousPage() {
        return !mPageIds.isEmpty();
    }

    @Override
    protected WizardPageFragment onGetPreviousPage() {
        mPageIds.remove(mPageIds.size() - 1);
        return newPage(getCurrentPageId());
    }

    @Override
    protected boolean onWizardComplete(Bundle stateInformation) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login is started with this activity, so its result arrives here. Results
        // of requests a fragment started carry the fragment index in the upper bits and were
        // already delivered by super.
        if ((requestCode >> 16) == 0 && mSelectedFragment != null) {
            mSelectedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 0 for the splash page.
     */
    private int getCurrentPageId() {
        return mPageIds.isEmpty() ? 0 : mPageIds.get(mPageIds.size() - 1);
    }

    private WizardPageFragment newPage(int pageId) {
        if (pageId == R.id.buttonSignUp) {
            return SignUpWizardFragment.newInstance();
        } else if (pageId == R.id.buttonEmailLogin) {
            return LoginWizardFragment.newInstance();
        } else if (pageId == R.id.textViewForgetPassword) {
            return ForgetPasswordFragment.newInstance();
        }
        return LoginSplashFragment.newInstance();
    }
}
