/*
 * Binds ShareBookingFragment's booking-detail text view and wires the share button to
 * shareBooking. The button uses ButterKnife's DebouncingOnClickListener, which filters rapid
 * repeated taps.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShareBookingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.ShareBookingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewBookingDetail, "field 'mTextViewBookingDetail'");
    target.mTextViewBookingDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonShareBooking, "method 'shareBooking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.shareBooking();
      }
    });
  }

  /**
   * Only the field is nulled; the click listener stays on the button view.
   */
  public static void reset(au.com.melvono.yumtable.fragments.ShareBookingFragment target) {
    target.mTextViewBookingDetail = null;
  }
}
