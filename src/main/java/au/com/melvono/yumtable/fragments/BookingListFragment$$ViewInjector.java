/*
 * Binds the booking list screen's views from an inflated layout into the fragment's fields and
 * sends the action button's clicks to performRequiredAction; reset clears those same fields so the
 * fragment holds no views once its view is gone.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BookingListFragment$$ViewInjector {
  /**
   * target is final so the click listener below can capture it; each lookup is required, so a
   * layout lacking one of these ids fails here instead of leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.BookingListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listViewRestaurants, "field 'mListViewRestaurants'");
    target.mListViewRestaurants = (ListView) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.linearLayoutWarning, "field 'mLinearLayoutWarning'");
    target.mLinearLayoutWarning = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textViewWarning, "field 'mTextViewWarning'");
    target.mTextViewWarning = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonRequiredAction, "field 'mButtonRequiredAction' and method 'performRequiredAction'");
    target.mButtonRequiredAction = (Button) view;
    // Clicks pass through the debouncing wrapper, which drops rapid repeat taps before they reach
    // performRequiredAction.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.performRequiredAction();
        }
      });
  }

  /**
   * Nulls exactly the five fields that inject set.
   */
  public static void reset(au.com.melvono.yumtable.fragments.BookingListFragment target) {
    target.mListViewRestaurants = null;
    target.mSwipeRefreshLayout = null;
    target.mLinearLayoutWarning = null;
    target.mTextViewWarning = null;
    target.mButtonRequiredAction = null;
  }
}
