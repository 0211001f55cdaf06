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
 * Carousel items that show each string as it is.
 */
public class FilterCarouselAdapter extends ArrayAdapter<String> {

    public FilterCarouselAdapter(Context context, List<String> objects) {
        super(context, -1, objects);
    }

    public FilterCarouselAdapter(Context context, String[] objects) {
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the carousel so the item gets its layout params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.carousel_item_2_view, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
