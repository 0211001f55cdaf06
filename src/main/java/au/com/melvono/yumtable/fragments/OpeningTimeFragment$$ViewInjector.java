/*
 * Binds the single opening-times container to OpeningTimeFragment's field in inject and clears it
 * in reset; the cast requires a LinearLayout with that id.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class OpeningTimeFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, OpeningTimeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linearLayoutOpenTimings, "field 'mLinearLayoutOpenTimings'");
    target.mLinearLayoutOpenTimings = (LinearLayout) view;
  }

  public static void reset(OpeningTimeFragment target) {
    target.mLinearLayoutOpenTimings = null;
  }
}
