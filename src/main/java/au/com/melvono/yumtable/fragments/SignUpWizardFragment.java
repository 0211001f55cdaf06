/*
 * Runs a sign-up form through validation and a two-step registration. initSignUpProcess checks
 * every field, locks the buttons and shows the spinner, then sends an identity request built by
 * buildIdentityParams and keeps its id in mRegistrationRequestId. When that request succeeds,
 * mRegistrationResponseListener starts the customer request through the returned RegistrationModel
 * and passes its outcome to mAuthenticationResponseListener. When it fails, the listener unlocks
 * the form and shows the error in a dialog. Each new request first cancels the earlier one of its
 * kind by its stored id. The SwipeRefreshLayout serves only as a busy indicator.
 */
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpWizardFragment extends BaseLoginFragment {

    @InjectView(R.id.editTextEmail)
    EditText mEditTextEmail;

    @InjectView(R.id.editTextFirstName)
    EditText mEditTextFirstName;

    @InjectView(R.id.editTextLastName)
    EditText mEditTextLastName;

    @InjectView(R.id.editTextMobile)
    EditText mEditTextMobile;

    @InjectView(R.id.editTextPassword)
    EditText mEditTextPassword;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.checkboxNewsletter)
    CheckBox mCheckboxNewsletter;

    @InjectView(R.id.buttonFacebook)
    LinearLayout mButtonFacebook;

    @InjectView(R.id.buttonSignUp)
    Button mButtonSignUp;

    @InjectView(R.id.editTextPostcode)
    EditText mEditTextPostcode;

    //Request ID for Registration
    private String mRegistrationRequestId;

    /**
     * Id of the customer request started after a successful identity request; kept so that a later
     * success can cancel it before starting another.
     */
    private String mCustomerRequestId;

    /**
     * Handles Registration response
     */
    private RequestResultListener<RegistrationModel> mRegistrationResponseListener = new RequestResultListener<RegistrationModel>() {
        @Override
        public void onSuccess(final String requestId,
                              final RegistrationModel registrationModel) {
            if (mCustomerRequestId != null)
                YumtableClient.getInstance(getActivity()).cancelRequests(mCustomerRequestId);
            // The newsletter choice and postcode are read from the views when the identity
            // response arrives, not when Sign Up was tapped, so any edits made in the meantime are
            // used.
            mCustomerRequestId = registrationModel.getCustomer(getActivity(), mCheckboxNewsletter.isChecked(), mEditTextPostcode.getText().toString(), mAuthenticationResponseListener);
        }

        @Override
        public void onFailed(RequestError requestError) {
            // Re-enables both buttons and stops the spinner, so the user can correct the form and
            // tap Sign Up again.
            toggleViewStates(true);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.something_went_wrong))
                    .content(requestError.getErrorMessage())
                    .negativeText(getString(R.string.ok));
            builder.show();
        }
    };

    public static SignUpWizardFragment newInstance() {
        return new SignUpWizardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signup_view, container, false);
        ButterKnife.inject(this, view);

        // The offset is the action bar height plus the extra-large margin. The spinner starts that
        // many pixels above the top and settles that many below it, which clears the bar. With,
        // say, 56 px and 24 px, it travels from -80 to 80.
        final int swipeRefreshLayoutProgressOffset = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) + getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
        mSwipeRefreshLayout.setProgressViewOffset(false,
                -swipeRefreshLayoutProgressOffset,
                swipeRefreshLayoutProgressOffset);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        // Pulling is disabled so the user cannot trigger a refresh; the layout only shows
        // progress, switched on and off by toggleViewStates.
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.auth_register_screen));
    }

    @OnClick(R.id.linearLayoutNewsletter)
    public void setCheckboxNewsletter() {
        // Tapping anywhere on the newsletter row flips the checkbox.
        mCheckboxNewsletter.setChecked(!mCheckboxNewsletter.isChecked());
    }

    @OnClick(R.id.buttonFacebook)
    public void startFacebookLogin() {
        initFacebookLogin();
    }

    /**
     * Init sign up
     */
    @OnClick(R.id.buttonSignUp)
    public void initSignUpProcess() {
        // Nothing is sent unless every check passes; validateFields marks each failing field
        // itself.
        if (validateFields()) {
            toggleViewStates(false);
            // Queues a second setRefreshing(true) on the view's message queue to run after this
            // pass, in addition to the one toggleViewStates has just made.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            // A repeat tap cancels the earlier identity request before the new id overwrites
            // mRegistrationRequestId, so the old request is not left pending with its id lost.
            if (mRegistrationRequestId != null) {
                YumtableClient.getInstance(getActivity()).cancelRequests(mRegistrationRequestId);
            }
            mRegistrationRequestId = RegistrationModel.getRegistrationIdentityModel(getActivity(),
                    buildIdentityParams(),
                    mRegistrationResponseListener);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending registration so its listener does not run against this fragment
        // after its views go; one still pending when the screen stops reports when it returns.
        if (mRegistrationRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mRegistrationRequestId);
        }
        super.onDestroyView();
    }

    /**
     * Create identity params content values
     *
     * @return content values
     */
    private ContentValues buildIdentityParams() {
        // The email address fills both the username and email keys, and the single password field
        // fills both the password and confirm-password keys. Every key name comes from string
        // resources.
        ContentValues contentValues = new ContentValues();
        contentValues.put(getString(R.string.identity_username_key), mEditTextEmail.getText().toString());
        contentValues.put(getString(R.string.identity_first_name_key), mEditTextFirstName.getText().toString());
        contentValues.put(getString(R.string.identity_last_name_key), mEditTextLastName.getText().toString());
        contentValues.put(getString(R.string.identity_mobile_key), mEditTextMobile.getText().toString());
        contentValues.put(getString(R.string.identity_email_key), mEditTextEmail.getText().toString());
        contentValues.put(getString(R.string.identity_postcode_key), mEditTextPostcode.getText().toString());
        contentValues.put(getString(R.string.identity_password_key), mEditTextPassword.getText().toString());
        contentValues.put(getString(R.string.identity_confirm_password_key), mEditTextPassword.getText().toString());

        // The subscribe key is added only when the box is checked, so an unchecked box leaves the
        // key out rather than sending false.
        if (mCheckboxNewsletter.isChecked()) {
            contentValues.put(getString(R.string.subscribe_key), mCheckboxNewsletter.isChecked());
        }
        return contentValues;
    }

    @Override
    public ContentValues buildCustomerParams(final String identityId) {
        // Street number and street are sent as empty strings. The identity id comes from the
        // caller, and the postcode is read from the form as it stands now.
        ContentValues contentValues = new ContentValues();
        contentValues.put(getString(R.string.customer_street_no_key), "");
        contentValues.put(getString(R.string.customer_user_device_key), getString(R.string.user_device_value));
        contentValues.put(getString(R.string.customer_street_key), "");
        contentValues.put(getString(R.string.customer_identity_id_key), identityId);
        contentValues.put(getString(R.string.customer_postcode_key), mEditTextPostcode.getText().toString());

        if (mCheckboxNewsletter.isChecked()) {
            contentValues.put(getString(R.string.subscribe_key), mCheckboxNewsletter.isChecked());
        }
        return contentValues;
    }

    @Override
    public void toggleViewStates(boolean toggle) {
        // true unlocks both buttons and stops the spinner; false locks them and starts it, so the
        // buttons and spinner always change together.
        mButtonFacebook.setEnabled(toggle);
        mButtonSignUp.setEnabled(toggle);
        mSwipeRefreshLayout.setRefreshing(!toggle);
    }

    /**
     * Runs every check even after one fails, so all bad fields show their errors at once. Postcode
     * needs at least 4 characters and password at least 6, with no upper limit: a postcode of 300
     * fails and 3000 passes.
     */
    private boolean validateFields() {
        boolean status = true;
        if (mEditTextEmail.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).matches()) {
            mEditTextEmail.setError(getString(R.string.invalid_email));
            status = false;
        }
        if (mEditTextFirstName.length() == 0) {
            mEditTextFirstName.setError(getString(R.string.empty_first_name));
            status = false;
        }
        if (mEditTextLastName.length() == 0) {
            mEditTextLastName.setError(getString(R.string.empty_last_name));
            status = false;
        }

        // The mobile must be 04 followed by exactly eight digits. 0412345678 passes, while 0412
        // 345 678 or +61412345678 fail with the same error as an empty field.
        if (mEditTextMobile.length() == 0 || !validateMobile(mEditTextMobile.getText().toString())) {
            mEditTextMobile.setError(getString(R.string.empty_mobile));
            status = false;
        }

        if (mEditTextPostcode.length() < 4) {
            mEditTextPostcode.setError(getString(R.string.empty_postcode));
            status = false;
        }

        if (mEditTextPassword.length() < 6) {
            mEditTextPassword.setError(getString(R.string.empty_password));
            status = false;
        }

        return status;
    }

    public boolean validateMobile(String mobile) {
        String MOBILE_PATTERN = "^(04\\d{8}$)";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(MOBILE_PATTERN);
        // matches() requires the whole string to fit the pattern, and the pattern is compiled
        // again on every call.
        matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
}
