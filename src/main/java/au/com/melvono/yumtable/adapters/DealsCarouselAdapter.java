/*
 * Shows a restaurant's deals as horizontal cards. Each AvailabilityModel gets a card the screen
 * width minus a margin, with its discount text and a condition line. The card also shows up to
 * three time-slot labels taken from the RestaurantDetailModel, plus a "& N more" label when there
 * are more slots. Each label carries its index as its tag, and the adapter, as their click
 * listener, passes that index to TimeSlotClickListener.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import com.torbezo.common.carouselview.BaseHorizontalListView;

import java.util.List;

public class DealsCarouselAdapter extends ArrayAdapter<AvailabilityModel> implements View.OnClickListener {

    /**
     * Supplies the time slots shown for each deal through getTimeSlotsForDeal.
     */
    private RestaurantDetailModel mDetailModel;
    private final TimeSlotClickListener mTimeSlotClickListener;

    public DealsCarouselAdapter(Context context, RestaurantDetailModel detailModel, List<AvailabilityModel> objects, TimeSlotClickListener cl) {
        super(context, -1, objects);
        mDetailModel = detailModel;
        mTimeSlotClickListener = cl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Only new cards are sized; recycled cards keep their width. Inflating with the parent
        // gives layout params of the parent's type, which the cast requires to be
        // BaseHorizontalListView's. For example, a 1080-pixel screen with a 60-pixel
        // deal_card_empty_space gives a 1020-pixel card.
        if(view == null) {
            view = inflater.inflate(R.layout.deal_card_view, parent, false);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            BaseHorizontalListView.LayoutParams layoutParams = (BaseHorizontalListView.LayoutParams) view.getLayoutParams();

            layoutParams.width = outMetrics.widthPixels - getContext().getResources().getDimensionPixelOffset(R.dimen.deal_card_empty_space);

            view.setLayoutParams(layoutParams);
        }

        AvailabilityModel slotsModel = getItem(position);
        TextView tv = (TextView) view.findViewById(R.id.textViewDealText);
        // A null or empty discount text falls back to the reserve_table string.
        tv.setText(slotsModel.getDiscountText() != null && slotsModel.getDiscountText().length() > 0 ? slotsModel.getDiscountText() : getContext().getString(R.string.reserve_table));

        tv = (TextView) view.findViewById(R.id.textViewCondition);

        // show the notes unless they are empty or only the maximum discount cap text
        if (!slotsModel.getNotes().equals(getContext().getString(R.string.max_discount_cap)) && slotsModel.getNotes().length() > 0) {
            tv.setText(slotsModel.getNotes());
        } else if (slotsModel.getDiscountValue() > 0.0) {
            tv.setText(slotsModel.getDealConditionText());
        } else {
            tv.setText(getContext().getString(R.string.select_your_table));
        }

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayoutTimeSlots);

        List<AvailabilityModel> models = mDetailModel.getTimeSlotsForDeal(slotsModel);
        // For example, 5 slots give labels tagged 0, 1 and 2, then "& 2 more" tagged 3.
        int numberOfLabels = Math.min(models.size(), 3);

        // A recycled card still holds the labels of the deal it showed before.
        ll.removeAllViews();

        for (int i = 0; i< numberOfLabels; i++) {
            tv = (TextView) inflater.inflate(R.layout.time_slot_view, ll, false);
            tv.setText(models.get(i).getFormattedStartTime());
            tv.setTag(i);
            tv.setOnClickListener(this);
            ll.addView(tv);
        }

        // case we have more than the maximum number of allowed labels
        // append a button
        if (models.size() > 3) {
            tv = (TextView) inflater.inflate(R.layout.time_slot_view, ll, false);

            int numOfAvailableTags = models.size()-3;
            tv.setText(String.format("%s %d %s", "&", numOfAvailableTags, "more"));
            // The overflow label reports position 3, the first slot not shown.
            tv.setTag(3);
            tv.setOnClickListener(this);
            ll.addView(tv);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // on booking option clicked
        if(mTimeSlotClickListener != null) {
            // The tag is an Integer set in getView, so the unboxing holds for every label this
            // adapter creates.
            int position = (Integer) v.getTag();
            mTimeSlotClickListener.onTimeSlotClick(position);
        }
    }

    public interface TimeSlotClickListener {

        /**
         * Receives the tag of the clicked label: 0 to 2 for a slot, 3 for the overflow label.
         */
        void onTimeSlotClick(int position);
    }
}
