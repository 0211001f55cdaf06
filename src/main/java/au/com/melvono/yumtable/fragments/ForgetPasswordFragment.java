/*
 * Runs the forgotten-password page of a wizard. The email field is prefilled from preferences when
 * one is stored, and submit validates it and starts a reset request, disabling the button and
 * showing the swipe-refresh spinner until the reply. Either outcome re-enables the button, stops
 * the spinner and shows a message in a dialog; only on success does pressing OK move the wizard
 * back a page. The request id is kept so that a repeat submit or destroying the view cancels the
 * request still running.
 */
package au.com.melvono.yumtable.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.torbezo.common.wizard.WizardPageFragment;

public class ForgetPasswordFragment extends WizardPageFragment
{
	@InjectView(R.id.editTextEmail)
	DrawableToggleEditText mEditTextEmail;
	@InjectView(R.id.buttonSubmit)
	Button mButtonSubmit;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;

	private String mForgotPasswordId;

	public static ForgetPasswordFragment newInstance()
	{
		return new ForgetPasswordFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.forget_password_view, container, false);
		ButterKnife.inject(this, view);
		// The spinner rests one action-bar height plus an extra-large margin below the top and
		// starts the same distance above it; with 56 px and 32 px that is 88. Swiping is disabled,
		// so the spinner shows only when the code sets it.
		final int swipeRefreshDistance = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material)
				+ getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
		mSwipeRefreshLayout.setProgressViewOffset(false, -swipeRefreshDistance, swipeRefreshDistance);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
		mSwipeRefreshLayout.setEnabled(false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.auth_reset_password_screen));

		PreferenceStore preferenceStore = new PreferenceStore(getActivity());
		if (preferenceStore.isUserEmailAvailable())
		{
			mEditTextEmail.setText(preferenceStore.getUserEmail());
		}
	}

	@Override
	public boolean shouldDisplayNextAction()
	{
		// The wizard shows no next action for this page; the success dialog moves it back instead.
		return false;
	}

	@Override
	public void requestStateInformationUpdate()
	{
	}

	@OnClick(R.id.buttonSubmit)
	public void requestPasswordReset()
	{
		// Validation checks only the email pattern, which an empty field also fails, so one
		// message covers both cases.
		if (!validateFields())
		{
			mEditTextEmail.setError("Email is empty or invalid");
		}
		else
		{
			mButtonSubmit.setEnabled(false);
			// The spinner is turned on through post, so it runs from the layout's message queue on
			// the UI thread.
			mSwipeRefreshLayout.post(new Runnable()
			{
				@Override
				public void run()
				{
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});

			// Cancels an earlier request that is still running before its id is overwritten by the
			// new one.
			if (mForgotPasswordId != null)
			{
				YumtableClient.getInstance(getActivity()).cancelRequests(mForgotPasswordId);
			}

			mForgotPasswordId = AuthenticationModel.requestPasswordReset(getActivity(), mEditTextEmail.getText().toString(), mResultListener);
		}
	}

	private boolean validateFields()
	{
		return Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).matches();
	}

	private RequestResultListener<String> mResultListener = new RequestResultListener<String>()
	{
		@Override
		public void onSuccess(String tag, String result)
		{
			// The server's reply text becomes the dialog content.
			showDialog(result, true);
			mButtonSubmit.setEnabled(true);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailed(RequestError error)
		{
			showDialog(error.getErrorMessage(), false);
			mButtonSubmit.setEnabled(true);
			mSwipeRefreshLayout.setRefreshing(false);
		}
	};

	private void showDialog(String message, boolean isSuccess)
	{
		MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity()).content(message).negativeText(getString(R.string.ok));

		// Only the success dialog gets a callback, where pressing OK asks the wizard to go back to
		// the previous page; failure dialogs simply close.
		if (isSuccess)
		{
			dialog.callback(new MaterialDialog.ButtonCallback()
			{
				@Override
				public void onNegative(MaterialDialog dialog)
				{
					triggerMoveToPreviousRequest();
				}
			});
		}
		dialog.show();
	}

	@Override
	public void onDestroyView()
	{
		// The pending reset is cancelled before ButterKnife clears the views, because the result
		// listener uses mButtonSubmit and mSwipeRefreshLayout.
		if (mForgotPasswordId != null)
		{
			YumtableClient.getInstance(getActivity()).cancelRequests(mForgotPasswordId);
		}
		super.onDestroyView();
		ButterKnife.reset(this);
	}
}
