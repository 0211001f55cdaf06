/*
 * Binds the email login views to a LoginWizardFragment. inject finds six views in source and
 * stores five of them in fields. It attaches listeners to the Facebook, login and forgot-password
 * views that call startFacebookLogin, initLoginProcess and requestPasswordReset, and reset nulls
 * the five fields.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.DrawableToggleEditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginWizardFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final LoginWizardFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonFacebook, "field 'mButtonFacebook' and method 'startFacebookLogin'");
    target.mButtonFacebook = (LinearLayout) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.startFacebookLogin();
      }
    });
    // The email and password inputs are bound as DrawableToggleEditText fields with no listener,
    // so the layout must declare them with that type.
    view = finder.findRequiredView(source, R.id.editTextEmail, "field 'mEditTextEmail'");
    target.mEditTextEmail = (DrawableToggleEditText) view;
    view = finder.findRequiredView(source, R.id.editTextPassword, "field 'mEditTextPassword'");
    target.mEditTextPassword = (DrawableToggleEditText) view;
    view = finder.findRequiredView(source, R.id.buttonLogin, "field 'mButtonLogin' and method 'initLoginProcess'");
    target.mButtonLogin = (Button) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.initLoginProcess();
      }
    });
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // The forgot-password view is found only to attach its listener; it has no field, so reset
    // skips it.
    view = finder.findRequiredView(source, R.id.textViewForgetPassword, "method 'requestPasswordReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.requestPasswordReset();
      }
    });
  }

  /**
   * Clears exactly the fields that inject set, while the listeners stay attached to their views.
   */
  public static void reset(LoginWizardFragment target) {
    target.mButtonFacebook = null;
    target.mEditTextEmail = null;
    target.mEditTextPassword = null;
    target.mButtonLogin = null;
    target.mSwipeRefreshLayout = null;
  }
}
