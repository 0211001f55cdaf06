/*
 * Drives a Facebook sign-in from a wizard page. initFacebookLogin opens a new read session that
 * asks for the email permission, and once the session reports it is open, its access token and
 * expiry are sent to RegistrationModel to fetch account info. A complete registration goes
 * straight to fetching the customer, who is saved to preferences before the host activity finishes
 * with RESULT_OK. An incomplete one launches FacebookVerificationActivity, whose result comes back
 * through onActivityResult. Subclasses supply toggleViewStates, which gets false while login runs
 * and true after a failure or cancel, and onStop cancels whichever of the two tracked requests is
 * still pending.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;

import au.com.melvono.yumtable.FacebookVerificationActivity;
import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.data.CustomerDisplayModel;
import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torbezo.common.wizard.WizardPageFragment;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;

public abstract class FacebookAuthFragment extends WizardPageFragment
{
	/**
	 * Marks the verification activity's result in onActivityResult, keeping it apart from the
	 * Facebook login result that arrives through the same callback.
	 */
	private static final int VERIFY_REQUEST_CODE = 901;
	/**
	 * Id of the customer fetch, null until an account-info check reports complete details; it is
	 * only read to cancel the fetch in onStop.
	 */
	private String mCustomerRequestId;
	/**
	 * Id of the latest account-info request, replaced each time the session opens so the earlier
	 * one can be cancelled first.
	 */
	private String mFacebookRequestId;

	/**
	 * Shared with subclasses. Success stores the customer and closes the activity with RESULT_OK;
	 * failure re-enables the views and shows the server's error message in a dialog.
	 */
	protected RequestResultListener<CustomerModel> mAuthenticationResponseListener = new RequestResultListener<CustomerModel>()
	{
		@Override
		public void onSuccess(String tag, CustomerModel result)
		{
			CustomerDisplayModel customerModel = new CustomerDisplayModel(result);
			customerModel.saveToPreferenceStore(getActivity());
			getActivity().setResult(Activity.RESULT_OK, null);
			getActivity().finish();
		}

		@Override
		public void onFailed(final RequestError error)
		{
			// The views were disabled when login started, so they are enabled again to let the
			// user retry.
			toggleViewStates(true);

			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
			dialog.title(getString(R.string.something_went_wrong))
					.content(error.getErrorMessage())
					.negativeText(getString(R.string.ok))
					.show();
		}
	};

	/**
	 * Disables the views first, then builds a fresh session and makes it the active one, so the
	 * session that onActivityResult forwards to is this one. Only the email permission is
	 * requested, and state changes go through mStatusCallback.
	 */
	protected void initFacebookLogin()
	{
		toggleViewStates(false);
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("email");
		Session.OpenRequest request = new Session.OpenRequest(getActivity()).setPermissions(permissions).setCallback(mStatusCallback);
		Session session = new Session.Builder(getActivity()).build();
		Session.setActiveSession(session);
		session.openForRead(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any non-OK result, from the verification screen or the Facebook login screen alike,
		// counts as abandonment: the client logs out and stored customer details are cleared
		// before the views are re-enabled.
		if (resultCode != Activity.RESULT_OK)
		{
			YumtableClient.getInstance(getActivity()).logout();
			PreferenceStore preferenceStore = new PreferenceStore(getActivity());
			preferenceStore.resetCustomerDetails();
			toggleViewStates(true);
		}
		else if (requestCode == VERIFY_REQUEST_CODE)
		{
			// The verification screen has already stored the customer, so this page only needs to
			// close with success.
			getActivity().setResult(Activity.RESULT_OK, null);
			getActivity().finish();
		}
		else
		{
			// OK results with any other request code are treated as the Facebook login result and
			// passed to the active session, which can then move to the opened state and fire
			// mStatusCallback.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void requestStateInformationUpdate()
	{
	}

	/**
	 * Implemented by subclasses to enable or disable their inputs while login and its requests
	 * run.
	 */
	public abstract void toggleViewStates(boolean isEnabled);

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Only the opened state acts; other states are ignored. Each open cancels any earlier
	 * account-info request before starting a new one, so a new id always replaces the old. The
	 * expiry is passed as epoch milliseconds from getTime.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		if (state.isOpened())
		{
			if (mFacebookRequestId != null)
			{
				YumtableClient.getInstance(getActivity()).cancelRequests(mFacebookRequestId);
			}

			mFacebookRequestId = RegistrationModel.getAccountInfoUsingFacebookToken(getActivity(), session.getAccessToken(),
					session.getExpirationDate().getTime(), mFacebookAuthListener);
		}
	}

	private RequestResultListener<RegistrationModel> mFacebookAuthListener = new RequestResultListener<RegistrationModel>()
	{
		@Override
		public void onSuccess(String tag, RegistrationModel model)
		{
			// Incomplete details send the user to the verification screen with the registration
			// model as an extra; that screen's result returns under VERIFY_REQUEST_CODE.
			if (!model.hasCompleteRegistrationDetails())
			{
				Intent verifyUserIntent = new Intent(getActivity(), FacebookVerificationActivity.class);
				verifyUserIntent.putExtra("3dac14cf-193f-42da-bc40-3d0f81e54cd4", model);
				startActivityForResult(verifyUserIntent, VERIFY_REQUEST_CODE);
			}
			else
			{
				// Complete details go on to fetch the customer, whose result is handled by
				// mAuthenticationResponseListener.
				mCustomerRequestId = CustomerModel.getCustomer(getActivity(), mAuthenticationResponseListener);
			}
		}

		@Override
		public void onFailed(final RequestError error)
		{
			// Clears the client login and the saved customer before telling the user, the same
			// cleanup as the non-OK path in onActivityResult.
			YumtableClient.getInstance(getActivity()).logout();
			PreferenceStore preferenceStore = new PreferenceStore(getActivity());
			preferenceStore.resetCustomerDetails();
			// The view and dialog work is wrapped in runOnUiThread so it runs on the main thread,
			// whichever thread delivers this failure.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					toggleViewStates(true);

					MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
					dialog.title(getString(R.string.something_went_wrong))
							.content(error.getErrorMessage())
							.negativeText(getString(R.string.ok))
							.show();
				}
			});
		}
	};

	@Override
	public void onStop()
	{
		// Cancels each pending request by its id when the fragment stops; a null id means that
		// request was never started.
		if (mCustomerRequestId != null)
		{
			YumtableClient.getInstance(getActivity()).cancelRequests(mCustomerRequestId);
		}

		if (mFacebookRequestId != null)
		{
			YumtableClient.getInstance(getActivity()).cancelRequests(mFacebookRequestId);
		}

		super.onStop();
	}
}
