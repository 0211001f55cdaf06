package au.com.melvono.yumtable.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.library.DrawableToggleEditText;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AuthenticationModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Class is responsible for logging an user into our system using email address and
 * password.
 *
 */
public class LoginWizardFragment extends BaseLoginFragment {

    @InjectView(R.id.buttonFacebook)
    LinearLayout mButtonFacebook;

    @InjectView(R.id.editTextEmail)
    DrawableToggleEditText mEditTextEmail;

    @InjectView(R.id.editTextPassword)
    DrawableToggleEditText mEditTextPassword;

    @InjectView(R.id.buttonLogin)
    Button mButtonLogin;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private String mCustomerRequestId;

    /**
     * Id of the login request in flight, kept so it can be cancelled on a retry or in onStop. It
     * is null before the first attempt.
     */
    private String mAuthRequestId;
    /**
     * return an instance of {@link LoginWizardFragment}
     *
     * @return {@link LoginWizardFragment} instance
     */
    public static LoginWizardFragment newInstance() {
        return new LoginWizardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_view, container, false);
        ButterKnife.inject(this, rootView);
        //add a swipe refresh margin to differentiate between the buttons and the progress circle
        int progressViewEndOffset = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material)
                + getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
        //set the progress view progress
        mSwipeRefreshLayout.setProgressViewOffset(false, -progressViewEndOffset, progressViewEndOffset);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        //disable the swipe distance trigger to prevent user from using it to re-fire the API calls
        mSwipeRefreshLayout.setEnabled(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //track screen
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.auth_login_screen));
        //pre-fill user last logged in email address to improve user experience.
        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
        if (preferenceStore.isUserEmailAvailable())
            mEditTextEmail.setText(preferenceStore.getUserEmail());
    }

    /**
     * Triggers facebook authentication flow
     */
    @OnClick(R.id.buttonFacebook)
    public void startFacebookLogin() {
        initFacebookLogin();
    }

    /**
     * Triggers login validation follow by API call
     */
    @OnClick(R.id.buttonLogin)
    public void initLoginProcess() {
        // Invalid input leaves the controls enabled and only marks the fields with errors.
        if (validateFields()) {
            toggleViewStates(false);
            // Posted so the spinner is shown once the layout is ready. A direct setRefreshing call
            // at this point may not display it.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            // Each attempt replaces the stored id, so an earlier request is cancelled first and
            // its response cannot reach mListener.
            String emailAddress = mEditTextEmail.getText().toString();
            String password = mEditTextPassword.getText().toString();
            //cancel any pending requests
            if (mAuthRequestId != null)
                YumtableClient.getInstance(getActivity()).cancelRequests(mAuthRequestId);

            //make a network request to validate the user.
            mAuthRequestId =AuthenticationModel
                    .getLoginIdentityModelFromServer(getActivity(), emailAddress, password, mListener);
        }
    }

    /**
     * Shared by every login attempt. A success only starts the customer fetch, so the controls
     * stay disabled until mAuthenticationResponseListener answers.
     */
    private RequestResultListener<AuthenticationModel> mListener = new RequestResultListener
            <AuthenticationModel>() {
        @Override
        public void onSuccess(String requestId, AuthenticationModel model) {
            //fetch the authentication details
            model.getCustomer(getActivity(), mAuthenticationResponseListener);
        }

        @Override
        public void onFailed(RequestError error) {
            // Controls are re-enabled before the dialog so the user can retry after dismissing it.
            toggleViewStates(true);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.something_went_wrong))
                    .content(error.getErrorMessage())
                    .negativeText(getString(R.string.ok));
            builder.show();
        }
    };

    /**
     * Cancels any pending login request.
     */
    @Override public void onStop() {
        // Cancelled before super.onStop so listener callbacks do not run on a stopped screen.
        if (mAuthRequestId != null)
            YumtableClient.getInstance(getActivity())
                    .cancelRequests(mAuthRequestId);

        super.onStop();
    }

    /**
     * Request for Password reset action.
     */
    @OnClick(R.id.textViewForgetPassword)
    public void requestPasswordReset() {
        // requestStateInformationUpdate records textViewForgetPassword as this page's next step.
        triggerMoveToNextRequest();
    }

    /**
     * requests for page state information update
     */
    @Override
    public void requestStateInformationUpdate() {
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.next_fragment), R.id.textViewForgetPassword);
        // putAll merges into the existing state rather than replacing it, so other keys are kept.
        getInternalPageStateInformation().putAll(bundle);
    }

    @Override
    protected void triggerMoveToPreviousRequest() {
        super.triggerMoveToPreviousRequest();
    }

    @Override
    public void toggleViewStates(boolean status) {
        //disable button to prevent user taps
        mButtonFacebook.setEnabled(status);
        // A status of true means idle, with controls enabled. A status of false means busy, with
        // taps blocked and the spinner shown.
        mButtonLogin.setEnabled(status);
        //toggle progress bar
        mSwipeRefreshLayout.setRefreshing(!status);
    }

    @Override
    public ContentValues buildCustomerParams(String identityId) {
        return null;
    }

    /**
     * Validate user input
     *
     * @return true if text input field is a valid email address else false
     */
    private boolean validateFields() {
        // Both checks always run, so a bad email and an empty password are flagged together.
        boolean status = true;
        //validate email address
        if (mEditTextEmail.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).matches()) {
            status = false;
            mEditTextEmail.setError(getString(R.string.invalid_email));
        }
        //validate password
        if (mEditTextPassword.length() == 0) {
            // The password is only checked for being empty, so any non-empty text passes.
            status = false;
            mEditTextPassword.setError(getString(R.string.empty_password));
        }
        return status;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so none outlive the destroyed layout.
        ButterKnife.reset(this);
    }
}
