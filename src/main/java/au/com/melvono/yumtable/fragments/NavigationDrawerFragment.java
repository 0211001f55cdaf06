package au.com.melvono.yumtable.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.NavigationDrawerAdapter;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drawer panel. Its root view is the drawer itself. Rows are, in order, restaurants, bookings,
 * account (login while logged out) and help & support, the positions the host's
 * onNavigationDrawerItemSelected switches on. The host is called back only when a row is tapped.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * One icon per row, in row order.
     */
    private static final int[] DRAWABLES = new int[]{android.R.drawable.ic_menu_mapmode,
            android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_myplaces,
            android.R.drawable.ic_menu_help};

    private ListView mListView;
    private NavigationDrawerAdapter mAdapter;
    private int mSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.panel_list_view, container, false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new NavigationDrawerAdapter(getActivity(), new ArrayList<String>(), DRAWABLES);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        refreshNavigationOptions();
        return mListView;
    }

    /**
     * Relabels the rows for the current login state. Does nothing before the view exists.
     */
    public void refreshNavigationOptions() {
        if (mListView == null) {
            return;
        }
        boolean loggedIn = YumtableClient.getInstance(getActivity()).isUserLoggedIn();
        mAdapter.clear();
        mAdapter.addAll(Arrays.asList(getString(R.string.restaurants), getString(R.string.bookings),
                getString(loggedIn ? R.string.account : R.string.login), getString(R.string.help_support)));
        mListView.setItemChecked(mSelectedPosition, true);
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if (mListView != null) {
            mListView.setItemChecked(position, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedPosition = position;
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when the row at position is tapped.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
