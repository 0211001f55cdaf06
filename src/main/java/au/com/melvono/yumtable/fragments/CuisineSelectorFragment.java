/*
 * The cuisines travel in the fragment arguments, so they are still there after re-creation, and
 * onCreateView binds them to a ListView through a plain ArrayAdapter. A tapped row's string goes
 * to the listener registered last, if any.
 */
package au.com.melvono.yumtable.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.melvono.yumtable.R;

import java.util.ArrayList;

/**
 * Panel listing the cuisines it was created with. A tap hands the cuisine to the registered
 * listener; the listener is kept in a field only, so it is gone after re-creation.
 */
public class CuisineSelectorFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnCuisineSelectedListener mOnCuisineSelectedListener;

    public static CuisineSelectorFragment newInstance(ArrayList<String> cuisines) {
        Bundle args = new Bundle();
        // Read back under the same "cuisines" key in onCreateView.
        args.putStringArrayList("cuisines", cuisines);
        CuisineSelectorFragment fragment = new CuisineSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework re-create the fragment, after which
     * newInstance's arguments are restored.
     */
    public CuisineSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.panel_list_view, container, false);
        // Each row inflates standard_listview_item_view, and ArrayAdapter writes the cuisine into
        // its R.id.textViewCuisine TextView.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.standard_listview_item_view,
                R.id.textViewCuisine, getArguments().getStringArrayList("cuisines")));
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * Registering again replaces the earlier listener; null stops the callbacks.
     */
    public void registerOnCuisineSelectedListener(OnCuisineSelectedListener listener) {
        mOnCuisineSelectedListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener registered the tap is ignored.
        if (mOnCuisineSelectedListener != null) {
            mOnCuisineSelectedListener.onCuisineSelected((String) parent.getItemAtPosition(position));
        }
    }

    public interface OnCuisineSelectedListener {
        void onCuisineSelected(String cuisine);
    }
}
