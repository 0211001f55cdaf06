/*
 * Binds the password-reset fragment's views. inject finds the email field, submit button and
 * swipe-refresh layout by id, stores them in the fragment's fields, and sends submit clicks to
 * requestPasswordReset through a debouncing listener. reset nulls all three fields once the view
 * is torn down.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.DrawableToggleEditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ForgetPasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ForgetPasswordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTextEmail, "field 'mEditTextEmail'");
    target.mEditTextEmail = (DrawableToggleEditText) view;
    // The submit button is both stored, so the fragment can disable it while a request runs, and
    // bound to its click handler.
    view = finder.findRequiredView(source, R.id.buttonSubmit, "field 'mButtonSubmit' and method 'requestPasswordReset'");
    target.mButtonSubmit = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.requestPasswordReset();
        }
      });
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(ForgetPasswordFragment target) {
    target.mEditTextEmail = null;
    target.mButtonSubmit = null;
    target.mSwipeRefreshLayout = null;
  }
}
