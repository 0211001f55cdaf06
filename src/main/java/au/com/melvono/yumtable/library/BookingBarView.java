/*
 * A bar that shows a booking's date, meal type and party size, each in its own tappable section.
 * Its content comes from booking_bar_view, which is inflated and attached in onFinishInflate. The
 * text fields therefore stay null until the view has been inflated from XML. initFromQuery fills
 * all three labels from a query, setDateText changes only the date, and setOnClickListener gives
 * one listener to the three sections.
 */
package au.com.melvono.yumtable.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

public class BookingBarView extends LinearLayout {


    private TextView mTextViewDate;
    private TextView mTextViewNumberOfPeople;
    private TextView mTextViewMealType;

    private View mLinearLayoutDate;
    private View mLinearLayoutMealType;
    private View mLinearLayoutNumOfPeople;

    public BookingBarView(Context context) {
        super(context);
    }

    public BookingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public BookingBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with attachToRoot false and then added, so the layout's root becomes a single
        // child of this LinearLayout and keeps its own layout parameters.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.booking_bar_view, this, false);

        addView(rootView);

        mLinearLayoutDate = rootView.findViewById(R.id.linearLayoutDate);
        mLinearLayoutMealType = rootView.findViewById(R.id.linearLayoutMealType);
        mLinearLayoutNumOfPeople = rootView.findViewById(R.id.linearLayoutNumOfPeople);

        mTextViewDate = (TextView) rootView.findViewById(R.id.textViewDate);
        mTextViewNumberOfPeople = (TextView) rootView.findViewById(R.id.textViewNumberOfPeople);
        mTextViewMealType = (TextView) rootView.findViewById(R.id.textViewMealType);
    }

    public void initFromQuery(final RestaurantRequestQuery query) {
        mTextViewDate.setText(query.getDateOfBookingInUserReadableFormat());
        // The meal label is whatever toString of the query's meal time returns, so the query's
        // meal time must be non-null.
        mTextViewMealType.setText(query.getMealTime().toString());
        // Party size is the number, a space, then the people string, so 4 shows as "4 " followed
        // by that string.
        mTextViewNumberOfPeople.setText(Integer.toString(query.getNumberOfPeople()) + " " + getContext().getString(R
                .string.people));
    }

    public void setDateText(final String dateText) {
        mTextViewDate.setText(dateText);
    }


    /**
     * The listener goes only to the three sections, and the bar itself gets none. The clicked view
     * is therefore the tapped section, and a handler can tell the sections apart by its ID.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mLinearLayoutDate.setOnClickListener(l);
        mLinearLayoutNumOfPeople.setOnClickListener(l);
        mLinearLayoutMealType.setOnClickListener(l);
    }
}
