package au.com.melvono.yumtable.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

/**
 * Class is responsible for showing login splash screen, user will to select
 * one of the option(Email/Facebook/Signup)
 *
 */
public class LoginSplashFragment extends FacebookAuthFragment {

    @InjectView(R.id.buttonFacebook)
    LinearLayout mButtonFacebook;

    @InjectView(R.id.buttonEmailLogin)
    RelativeLayout mButtonEmailLogin;

    @InjectView(R.id.buttonSignUp)
    Button mButtonSignUp;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * return an instance of {@link LoginSplashFragment}
     *
     * @return {@link LoginSplashFragment} instance
     */
    public static LoginSplashFragment newInstance() {
        return new LoginSplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_splash_view, container, false);
        // Views must be bound before the swipe layout below is configured.
        ButterKnife.inject(this, rootView);
        //add a swipe refresh margin to differentiate between the buttons and the progress circle
        int progressViewEndOffset = getResources().getDimensionPixelOffset(
                R.dimen.abc_action_bar_default_height_material)
                + getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
        //set the progress view progress
        mSwipeRefreshLayout.setProgressViewOffset(false, -progressViewEndOffset, progressViewEndOffset);
        // getColor resolves the resource to a colour value, because setColorSchemeColors takes
        // colours and not resource ids.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        //disable the swipe distance trigger to prevent user from using it to re-fire the API calls
        mSwipeRefreshLayout.setEnabled(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //track screen
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.auth_selection_screen));
        //hide soft keyboard if displayed
        if (getView() != null) {
            // Hides a keyboard left open by an earlier screen. The null check skips this when no
            // view was created.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Redirects user to the SignUp Flow
     */
    @OnClick(R.id.buttonSignUp)
    public void signUpButtonClickAction() {
        // The clicked button's id is stored under next_fragment to record which flow was chosen.
        // The state must be set before the move is requested.
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.next_fragment), R.id.buttonSignUp);
        setStateInformation(bundle);
        triggerMoveToNextRequest();
    }

    /**
     * Redirects user to the email based login flow
     */
    @OnClick(R.id.buttonEmailLogin)
    public void loginButtonClickAction() {
        // Same as sign-up, but the email login button id marks the chosen flow.
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.next_fragment), R.id.buttonEmailLogin);
        setStateInformation(bundle);
        triggerMoveToNextRequest();
    }

    /**
     * Triggers facebook authentication flow
     */
    @OnClick(R.id.buttonFacebook)
    public void startFacebookLogin() {
        initFacebookLogin();
    }

    @Override
    public void toggleViewStates(boolean status) {
        //disable button to prevent user taps
        mButtonFacebook.setEnabled(status);
        // A status of true means idle, with controls enabled. A status of false means busy, with
        // taps blocked and the spinner shown.
        mButtonEmailLogin.setEnabled(status);
        mButtonSignUp.setEnabled(status);
        //toggle progress bar
        mSwipeRefreshLayout.setRefreshing(!status);
    }

    //no back and next option available
    @Override
    public boolean shouldDisplayBackAction() {
        return false;
    }

    @Override
    public boolean shouldDisplayNextAction() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so none outlive the destroyed layout.
        ButterKnife.reset(this);
    }
}
