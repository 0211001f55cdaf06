/*
 * Collects the details a Facebook registration lacks. newInstance stores the RegistrationModel in
 * the arguments, onActivityCreated prefills its email and focuses the mobile field, and the
 * complete button validates both fields before asking the model to finish registration. The
 * returned customer is saved to preferences and the host activity finishes with RESULT_OK; a
 * failed request finishes it with RESULT_CANCELED instead.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.data.CustomerDisplayModel;
import au.com.melvono.yumtable.library.DrawableToggleEditText;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookVerificationFragment extends Fragment
{
	@InjectView(R.id.editTextEmail)
	DrawableToggleEditText mEditTextEmail;
	@InjectView(R.id.editTextMobile)
	DrawableToggleEditText mEditTextMobile;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * The model is kept as a parcelable under "model", and both onActivityCreated and saveUserInfo
	 * read it back from there, so it lives with the fragment's arguments.
	 */
	public static FacebookVerificationFragment newInstance(RegistrationModel model)
	{
		Bundle args = new Bundle();
		args.putParcelable("model", model);
		FacebookVerificationFragment fragment = new FacebookVerificationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.facebook_verification_view, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Arguments are absent only when the fragment was built without newInstance, and then
		// nothing is prefilled.
		if (getArguments() != null)
		{
			RegistrationModel model = getArguments().getParcelable("model");
			mEditTextEmail.setText(model.getEmail());
			mEditTextMobile.requestFocus();
		}
	}

	@OnClick(R.id.buttonComplete)
	public void saveUserInfo()
	{
		if (validateFields())
		{
			// The model is read again from the arguments, and the email as typed now, which the
			// user may have edited, is sent along with the mobile.
			RegistrationModel model = getArguments().getParcelable("model");
			model.completeRegistrationDetails(YumtableClient.getInstance(getActivity()), mEditTextEmail.getText().toString(),
					mEditTextMobile.getText().toString(), mResultListener);
		}
	}

	private boolean validateFields()
	{
		boolean status = true;

		// Both checks always run, even when the first fails, so every invalid field shows its own
		// error at once.
		if (mEditTextEmail.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).matches())
		{
			mEditTextEmail.setError(getString(R.string.invalid_email));
			status = false;
		}

		if (mEditTextMobile.length() == 0 || !validateMobile(mEditTextMobile.getText().toString()))
		{
			mEditTextMobile.setError(getString(R.string.empty_mobile));
			status = false;
		}

		return status;
	}

	//validate your phone number format
	public boolean validateMobile(String phone)
	{
		// Accepts exactly ten digits starting with 04, for example 0412345678. Spaces, a leading
		// country code or any other length fail.
		String MobilePattern = "^(04\\d{8}$)";
		Pattern pattern = Pattern.compile(MobilePattern);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private RequestResultListener<CustomerModel> mResultListener = new RequestResultListener<CustomerModel>()
	{
		@Override
		public void onSuccess(String tag, CustomerModel result)
		{
			CustomerDisplayModel customerDisplayModel = new CustomerDisplayModel(result);
			customerDisplayModel.saveToPreferenceStore(getActivity());

			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}

		@Override
		public void onFailed(RequestError error)
		{
			// Failure ends the activity as cancelled without showing the error to the user.
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}
	};

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears the injected views after the view hierarchy has been destroyed.
		ButterKnife.reset(this);
	}
}
