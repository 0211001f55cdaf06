/*
 * Shows each party size from the given list as its decimal text on a carousel_item_2_view
 * TextView.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import java.util.List;

/**
 * Carousel items for party sizes, each shown as its number.
 */
public class NumberOfPeopleCarouselAdapter extends ArrayAdapter<Integer> {

    public NumberOfPeopleCarouselAdapter(Context context, List<Integer> objects) {
        // The -1 resource is never inflated by getView, which inflates its own layout.
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, which holds because every view this
        // adapter returns has that layout's TextView root.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.carousel_item_2_view, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
