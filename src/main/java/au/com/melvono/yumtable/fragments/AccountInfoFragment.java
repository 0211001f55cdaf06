/*
 * Shows and edits the signed-in customer's account details. onActivityCreated fills the form from
 * PreferenceStore at once, then fetches the customer from the server. save sends the form fields
 * as a Bundle to update the customer. Both requests report to one listener: on success it
 * refreshes the form and the stored copy, and on failure it clears the stored details and shows a
 * dialog. The logout item and the save button stay disabled while an update runs, and logout
 * notifies registered listeners.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.data.CustomerDisplayModel;
import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoFragment extends Fragment {
    @InjectView(R.id.editTextFirstName)
    EditText mEditTextFirstName;

    @InjectView(R.id.editTextLastName)
    EditText mEditTextLastName;

    @InjectView(R.id.editTextEmail)
    EditText mEditTextEmail;

    @InjectView(R.id.editTextPhone)
    EditText mEditTextPhone;

    @InjectView(R.id.editTextPostcode)
    EditText mEditTextPostcode;

    @InjectView(R.id.checkboxNewsletter)
    CheckBox mCheckboxNewsletter;

    @InjectView(R.id.linearLayoutNewsletter)
    RelativeLayout mLinearLayoutNewsletter;

    @InjectView(R.id.buttonSave)
    Button mButtonSave;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Id of the latest update request, used to cancel it before a new save and when the view is
     * destroyed; null until the first save.
     */
    private String mUpdateRequestId;

    /**
     * Loaded from the store before the fetch, then replaced by each server result; save reads its
     * id and identity list.
     */
    private CustomerDisplayModel mCustomerDisplayModel;

    private List<LogoutListener> mLogoutListeners;

    /**
     * The listener callbacks and save call setEnabled on this, so the options menu must exist
     * before any of them runs.
     */
    private MenuItem mMenuItem;

    /**
     * Shared by the first fetch and by updates, so both paths re-enable the controls and stop the
     * refresh spinner the same way.
     */
    protected RequestResultListener<CustomerModel> mAuthenticationResponseListener = new RequestResultListener<CustomerModel>() {
        @Override
        public void onSuccess(String requestId, CustomerModel result) {
            // The result can arrive after the fragment's view has gone or it has detached. With no
            // view there is nothing to draw on.
            if (getView() == null) {
                return;
            }
            mMenuItem.setEnabled(true);
            mButtonSave.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
            mCustomerDisplayModel = new CustomerDisplayModel(result);
            // The server copy overwrites the stored details, so the next opening of the screen
            // starts from fresh data.
            mCustomerDisplayModel.saveToPreferenceStore(getActivity());
            setValuesInEditTexts(mCustomerDisplayModel);
        }

        @Override
        public void onFailed(RequestError error) {
            if (getView() == null) {
                return;
            }
            PreferenceStore store = new PreferenceStore(getActivity());
            // Any failure, including a failed save, wipes the stored customer details, so the
            // screen opens with empty fields until a fetch succeeds.
            store.resetCustomerDetails();
            mMenuItem.setEnabled(true);
            mButtonSave.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
            MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(getActivity());
            materialDialogBuilder.title(getString(R.string.something_went_wrong))
                    .content(getString(R.string.data_refresh))
                    .negativeText(getString(R.string.ok))
                    .show();
        }
    };


    public static AccountInfoFragment newInstance() {
        return new AccountInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_info_view, container, false);
        ButterKnife.inject(this, view);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.account));
        setHasOptionsMenu(true);
        // With nothing stored, the model holds empty strings, so the form starts blank.
        mCustomerDisplayModel = CustomerDisplayModel.retrieveFromPreferenceStore(getActivity());
        if (mCustomerDisplayModel != null) {
            setValuesInEditTexts(mCustomerDisplayModel);
        }

        // Move initial focus off the text fields
        mLinearLayoutNewsletter.requestFocus();
        // The result replaces the form values, so anything typed before it returns is overwritten.
        CustomerModel.getCustomer(getActivity(), mAuthenticationResponseListener);
        super.onActivityCreated(savedInstanceState);
    }

    private void setValuesInEditTexts(CustomerDisplayModel customerDisplayModel) {
        mEditTextEmail.setText(customerDisplayModel.getEmail());
        mEditTextFirstName.setText(customerDisplayModel.getFirstName());
        mEditTextLastName.setText(customerDisplayModel.getLastName());
        mEditTextPhone.setText(customerDisplayModel.getMobile());
        mEditTextPostcode.setText(customerDisplayModel.getPostcode());
        mCheckboxNewsletter.setChecked(customerDisplayModel.isSubscribed());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
        // Kept so the listener and save can toggle the logout item together with the save button.
        mMenuItem = menu.findItem(R.id.menu_item_logout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_logout) {
            // The client logs out before the listeners are told, and the item still passes on to
            // the default handling afterwards.
            YumtableClient.getInstance(getActivity()).logout();
            if (mLogoutListeners != null) {
                for (LogoutListener listener : mLogoutListeners) {
                    listener.onLogout();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Combines the model's id and identity list with the current text of every field, keyed by
     * string resources. The cast throws ClassCastException unless the identity list is an
     * ArrayList, which it is for lists read back from PreferenceStore.
     */
    private Bundle exportToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.customer_info_id_key), mCustomerDisplayModel.getId());
        bundle.putStringArrayList(getString(R.string.customer_info_identity_list_key), (ArrayList<String>) mCustomerDisplayModel.getIdentityIdList());
        bundle.putString(getString(R.string.customer_info_first_name_key), mEditTextFirstName.getText().toString());
        bundle.putString(getString(R.string.customer_info_last_name_key), mEditTextLastName.getText().toString());
        bundle.putString(getString(R.string.customer_info_mobile_key), mEditTextPhone.getText().toString());
        bundle.putString(getString(R.string.customer_info_postcode_key), mEditTextPostcode.getText().toString());
        bundle.putString(getString(R.string.customer_info_email_key), mEditTextEmail.getText().toString());
        bundle.putBoolean(getString(R.string.customer_info_subscribed_key), mCheckboxNewsletter.isChecked());
        return bundle;
    }

    @OnClick(R.id.linearLayoutNewsletter)
    public void setCheckboxNewsletter() {
        // Tapping anywhere on the row flips the checkbox.
        mCheckboxNewsletter.setChecked(!mCheckboxNewsletter.isChecked());
    }

    @OnClick(R.id.buttonSave)
    public void save() {
        // An earlier update still running is cancelled before a new one starts and its id is
        // replaced.
        if (mUpdateRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mUpdateRequestId);
        }
        mMenuItem.setEnabled(false);
        mButtonSave.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);
        // Requires mCustomerDisplayModel, which onActivityCreated sets; the id comes from the
        // model and every other field from the form.
        mUpdateRequestId = CustomerModel.updateCustomerInfo(getActivity(), mCustomerDisplayModel.getId(), exportToBundle(), mAuthenticationResponseListener);
    }

    @Override
    public void onStop() {
        // Hiding the soft keyboard needs the root view's window token; without a view there is no
        // token, so the step is skipped.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running update once the view goes; one still running when the screen stops
        // reports when it returns. The first fetch is not tracked and is not cancelled here.
        if (mUpdateRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mUpdateRequestId);
        }
        super.onDestroyView();
        // reset runs after super, so the bound views are nulled only once the view is gone; the
        // listener's getView check keeps late responses away from them.
        ButterKnife.reset(this);
    }

    /**
     * Listeners are kept in registration order and never removed; a listener added twice is called
     * twice.
     */
    public void registerLogoutListener(LogoutListener listener) {
        if (mLogoutListeners == null) {
            mLogoutListeners = new ArrayList<>();
        }

        mLogoutListeners.add(listener);
    }

    public interface LogoutListener {
        void onLogout();
    }
}
