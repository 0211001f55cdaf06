/*
 * Binds the views of a RestaurantsMapFragment: inject finds the swipe-refresh layout and the main
 * relative layout in the inflated view and stores them in the fragment; reset sets both fields to
 * null when the fragment's view is destroyed.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class RestaurantsMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.RestaurantsMapFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutMain, "field 'mRelativeLayoutMain'");
    target.mRelativeLayoutMain = (RelativeLayout) view;
  }

  public static void reset(au.com.melvono.yumtable.fragments.RestaurantsMapFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRelativeLayoutMain = null;
  }
}
