/*
 * Shows the help and support screen and turns taps on its four text rows into actions: the
 * walkthrough, an email to support, and web pages for the FAQ and the terms. onCreateView inflates
 * the layout and binds the views, which also connects each row's click to its method.
 * onActivityCreated records the page view and sets the action bar title, and onDestroyView undoes
 * the binding. The email method builds its subject and body from package and build data.
 */
package au.com.melvono.yumtable.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.WalkThroughActivity;
import au.com.melvono.yumtable.WebViewActivity;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.Locale;

/**
 * Displays support options for the user.
 *
 */
public class HelpAndSupportFragment  extends Fragment{

    /**
     * Set by ButterKnife.inject in onCreateView and set back to null in onDestroyView, so it
     * refers to a live view only between those two calls.
     */
    @InjectView(R.id.textViewWalkThrough)
    TextView mTextViewWalkThrough;

    @InjectView(R.id.textViewEmail)
    TextView mTextViewEmail;

    @InjectView(R.id.textViewTermsCondition)
    TextView mTextViewTermsCondition;

    public static HelpAndSupportFragment newInstance(){
        return new HelpAndSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_support_view, container, false);
        ButterKnife.inject(this,rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the host activity exists, so getActivity is usable for tracking and for the
        // action bar cast below, which requires the host to be an ActionBarActivity.
        super.onActivityCreated(savedInstanceState);
        //track screen
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.setting_screen));

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.help_support));
    }

    /**
     * shows FAQ web page to the user
     */
    @OnClick(R.id.textViewFAQ)
    public void showFAQ() {

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // The FAQ URL and label travel under two fixed extra keys that showTermsAndConditions uses
        // as well; only the string values differ.
        intent.putExtra("068b5e13-04a7-4a75-8452-1ef54c372648", getString(R.string.faq_url));
        intent.putExtra("afeb9d85-34d6-4c40-8018-e72a4bcf54ab", getString(R.string.faq));
        startActivity(intent);
    }

    /**
     * shows walk through screen
     */
    @OnClick(R.id.textViewWalkThrough)
    public void showWalkthrough() {
        Intent intent = new Intent(getActivity(), WalkThroughActivity.class);
        startActivity(intent);
    }

    /**
     * Open an email intent with pre-filled entries.
     */
    @OnClick(R.id.textViewEmail)
    public void emailYumtable() {
        String address = getString(R.string.support_email);

        // ACTION_SENDTO with a mailto URI limits the handling apps to ones that accept email
        // addresses.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:" + address));

        // Starts empty so the subject still carries the plain support prefix if the package lookup
        // throws.
        String appVersionName = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);

            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //this exception will never happen
            e.printStackTrace();
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.support_subject) + appVersionName);

        // For example, a device named Samsung SM-G900F on release 5.0 gives five empty lines for
        // the user to type in, then that name, then the android_version text followed by 5.0.
        String emailText = String.format(Locale.ENGLISH,
                "\n\n\n\n\n%s\n%s %s", getDeviceName(), getString(R.string.android_version), Build.VERSION.RELEASE);

        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles mailto, so the address is shown instead.
            Toast.makeText(getActivity(), getString(R.string.no_email_app, address), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Extract device name from build configurations
     *
     * @return returns device name
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        // Upper-cases only the first letter, so samsung becomes Samsung, and the case-sensitive
        // prefix test below compares against that form.
        Character first = Character.toUpperCase(manufacturer.charAt(0));
        manufacturer = first + manufacturer.substring(1, manufacturer.length());
        String model = Build.MODEL;
        // Avoids repeating the maker: HTC with model HTC One returns HTC One, while LGE with model
        // Nexus 5 returns LGE Nexus 5.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * shows terms and conditions
     */
    @OnClick(R.id.textViewTermsCondition)
    public void showTermsAndConditions() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("068b5e13-04a7-4a75-8452-1ef54c372648", getString(R.string.terms_condition_url));
        intent.putExtra("afeb9d85-34d6-4c40-8018-e72a4bcf54ab", getString(R.string.terms_condition));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is destroyed, so they don't keep pointing at
        // the old views.
        ButterKnife.reset(this);
    }
}
