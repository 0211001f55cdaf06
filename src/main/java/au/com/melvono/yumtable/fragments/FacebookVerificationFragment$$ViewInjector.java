/*
 * Binds the verification fragment's views by id. inject looks up the email, mobile and
 * swipe-refresh views, stores them in the fragment's package-private fields, and wires the
 * complete button to saveUserInfo. reset nulls the three fields so the fragment keeps no views
 * once its layout is gone.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.DrawableToggleEditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FacebookVerificationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FacebookVerificationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTextEmail, "field 'mEditTextEmail'");
    target.mEditTextEmail = (DrawableToggleEditText) view;
    view = finder.findRequiredView(source, R.id.editTextMobile, "field 'mEditTextMobile'");
    target.mEditTextMobile = (DrawableToggleEditText) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.buttonComplete, "method 'saveUserInfo'");
    // The complete button is not stored in a field; only its click is bound, and
    // DebouncingOnClickListener drops rapid repeat taps so saveUserInfo is not fired twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveUserInfo();
        }
      });
  }

  public static void reset(FacebookVerificationFragment target) {
    target.mEditTextEmail = null;
    target.mEditTextMobile = null;
    target.mSwipeRefreshLayout = null;
  }
}
