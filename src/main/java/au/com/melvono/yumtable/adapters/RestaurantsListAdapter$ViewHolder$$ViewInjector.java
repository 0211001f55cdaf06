/*
 * Binds a restaurant card holder's fields to the views with matching ids inside a source view, and
 * can clear them again. inject looks up each id through the given ButterKnife finder and casts the
 * view to the field's type. ButterKnife.inject in the holder's constructor finds this class by its
 * name, and findRequiredView fails with the quoted field description when the layout lacks an id.
 */
package au.com.melvono.yumtable.adapters;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.OffsetNetworkImageView;

import butterknife.ButterKnife;

public class RestaurantsListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantsListAdapter.ViewHolder target, Object source) {
    View view;
    // The ids and casts here must stay in step with the @InjectView annotations on
    // RestaurantsListAdapter.ViewHolder, or a lookup or cast fails at bind time.
    view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantAddress, "field 'mAddress'");
    target.mAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.networkImageViewRestaurantPreview, "field 'mNetworkImageView'");
    target.mNetworkImageView = (OffsetNetworkImageView) view;
    view = finder.findRequiredView(source, R.id.textViewDealTag, "field 'mTextViewDealTag'");
    target.mTextViewDealTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantTags, "field 'mTextViewRestaurantType'");
    target.mTextViewRestaurantType = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewPriceCategory, "field 'mTextViewPriceCategory'");
    target.mTextViewPriceCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewSeatsAvailable, "field 'mTextViewSeatsAvailable'");
    target.mTextViewSeatsAvailable = (TextView) view;
  }

  /**
   * Drops every view reference, so the holder no longer keeps the card's views reachable.
   */
  public static void reset(RestaurantsListAdapter.ViewHolder target) {
    target.mName = null;
    target.mAddress = null;
    target.mNetworkImageView = null;
    target.mTextViewDealTag = null;
    target.mTextViewRestaurantType = null;
    target.mTextViewPriceCategory = null;
    target.mTextViewSeatsAvailable = null;
  }
}
