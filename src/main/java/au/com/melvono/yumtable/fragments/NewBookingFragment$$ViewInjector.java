/*
 * Binds the booking fragment's view fields to views found by id in a given source, and clears them
 * again. inject must run once the layout exists and before any field is read. reset nulls the same
 * fields, so the fragment keeps no view references after its view is gone. The continue button
 * also gets a click handler that calls moveToConfirmScreen.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

@SuppressWarnings("all")
public class NewBookingFragment$$ViewInjector {
  /**
   * Each findRequiredView call passes the id and a description of the field that is used in the
   * error when the view is missing, so one absent view stops the whole binding. Each found view is
   * cast to the declared type of its field.
   */
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.NewBookingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewDate, "field 'mSnappingCarouselViewDate'");
    target.mSnappingCarouselViewDate = (com.torbezo.common.carouselview.SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselTime, "field 'mSnappingCarouselTime'");
    target.mSnappingCarouselTime = (com.torbezo.common.carouselview.SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewNumberOfPeople, "field 'mSnappingCarouselViewNumberOfPeople'");
    target.mSnappingCarouselViewNumberOfPeople = (com.torbezo.common.carouselview.SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.buttonContinue, "field 'mButtonContinue' and method 'moveToConfirmScreen'");
    target.mButtonContinue = (android.widget.Button) view;
    // DebouncingOnClickListener drops a click that comes too soon after an earlier one, so a quick
    // double tap starts the confirm step only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View view) {
        target.moveToConfirmScreen();
      }
    });
    view = finder.findRequiredView(source, R.id.imageViewDateSelector, "field 'mImageViewDateSelector'");
    target.mImageViewDateSelector = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewTimeSelector, "field 'mImageViewTimeSelector'");
    target.mImageViewTimeSelector = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewPeopleSelector, "field 'mImageViewPeopleSelector'");
    target.mImageViewPeopleSelector = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutDates, "field 'mRelativeLayoutDates'");
    target.mRelativeLayoutDates = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutTimes, "field 'mRelativeLayoutTimes'");
    target.mRelativeLayoutTimes = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutPeople, "field 'mRelativeLayoutPeople'");
    target.mRelativeLayoutPeople = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.textViewWarning, "field 'mTextViewWarning'");
    target.mTextViewWarning = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
  }

  /**
   * Nulls the same twelve fields that inject assigns. The click handler stays attached to the
   * button view itself, because only the field is cleared.
   */
  public static void reset(au.com.melvono.yumtable.fragments.NewBookingFragment target) {
    target.mSnappingCarouselViewDate = null;
    target.mSnappingCarouselTime = null;
    target.mSnappingCarouselViewNumberOfPeople = null;
    target.mButtonContinue = null;
    target.mImageViewDateSelector = null;
    target.mImageViewTimeSelector = null;
    target.mImageViewPeopleSelector = null;
    target.mRelativeLayoutDates = null;
    target.mRelativeLayoutTimes = null;
    target.mRelativeLayoutPeople = null;
    target.mTextViewWarning = null;
    target.mSwipeRefreshLayout = null;
  }
}
