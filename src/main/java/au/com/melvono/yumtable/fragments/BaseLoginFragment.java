package au.com.melvono.yumtable.fragments;

import android.content.ContentValues;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

public abstract class BaseLoginFragment extends FacebookAuthFragment {

    private String mCustomerId;

    /**
     * Subclasses build the customer request parameters for the given identity id.
     */
    public abstract ContentValues buildCustomerParams(String identityId);

    @Override
    public void onStop() {
        if (mCustomerId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mCustomerId);
        }
        super.onStop();
    }

    /**
     * Login screens show neither a back action nor a next action.
     */
    @Override
    public boolean shouldDisplayBackAction() {
        return false;
    }

    @Override
    public boolean shouldDisplayNextAction() {
        return false;
    }
}
