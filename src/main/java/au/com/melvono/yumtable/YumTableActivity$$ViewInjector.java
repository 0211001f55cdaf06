/*
 * Binds the activity's toolbar and booking bar from the given source into the activity's fields,
 * and sends clicks on the booking bar to startTableFilterActivity. reset clears both fields again.
 */
package au.com.melvono.yumtable;

import android.support.v7.widget.Toolbar;
import android.view.View;

import au.com.melvono.yumtable.library.BookingBarView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class YumTableActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.YumTableActivity target, Object source) {
    View view;
    // findRequiredView looks the view up by id in the source. The string names the field and
    // method the view serves, for ButterKnife's message when the id is missing.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.linearLayoutBookingBar, "field 'mLinearLayoutBookingBar' and method 'startTableFilterActivity'");
    target.mLinearLayoutBookingBar = (BookingBarView) view;
    // The debouncing listener ignores rapid repeat taps, so one tap opens the filter screen once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.startTableFilterActivity();
        }
      });
  }

  public static void reset(au.com.melvono.yumtable.YumTableActivity target) {
    target.mToolbar = null;
    target.mLinearLayoutBookingBar = null;
  }
}
