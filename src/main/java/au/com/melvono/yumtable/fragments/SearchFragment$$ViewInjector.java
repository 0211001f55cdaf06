/*
 * Binds SearchFragment's list and warning views from the source by id, and the finder fails if
 * either view is absent. reset clears both fields so the fragment holds no references to a
 * destroyed view hierarchy.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class SearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.SearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.textViewWarning, "field 'mTextViewWarning'");
    target.mTextViewWarning = (TextView) view;
  }

  public static void reset(au.com.melvono.yumtable.fragments.SearchFragment target) {
    target.mListView = null;
    target.mTextViewWarning = null;
  }
}
