/*
 * Binds the info window adapter's view fields to the views with matching ids in a source view, and
 * can clear them. It runs on every ButterKnife.inject call from getInfoWindow, so after each call
 * the fields point at the window just inflated.
 */
package au.com.melvono.yumtable.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class RestaurantsMapInfoWindowAdapter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantsMapInfoWindowAdapter target, Object source) {
    View view;
    // The ids and casts must match the @InjectView annotations on RestaurantsMapInfoWindowAdapter.
    // A missing id makes findRequiredView fail and name the quoted field.
    view = finder.findRequiredView(source, R.id.imageViewRestaurantPreview, "field 'mImageViewRestaurantPreview'");
    target.mImageViewRestaurantPreview = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mTextViewRestaurantName'");
    target.mTextViewRestaurantName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantAddress, "field 'mTextViewRestaurantAddress'");
    target.mTextViewRestaurantAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewDealTag, "field 'mTextViewDealTag'");
    target.mTextViewDealTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewPriceCategory, "field 'mTextViewPriceCategory'");
    target.mTextViewPriceCategory = (TextView) view;
  }

  /**
   * Nulls each bound field, so the adapter stops referencing the last window's views.
   */
  public static void reset(RestaurantsMapInfoWindowAdapter target) {
    target.mImageViewRestaurantPreview = null;
    target.mTextViewRestaurantName = null;
    target.mTextViewRestaurantAddress = null;
    target.mTextViewDealTag = null;
    target.mTextViewPriceCategory = null;
  }
}
