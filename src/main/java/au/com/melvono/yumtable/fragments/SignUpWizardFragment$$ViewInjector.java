/*
 * Connects the sign-up layout to a SignUpWizardFragment. inject looks up ten required views by id
 * through the Finder and casts each one into the matching field of target. It also puts click
 * listeners on three views, and each listener calls back into the fragment. reset undoes only the
 * field part and sets those ten fields to null, so the listeners stay on the views. inject must
 * run before the fragment reads any of these fields.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SignUpWizardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.SignUpWizardFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source; the description string names the
    // field and method, so that failure points at what was being bound.
    view = finder.findRequiredView(source, R.id.buttonFacebook, "field 'mButtonFacebook' and method 'startFacebookLogin'");
    target.mButtonFacebook = (LinearLayout) view;
    // target is final so the anonymous listener can hold it. DebouncingOnClickListener drops
    // clicks that arrive in quick succession, so a fast double tap starts one Facebook login
    // rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startFacebookLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonSignUp, "field 'mButtonSignUp' and method 'initSignUpProcess'");
    target.mButtonSignUp = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.initSignUpProcess();
        }
      });
    view = finder.findRequiredView(source, R.id.checkboxNewsletter, "field 'mCheckboxNewsletter'");
    target.mCheckboxNewsletter = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.editTextFirstName, "field 'mEditTextFirstName'");
    target.mEditTextFirstName = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextLastName, "field 'mEditTextLastName'");
    target.mEditTextLastName = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextEmail, "field 'mEditTextEmail'");
    target.mEditTextEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextMobile, "field 'mEditTextMobile'");
    target.mEditTextMobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextPostcode, "field 'mEditTextPostcode'");
    target.mEditTextPostcode = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTextPassword, "field 'mEditTextPassword'");
    target.mEditTextPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // This row is looked up only for its click and is not kept in a field, which is why reset has
    // no line for it.
    view = finder.findRequiredView(source, R.id.linearLayoutNewsletter, "method 'setCheckboxNewsletter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setCheckboxNewsletter();
        }
      });
  }

  public static void reset(au.com.melvono.yumtable.fragments.SignUpWizardFragment target) {
    target.mButtonFacebook = null;
    target.mButtonSignUp = null;
    target.mCheckboxNewsletter = null;
    target.mEditTextFirstName = null;
    target.mEditTextLastName = null;
    target.mEditTextEmail = null;
    target.mEditTextMobile = null;
    target.mEditTextPostcode = null;
    target.mEditTextPassword = null;
    target.mSwipeRefreshLayout = null;
  }
}
