/*
 * Shows a list of feature names, each with an icon to the left of its text. The constructor builds
 * a name-to-icon table by pairing a string array resource, by position, with a fixed table of
 * drawables. getView then looks up each row's name in that table and falls back to a tick icon for
 * any name the table lacks.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import java.util.HashMap;
import java.util.List;

public class FeaturesAdapter extends ArrayAdapter<String> {

    /**
     * Shared by all instances. Each construction replaces it with a fresh map and refills it, so
     * the adapter built last decides its contents.
     */
    private static HashMap<String, Integer> mFeaturesMap = new HashMap<String, Integer>();

    public FeaturesAdapter(Context context, List<String> objects) {
        // The -1 layout id is never used, because getView inflates its own row layout.
        super(context, -1, objects);
        mFeaturesMap = new HashMap<String, Integer>();
        buildFeatureMap();
    }

    private void buildFeatureMap() {
        String[] features = getContext().getResources().getStringArray(
                R.array.features_array);
        int[] featureResources = {R.drawable.ic_wheelchair, R.drawable.ic_kids_menu,
                R.drawable.ic_kids_menu, R.drawable.ic_cocktail, R.drawable.ic_sports_bar,
                R.drawable.ic_waterfront, R.drawable.ic_vegetarian, R.drawable.ic_byo,
                R.drawable.ic_takeaway, R.drawable.ic_gluten_free, R.drawable.ic_high_chair,
                R.drawable.ic_wifi, R.drawable.ic_farm_to_table, R.drawable.ic_vegan_friendly,
                R.drawable.ic_outside_seating, R.drawable.ic_private_dining, R.drawable.ic_halal

        };
        // Pairs the two arrays by index, so the first string gets ic_wheelchair. The drawable
        // table must follow the resource array's order and be at least as long, or this loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < features.length; i++)
            mFeaturesMap.put(features[i], featureResources[i]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If we didn't receive a recycled view, inflate a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.features_view, parent, false);
        }

        String feature = getItem(position);

        TextView textView = (TextView) convertView.findViewById(R.id.textViewDrinkMenu);
        textView.setText(feature);

        Drawable drawable;
        // A name that is not in the resource array, or that differs from it in case or spacing,
        // gets the tick icon.
        if (mFeaturesMap.containsKey(feature))
            drawable = getContext().getResources().getDrawable(mFeaturesMap.get(feature));
        else
            drawable = getContext().getResources().getDrawable(R.drawable.ic_tick);

        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        return convertView;
    }
}
