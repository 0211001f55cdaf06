package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Carousel items for booking dates. Each item is a time in epoch milliseconds and shows its date in
 * English, as the booking bar does. The item layout is passed in and its root must be a TextView.
 */
public class TableFilterDateCarouselAdapter extends ArrayAdapter<Long> {

    private final int mLayoutResId;
    private final SimpleDateFormat mDateFormat;

    public TableFilterDateCarouselAdapter(Context context, int layoutResId, List<Long> objects) {
        super(context, layoutResId, objects);
        mLayoutResId = layoutResId;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.user_readable_date_format), Locale.ENGLISH);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        }
        ((TextView) convertView).setText(mDateFormat.format(getItem(position)));
        return convertView;
    }
}
