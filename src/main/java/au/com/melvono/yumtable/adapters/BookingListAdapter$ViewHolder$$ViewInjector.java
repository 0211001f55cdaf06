/*
 * Finds the five views of a booking row in the given source and stores them in a
 * BookingListAdapter.ViewHolder; findRequiredView fails when any id is missing. reset sets all
 * five fields back to null.
 */
package au.com.melvono.yumtable.adapters;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

public class BookingListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.adapters.BookingListAdapter.ViewHolder target, Object source) {
    View view;
    // Each found view is cast to its field's type, so a layout with another view class at one of
    // these ids fails with a ClassCastException.
    view = finder.findRequiredView(source, R.id.networkImageViewRestaurantPreview, "field 'mNetworkImageViewRestaurantPreview'");
    target.mNetworkImageViewRestaurantPreview = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mTextViewRestaurantName'");
    target.mTextViewRestaurantName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewSuburb, "field 'mTextViewSuburb'");
    target.mTextViewSuburb = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewDealTag, "field 'mTextViewDealTag'");
    target.mTextViewDealTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewStatus, "field 'mTextViewStatus'");
    target.mTextViewStatus = (TextView) view;
  }

  public static void reset(au.com.melvono.yumtable.adapters.BookingListAdapter.ViewHolder target) {
    target.mNetworkImageViewRestaurantPreview = null;
    target.mTextViewRestaurantName = null;
    target.mTextViewSuburb = null;
    target.mTextViewDealTag = null;
    target.mTextViewStatus = null;
  }
}
