/*
 * Lists a restaurant's opening times as one row per day. newInstance stores the restaurant model
 * and a timing type in the fragment arguments, and onCreateView inflates and binds the container.
 * onActivityCreated reads the arguments back and adds a day-and-time row for each entry that has
 * times for that type.
 */
package au.com.melvono.yumtable.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.models.OpenTimingsModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;

/**
 * shows restaurants opening timings list.
 *
 */
public class OpeningTimeFragment extends Fragment {

    /**
     * Bound in onCreateView; onActivityCreated appends one row to it per day that has times.
     */
    @InjectView(R.id.linearLayoutOpenTimings)
    LinearLayout mLinearLayoutOpenTimings;

    /**
     * Static method to create a new instance of {@link OpeningTimeFragment} fragment.
     *
     * @param restaurantDetailModel    instance of {@link RestaurantDetailModel} to interact with
     *                                 the restaurant opening time details.
     * @param timingType               Restaurant timings type
     * @return  {@link OpeningTimeFragment} instance.
     */
    public static OpeningTimeFragment newInstance(RestaurantDetailModel restaurantDetailModel,
                                                  String timingType) {
        OpeningTimeFragment openingTimeFragment = new OpeningTimeFragment();
        //bundle the restaurant model along with fragment initialization
        Bundle bundle = new Bundle();
        // These keys are read back in onActivityCreated, so the fragment must be created through
        // newInstance, or getArguments has nothing to read.
        bundle.putParcelable("model", restaurantDetailModel);
        bundle.putString("time_type", timingType);
        openingTimeFragment.setArguments(bundle);

        return openingTimeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.opening_time_fragment_view, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //fetch restaurant details model from the bundle
        RestaurantDetailModel restaurantDetailModel = getArguments().getParcelable("model");
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        //build restaurant opening timings list
        String timings_type = getArguments().getString("time_type");
        // Rows are added in the map's iteration order, and entries whose model is null are
        // skipped.
        HashMap<String, OpenTimingsModel> openTimingsHashMap = restaurantDetailModel.getOpenTimingsList();
        for (String key : openTimingsHashMap.keySet()) {
            if (openTimingsHashMap.get(key) == null) continue;
            String weekDay = openTimingsHashMap.get(key).getDayOfWeek();
            // A null result for this day and timing type means no row is added for that day.
            String restaurantTime = restaurantDetailModel.getOpeningTimes(getActivity(), weekDay, timings_type);
            if (restaurantTime != null) {
                // Inflated with the container as parent but not attached, so the row gets that
                // parent's layout params; addView below attaches it.
                View row = layoutInflater.inflate(R.layout.opening_timing_row_view, mLinearLayoutOpenTimings, false);

                ((TextView) row.findViewById(R.id.textViewDay)).setText(weekDay);
                ((TextView) row.findViewById(R.id.textViewTime)).setText(restaurantTime);
                mLinearLayoutOpenTimings.addView(row);
            }
        }
    }
}
