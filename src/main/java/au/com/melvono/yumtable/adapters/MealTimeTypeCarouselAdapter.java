/*
 * Shows meal times in the carousel: each Integer item is turned into a BookingTime and its name is
 * set on a carousel_item_2_view TextView.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;

/**
 * Carousel items for meal times. Each item is a BookingTime value and shows that meal's name.
 */
public class MealTimeTypeCarouselAdapter extends ArrayAdapter<Integer> {

    public MealTimeTypeCarouselAdapter(Context context, Integer[] objects) {
        // The -1 resource is never inflated by getView, which inflates carousel_item_2_view
        // itself.
        super(context, -1, objects);
    }

    /**
     * Through fromOrdinal, an item outside 0 to 2 is shown as Dinner, as 1 is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.carousel_item_2_view, parent, false);
        }
        ((TextView) convertView).setText(RestaurantModel.BookingTime.fromOrdinal(getItem(position)).toString());
        return convertView;
    }
}
