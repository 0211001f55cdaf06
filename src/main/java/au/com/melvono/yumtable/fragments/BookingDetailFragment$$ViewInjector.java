/*
 * Binds the booking detail layout to BookingDetailFragment. inject looks up each view by its
 * resource id inside source, casts it to the field's type and stores it on the fragment. It also
 * hooks the receipt and cancel text views to the fragment's downloadReceipt and cancelBooking
 * methods. reset clears the same twelve fields. inject must run after the layout exists, and reset
 * once that layout is torn down, so the fragment keeps no views from a destroyed hierarchy.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Injects the views of BookingDetailFragment and binds its click handlers,
 * and resets them again.
 */
public class BookingDetailFragment$$ViewInjector {
    /**
     * The finder lets source be the inflated root view. target is final because the click
     * listeners below capture it.
     */
    public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.BookingDetailFragment target, Object source) {
        View view;
        // A missing id fails at once, with the description string naming the field, instead of
        // leaving the field null.
        view = finder.findRequiredView(source, R.id.textViewRestaurantName, "field 'mTextViewRestaurantName'");
        target.mTextViewRestaurantName = (TextView) view;
        view = finder.findRequiredView(source, R.id.textViewSuburbTypeAndPriceCategory, "field 'mTextViewSuburbTypeAndPriceCategory'");
        target.mTextViewSuburbTypeAndPriceCategory = (TextView) view;
        view = finder.findRequiredView(source, R.id.networkImageViewHeroImage, "field 'mNetworkImageViewHeroImage'");
        target.mNetworkImageViewHeroImage = (NetworkImageView) view;
        view = finder.findRequiredView(source, R.id.textViewDealText, "field 'mTextViewDealText'");
        target.mTextViewDealText = (TextView) view;
        view = finder.findRequiredView(source, R.id.textViewBookingDetail, "field 'mTextViewBookingDetail'");
        target.mTextViewBookingDetail = (TextView) view;
        view = finder.findRequiredView(source, R.id.textViewBookingId, "field 'mTextViewBookingId'");
        target.mTextViewBookingId = (TextView) view;
        view = finder.findRequiredView(source, R.id.textViewBookingStatus, "field 'mTextViewBookingStatus'");
        target.mTextViewBookingStatus = (TextView) view;
        view = finder.findRequiredView(source, R.id.linearLayoutProgress, "field 'mLinearLayoutProgress'");
        target.mLinearLayoutProgress = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.textViewDownloadReceipt, "field 'mButtonDownloadReceipt' and method 'downloadReceipt'");
        target.mButtonDownloadReceipt = (TextView) view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // dispatched, so a quick double tap calls downloadReceipt once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View view) {
                        target.downloadReceipt();
                    }
                });
        view = finder.findRequiredView(source, R.id.textViewCancelBooking, "field 'mButtonCancelBooking' and method 'cancelBooking'");
        target.mButtonCancelBooking = (TextView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View view) {
                        target.cancelBooking();
                    }
                });
        view = finder.findRequiredView(source, R.id.verticalButtonDivider, "field 'mVerticalButtonDivider'");
        target.mVerticalButtonDivider = view;
    }

    /**
     * Nulls each field that inject assigned. Until inject runs again, any fragment code reading
     * these fields sees null.
     */
    public static void reset(au.com.melvono.yumtable.fragments.BookingDetailFragment target) {
        target.mTextViewRestaurantName = null;
        target.mTextViewSuburbTypeAndPriceCategory = null;
        target.mNetworkImageViewHeroImage = null;
        target.mTextViewDealText = null;
        target.mTextViewBookingDetail = null;
        target.mTextViewBookingId = null;
        target.mTextViewBookingStatus = null;
        target.mLinearLayoutProgress = null;
        target.mSwipeRefreshLayout = null;
        target.mButtonDownloadReceipt = null;
        target.mButtonCancelBooking = null;
        target.mVerticalButtonDivider = null;
    }
}
