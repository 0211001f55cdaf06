/*
 * Binds each view field of a RestaurantDetailsFragment to its view in the inflated layout, and
 * clears those fields again. inject looks up every id through the ButterKnife finder, casts the
 * result to the field's declared type and stores it on the target. It then attaches a debounced
 * click listener to the book button that calls bookNow. reset sets the same twenty fields back to
 * null, so the fields hold views only between a call to inject and the matching reset.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.RatingView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

public class RestaurantDetailsFragment$$ViewInjector {
  /**
   * source is the object the finder searches, such as the root view passed from onCreateView.
   * findRequiredView fails when an id is absent, and the quoted text names the field (and method)
   * in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final RestaurantDetailsFragment target, Object source) {
    View view;
    // Each pair looks up one id and casts it to the field type. A layout that puts a different
    // widget type under an id fails here with a ClassCastException rather than later at use.
    view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mTextViewRestaurantName'");
    target.mTextViewRestaurantName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewSuburbTypeAndPriceCategory, "field 'mTextViewSuburbTypeAndPriceCategory'");
    target.mTextViewSuburbTypeAndPriceCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewDetails, "field 'mTextViewDetails'");
    target.mTextViewDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageViewAmexCard, "field 'mImageViewAmexCard'");
    target.mImageViewAmexCard = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewVisaCard, "field 'mImageViewVisaCard'");
    target.mImageViewVisaCard = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewMasterCard, "field 'mImageViewMasterCard'");
    target.mImageViewMasterCard = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textViewRestaurantAddress, "field 'mTextViewRestaurantAddress'");
    target.mTextViewRestaurantAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.linearLayoutMenu, "field 'mLinearLayoutMenu'");
    target.mLinearLayoutMenu = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutMain, "field 'mRelativeLayoutMain'");
    target.mRelativeLayoutMain = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.scrollViewContainer, "field 'mScrollViewContainer'");
    target.mScrollViewContainer = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.textViewWarning, "field 'mTextViewWarning'");
    target.mTextViewWarning = (TextView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewDeals, "field 'mSnappingCarouselViewDeals'");
    target.mSnappingCarouselViewDeals = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.linearLayoutSimilar, "field 'mLinearLayoutSimilar'");
    target.mLinearLayoutSimilar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.linearLayoutProgress, "field 'mLinearLayoutProgress'");
    target.mLinearLayoutProgress = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.linearLayoutFeatures, "field 'mLinearLayoutFeatures'");
    target.mLinearLayoutFeatures = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.openingTimeViewPager, "field 'mOpeningTimeViewPager'");
    target.mOpeningTimeViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.ratingView, "field 'mRatingView'");
    target.mRatingView = (RatingView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewHeroImages, "field 'mCarouselViewImages'");
    target.mCarouselViewImages = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // One lookup serves both the field and the click binding, which is why its description names
    // the method too.
    view = finder.findRequiredView(source, R.id.buttonBookNow, "field 'mButtonBookNow' and method 'bookNow'");
    target.mButtonBookNow = (Button) view;
    // DebouncingOnClickListener passes clicks to doClick and ignores those that arrive before it
    // re-enables after the previous one, so a quick double tap does not call bookNow twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // target is final so the anonymous listener can capture it, and each accepted click goes
          // straight to the fragment's public bookNow.
          target.bookNow();
        }
      });
  }

  /**
   * Nulling the fields lets the discarded view hierarchy be released while the fragment instance
   * lives on. The click listener is not removed here and stays with the button's view.
   */
  public static void reset(RestaurantDetailsFragment target) {
    target.mTextViewRestaurantName = null;
    target.mTextViewSuburbTypeAndPriceCategory = null;
    target.mTextViewDetails = null;
    target.mImageViewAmexCard = null;
    target.mImageViewVisaCard = null;
    target.mImageViewMasterCard = null;
    target.mTextViewRestaurantAddress = null;
    target.mLinearLayoutMenu = null;
    target.mRelativeLayoutMain = null;
    target.mScrollViewContainer = null;
    target.mTextViewWarning = null;
    target.mSnappingCarouselViewDeals = null;
    target.mLinearLayoutSimilar = null;
    target.mLinearLayoutProgress = null;
    target.mLinearLayoutFeatures = null;
    target.mOpeningTimeViewPager = null;
    target.mRatingView = null;
    target.mCarouselViewImages = null;
    target.mSwipeRefreshLayout = null;
    target.mButtonBookNow = null;
  }
}
