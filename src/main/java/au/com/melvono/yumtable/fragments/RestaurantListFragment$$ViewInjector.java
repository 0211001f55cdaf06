/*
 * Fills the list, refresh layout and warning text fields of a RestaurantListFragment from its
 * layout by id, and nulls them again in reset.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class RestaurantListFragment$$ViewInjector {
  /**
   * Every lookup is required, so a missing id fails here and names the field; each cast assumes
   * its id refers to a view of that field's type.
   */
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.RestaurantListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listViewRestaurants, "field 'mListViewRestaurants'");
    target.mListViewRestaurants = (ListView) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.textViewWarning, "field 'mTextViewWarning'");
    target.mTextViewWarning = (TextView) view;
  }

  public static void reset(au.com.melvono.yumtable.fragments.RestaurantListFragment target) {
    target.mListViewRestaurants = null;
    target.mSwipeRefreshLayout = null;
    target.mTextViewWarning = null;
  }
}
