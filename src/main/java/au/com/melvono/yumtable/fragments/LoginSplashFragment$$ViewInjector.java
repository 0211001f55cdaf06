/*
 * Binds the login splash views to a LoginSplashFragment. inject finds four views in source and
 * stores each in a field. It gives the Facebook, email login and sign-up views a listener that
 * calls the matching fragment method, and reset clears all four fields.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginSplashFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final LoginSplashFragment target, Object source) {
    View view;
    // Each cast must match the view type declared in the layout, here a LinearLayout, or binding
    // fails with a ClassCastException.
    view = finder.findRequiredView(source, R.id.buttonFacebook, "field 'mButtonFacebook' and method 'startFacebookLogin'");
    target.mButtonFacebook = (LinearLayout) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.startFacebookLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonEmailLogin, "field 'mButtonEmailLogin' and method 'loginButtonClickAction'");
    target.mButtonEmailLogin = (RelativeLayout) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.loginButtonClickAction();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonSignUp, "field 'mButtonSignUp' and method 'signUpButtonClickAction'");
    target.mButtonSignUp = (Button) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.signUpButtonClickAction();
      }
    });
    // The refresh layout is bound as a field only, with no click handler.
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  /**
   * Only the fields are cleared; the listeners set in inject stay attached to their views.
   */
  public static void reset(LoginSplashFragment target) {
    target.mButtonFacebook = null;
    target.mButtonEmailLogin = null;
    target.mButtonSignUp = null;
    target.mSwipeRefreshLayout = null;
  }
}
