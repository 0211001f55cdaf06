/*
 * Builds navigation drawer rows from a list of labels and a parallel array of drawable ids. The
 * row position picks the layout: position 3 uses a sub-item layout and every other position uses
 * the main one. Declaring two view types makes the list pass a recycled view only to a row of the
 * same type, which is why inflation happens only when no view is passed in.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import au.com.melvono.yumtable.R;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    private static final int NAVIGATION_ITEM_MAIN = 0;
    private static final int NAVIGATION_ITEM_SUB = 1;

    /**
     * Icon ids indexed by row position, so the array needs at least as many entries as the label
     * list.
     */
    private int[] mDrawables;

    public NavigationDrawerAdapter(Context context, List<String> items, int[] drawables) {
        super(context, -1, items);
        mDrawables = drawables;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        // If we didn't receive a recycled view, inflate a new one
        if (recycledView == null) {
            // For example, position 3 gives NAVIGATION_ITEM_SUB and the navgation_drawer_sub
            // layout, while position 0 gives the main layout.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case NAVIGATION_ITEM_MAIN:
                    recycledView = LayoutInflater.from(getContext()).inflate(
                            R.layout.navigation_item_main, parent, false);
                    break;
                case NAVIGATION_ITEM_SUB:
                    recycledView = LayoutInflater.from(getContext()).inflate(
                            R.layout.navgation_drawer_sub, parent, false);
                    break;
                default:
                    recycledView = LayoutInflater.from(getContext()).inflate(
                            R.layout.navigation_item_main, parent, false);
                    break;
            }
        }

        // Grab the text view for this position
        CheckedTextView textView = (CheckedTextView)
                recycledView.findViewById(R.id.textViewNavigationItem);

        textView.setText(getItem(position));

        // Set on every bind, because a recycled row still carries the icon of the row it last
        // showed.
        Drawable drawable = getContext().getResources().getDrawable(mDrawables[position]);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        return recycledView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here main and sub.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        int itemType;

        switch (position) {
            case 3:
                itemType = NAVIGATION_ITEM_SUB;
                break;
            default:
                itemType = NAVIGATION_ITEM_MAIN;
                break;
        }

        return itemType;
    }
}
