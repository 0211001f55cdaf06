/*
 * Binds the confirm page's preview image, detail text, confirm button and refresh layout into the
 * fragment and sends confirm taps to confirmBooking; reset nulls all four so no view outlives the
 * fragment's view.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.RoundNetworkImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ConfirmBookingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.ConfirmBookingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.networkImageViewPreview, "field 'mNetworkImageViewPreview'");
    target.mNetworkImageViewPreview = (RoundNetworkImageView) view;
    view = finder.findRequiredView(source, R.id.textViewBookingDetail, "field 'mTextViewBookingDetail'");
    target.mTextViewBookingDetail = (TextView) view;
    // The description names both the field and the click method, since this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mButtonConfirm' and method 'confirmBooking'");
    target.mButtonConfirm = (Button) view;
    // Debounced so rapid repeat taps on confirm are dropped before they reach confirmBooking.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.confirmBooking();
        }
      });
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  /**
   * Must clear the same four fields that inject assigns; a field added to inject but not here
   * would keep its old view.
   */
  public static void reset(au.com.melvono.yumtable.fragments.ConfirmBookingFragment target) {
    target.mNetworkImageViewPreview = null;
    target.mTextViewBookingDetail = null;
    target.mButtonConfirm = null;
    target.mSwipeRefreshLayout = null;
  }
}
