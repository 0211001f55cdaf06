/*
 * Binds the help screen's views to a HelpAndSupportFragment and wires up their clicks. inject
 * looks up each view in source, stores three of them in the fragment's fields, and attaches a
 * listener that calls the matching fragment method. reset clears those fields again. inject must
 * run once the layout holding these ids exists.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HelpAndSupportFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final HelpAndSupportFragment target, Object source) {
    View view;
    // The description string names the field and method that need this view, so a missing id
    // reports which binding failed.
    view = finder.findRequiredView(source, R.id.textViewWalkThrough, "field 'mTextViewWalkThrough' and method 'showWalkthrough'");
    target.mTextViewWalkThrough = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.showWalkthrough();
      }
    });
    view = finder.findRequiredView(source, R.id.textViewEmail, "field 'mTextViewEmail' and method 'emailYumtable'");
    target.mTextViewEmail = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.emailYumtable();
      }
    });
    view = finder.findRequiredView(source, R.id.textViewTermsCondition, "field 'mTextViewTermsCondition' and method 'showTermsAndConditions'");
    target.mTextViewTermsCondition = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.showTermsAndConditions();
      }
    });
    // The FAQ view gets only a click listener and no field, which is why reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.textViewFAQ, "method 'showFAQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override public void doClick(
        android.view.View p0
      ) {

        target.showFAQ();
      }
    });
  }

  public static void reset(HelpAndSupportFragment target) {
    target.mTextViewWalkThrough = null;
    target.mTextViewEmail = null;
    target.mTextViewTermsCondition = null;
  }
}
