/*
 * Binds a similar-restaurant row holder's fields to the views with matching ids in a source view,
 * and can clear them again. inject looks up each id through the ButterKnife finder and casts the
 * view, failing with the quoted field description when an id is absent. ButterKnife.inject in the
 * holder's constructor finds this class by its name.
 */
package au.com.melvono.yumtable.adapters;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.RatingView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

public class SimilarRestaurantAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SimilarRestaurantAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantAddress, "field 'mAddress'");
    target.mAddress = (TextView) view;
    // Uses the same preview id as the restaurant card but casts it to a plain NetworkImageView, so
    // this row's layout must declare that type or a subclass.
    view = finder.findRequiredView(source, R.id.networkImageViewRestaurantPreview, "field 'mRoundNetworkImageView'");
    target.mRoundNetworkImageView = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.textViewDealTag, "field 'mTextViewDealTag'");
    target.mTextViewDealTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantTags, "field 'mTextViewRestaurantType'");
    target.mTextViewRestaurantType = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageViewRating, "field 'mImageViewRating'");
    target.mImageViewRating = (RatingView) view;
    view = finder.findRequiredView(source, R.id.textViewPriceCategory, "field 'mTextViewPriceCategory'");
    target.mTextViewPriceCategory = (TextView) view;
  }

  /**
   * Nulls each bound field, so the holder stops referencing the row's views.
   */
  public static void reset(SimilarRestaurantAdapter.ViewHolder target) {
    target.mName = null;
    target.mAddress = null;
    target.mRoundNetworkImageView = null;
    target.mTextViewDealTag = null;
    target.mTextViewRestaurantType = null;
    target.mImageViewRating = null;
    target.mTextViewPriceCategory = null;
  }
}
