/*
 * Base for login screens: it cancels a tracked customer request when the screen stops and hides
 * both the back and next actions. Subclasses supply the customer parameters for a given identity
 * id.
 */
package au.com.melvono.yumtable.fragments;

import android.content.ContentValues;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

public abstract class BaseLoginFragment extends FacebookAuthFragment {

    private String mCustomerRequestId;

    public abstract ContentValues buildCustomerParams(String identityId);

    @Override
    public void onStop() {
        if (mCustomerRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mCustomerRequestId);
        }
        super.onStop();
    }

    @Override
    public boolean shouldDisplayBackAction() {
        return false;
    }

    @Override
    public boolean shouldDisplayNextAction() {
        return false;
    }
}
