/*
 * Fills the four view fields of a RestaurantFilterFragment from an inflated layout, and later
 * nulls them again. inject looks up each view by id and casts it to its field's type; reset undoes
 * that.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

public class RestaurantFilterFragment$$ViewInjector {
  /**
   * Each lookup is a required one, so a layout missing any of the four ids fails here, and the
   * quoted field name says which one it was.
   */
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.RestaurantFilterFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewCuisine, "field 'mTextViewCuisine'");
    target.mTextViewCuisine = (TextView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselSortOptions, "field 'mSnappingCarouselSortOptions'");
    target.mSnappingCarouselSortOptions = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselPrice, "field 'mSnappingCarouselViewPrice'");
    target.mSnappingCarouselViewPrice = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.buttonReset, "field 'mButtonReset'");
    target.mButtonReset = (Button) view;
  }

  public static void reset(au.com.melvono.yumtable.fragments.RestaurantFilterFragment target) {
    target.mTextViewCuisine = null;
    target.mSnappingCarouselSortOptions = null;
    target.mSnappingCarouselViewPrice = null;
    target.mButtonReset = null;
  }
}
