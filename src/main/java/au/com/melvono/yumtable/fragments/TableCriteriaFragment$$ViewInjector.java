/*
 * Connects the search-criteria layout to a TableCriteriaFragment. inject finds five required views
 * by id through the Finder and casts each one into its field, with no listeners attached. reset
 * sets those same five fields back to null. TableCriteriaFragment reaches reset from onDestroyView
 * through ButterKnife.reset, and the fields stay null until the next inject.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

public class TableCriteriaFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.TableCriteriaFragment target, Object source) {
    View view;
    // Each lookup fails on a missing id and names the field in its message, so a layout without
    // one of these five views stops inject at that view.
    view = finder.findRequiredView(source, R.id.autoCompleteTextViewSuburb, "field 'mAutoCompleteTextViewSuburb'");
    target.mAutoCompleteTextViewSuburb = (AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewNumberOfPeople, "field 'mCarouselViewNumberOfPeople'");
    target.mCarouselViewNumberOfPeople = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewType, "field 'mCarouselViewType'");
    target.mCarouselViewType = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.snappingCarouselViewDate, "field 'mCarouselViewDate'");
    target.mCarouselViewDate = (SnappingHorizontalCarouselView) view;
    view = finder.findRequiredView(source, R.id.linearLayoutMain, "field 'mLinearLayoutMain'");
    target.mLinearLayoutMain = (LinearLayout) view;
  }

  public static void reset(au.com.melvono.yumtable.fragments.TableCriteriaFragment target) {
    target.mAutoCompleteTextViewSuburb = null;
    target.mCarouselViewNumberOfPeople = null;
    target.mCarouselViewType = null;
    target.mCarouselViewDate = null;
    target.mLinearLayoutMain = null;
  }
}
