/*
 * Binds the views of a RestaurantsFragment: inject looks up the pager and the switch button in the
 * inflated view, stores them in the fragment's fields and sends button clicks to switchFragments;
 * reset sets both fields to null once the fragment's view is gone.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.ImageButton;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RestaurantsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.RestaurantsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    // The description string names the field and method that findRequiredView reports if this id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.imageButtonFragmentSwitchFab, "field 'mImageButtonFragmentSwitchFab' and method 'switchFragments'");
    target.mImageButtonFragmentSwitchFab = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.switchFragments();
        }
      });
  }

  public static void reset(au.com.melvono.yumtable.fragments.RestaurantsFragment target) {
    target.mViewPager = null;
    target.mImageButtonFragmentSwitchFab = null;
  }
}
