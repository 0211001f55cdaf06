/*
 * Lets the user edit a restaurant search query (suburb, date, party size and meal time) and hands
 * it back to the calling activity as its result. newInstance puts the query in the arguments under
 * "query". onActivityCreated fills three carousels and centres them from saved state if there is
 * any, otherwise from the option indexes stored in the query. A suburb picked from the suggestion
 * list is written into the arguments' query. Done reads the centred items into the query and
 * returns it with RESULT_OK, while the home button returns RESULT_CANCELED with no data.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.AutoCompleteAdapter;
import au.com.melvono.yumtable.adapters.FilterCarouselAdapter;
import au.com.melvono.yumtable.adapters.MealTimeTypeCarouselAdapter;
import au.com.melvono.yumtable.adapters.TableFilterDateCarouselAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

import java.util.ArrayList;
import java.util.Calendar;

public class TableCriteriaFragment extends Fragment {

    /**
     * Saved-state keys: the suburb is kept as text and each carousel as its centred index.
     */
    private static final String SAVED_INSTANCE_SUBURB = "suburb";
    private static final String SAVED_INSTANCE_DATE = "date";
    private static final String SAVED_INSTANCE_NUMBER_OF_PEOPLE = "number_of_people";
    private static final String SAVED_INSTANCE_TYPE = "type";

    @InjectView(R.id.autoCompleteTextViewSuburb)
    AutoCompleteTextView mAutoCompleteTextViewSuburb;

    @InjectView(R.id.snappingCarouselViewNumberOfPeople)
    SnappingHorizontalCarouselView mCarouselViewNumberOfPeople;

    @InjectView(R.id.snappingCarouselViewType)
    SnappingHorizontalCarouselView mCarouselViewType;

    @InjectView(R.id.snappingCarouselViewDate)
    SnappingHorizontalCarouselView mCarouselViewDate;

    @InjectView(R.id.linearLayoutMain)
    LinearLayout mLinearLayoutMain;

    public static TableCriteriaFragment newInstance(RestaurantRequestQuery query) {
        TableCriteriaFragment tableCriteriaFragment = new TableCriteriaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("query", query);
        tableCriteriaFragment.setArguments(bundle);
        return tableCriteriaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.table_criteria_fragment_view, container, false);
        ButterKnife.inject(this, view);
        // hides keyboard
        mLinearLayoutMain.requestFocus();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Indexes, not values, are saved, so restoring depends on the adapters being rebuilt in
        // the same order. The date list is rebuilt from the day of restoring, so a saved index 2
        // means two days after that day, not two days after the save.
        outState.putString(SAVED_INSTANCE_SUBURB, mAutoCompleteTextViewSuburb.getText().toString());
        outState.putInt(SAVED_INSTANCE_DATE, mCarouselViewDate.getCenteredChildIndex());
        outState.putInt(SAVED_INSTANCE_NUMBER_OF_PEOPLE, mCarouselViewNumberOfPeople.getCenteredChildIndex());
        outState.putInt(SAVED_INSTANCE_TYPE, mCarouselViewType.getCenteredChildIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so that the Done item appears.
        setHasOptionsMenu(true);
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.search_setup_screen));

        mAutoCompleteTextViewSuburb.setAdapter(new AutoCompleteAdapter(getActivity(), R.layout.autocomplete_list_item_view));
        mAutoCompleteTextViewSuburb.setOnItemClickListener(mOnItemClickListener);

        RestaurantRequestQuery query = getArguments().getParcelable("query");
        // The adapters are set before any setCenteredChildIndex call, so the indexes refer to
        // filled lists.
        setUpNumberOfPeopleCarouselAdapter();
        setUpMealTypeCarouselAdapter();
        setUpDateCarouselAdapter();
        // Saved state takes priority over the query, which keeps the user's unconfirmed picks
        // across recreation.
        if (savedInstanceState != null) {
            mAutoCompleteTextViewSuburb.setText(savedInstanceState.getString(SAVED_INSTANCE_SUBURB));
            mCarouselViewDate
                    .setCenteredChildIndex(savedInstanceState
                            .getInt(SAVED_INSTANCE_DATE));
            mCarouselViewNumberOfPeople
                    .setCenteredChildIndex(savedInstanceState
                            .getInt(SAVED_INSTANCE_NUMBER_OF_PEOPLE));
            mCarouselViewType
                    .setCenteredChildIndex(savedInstanceState
                            .getInt(SAVED_INSTANCE_TYPE));
        } else {
            // With no suburb in the query, the field stays empty, and getSearchCriteriaIntent
            // later reads an empty field as current location.
            if (query.hasSuburb(getActivity())) {
                mAutoCompleteTextViewSuburb.setText(query.getSuggestionModel().getDisplayText());
            }
            mCarouselViewDate
                    .setCenteredChildIndex(query.getDateOfBookingOptionIndex());
            mCarouselViewNumberOfPeople
                    .setCenteredChildIndex(query.getNumOfPeopleOptionIndex());
            mCarouselViewType
                    .setCenteredChildIndex(query.getMealTimeOptionIndex());
        }
        // bring cursor to end
        mAutoCompleteTextViewSuburb.setSelection(mAutoCompleteTextViewSuburb.getText().length());
        // setText can start filtering and open the suggestion list; this closes it so the screen
        // opens without the list showing.
        mAutoCompleteTextViewSuburb.dismissDropDown();
    }

    /**
     * Builds ten timestamps a day apart, starting now: index 0 is the current moment and index 9
     * is nine days later, each keeping the current time of day.
     */
    private void setUpDateCarouselAdapter() {
        ArrayList<Long> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        for (int i = 1; i <= 10; i++) {
            dates.add(calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        TableFilterDateCarouselAdapter adapter = new TableFilterDateCarouselAdapter(getActivity(), R.layout.carousel_item_2_view, dates);
        mCarouselViewDate.setAdapter(adapter);
    }

    private void setUpNumberOfPeopleCarouselAdapter() {
        // The entries come from a string array and are later passed to Integer.parseInt, so each
        // must be a plain whole number.
        String[] numberOfPeople = getResources().getStringArray(R.array.number_of_people);
        FilterCarouselAdapter filterCarouselAdapter = new FilterCarouselAdapter(getActivity(), numberOfPeople);
        mCarouselViewNumberOfPeople.setAdapter(filterCarouselAdapter);
    }

    private void setUpMealTypeCarouselAdapter() {
        // The values 1 and 2 are later passed to RestaurantModel.BookingTime.fromOrdinal; index 0
        // carries 1 and index 1 carries 2.
        Integer[] mealTypeArray = new Integer[]{1, 2};
        MealTimeTypeCarouselAdapter filterCarouselAdapter = new MealTimeTypeCarouselAdapter(getActivity(), mealTypeArray);
        mCarouselViewType.setAdapter(filterCarouselAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items finish the activity; the result code decides whether the caller gets
        // a query back.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.menu_item_done:
                getActivity().setResult(Activity.RESULT_OK, getSearchCriteriaIntent());
                getActivity().finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent getSearchCriteriaIntent() {
        Intent intent = new Intent();

        // The query from the arguments is changed in place and then put into the result intent.
        RestaurantRequestQuery query = getArguments().getParcelable("query");

        // If the suburb textview is empty, fall back to the current location
        if (mAutoCompleteTextViewSuburb.getText().length() == 0) {
            query.getSuggestionModel().setSuburb(getString(R.string.suburb_current_location));
        }

        // Date and Time of Booking
        final Long dateTime = ((TableFilterDateCarouselAdapter) mCarouselViewDate.getAdapter()).getItem(mCarouselViewDate.getCenteredChildIndex());
        // Both the timestamp and its carousel index are stored; the index lets a later opening
        // centre the carousel on the same option from the query.
        query.setDateAndTimeOfBooking(dateTime);
        query.setDateOfBookingOptionIndex(mCarouselViewDate.getCenteredChildIndex());

        // Number of People
        final String numberOfPeople = ((FilterCarouselAdapter) mCarouselViewNumberOfPeople.getAdapter()).getItem(mCarouselViewNumberOfPeople.getCenteredChildIndex());
        // Integer.parseInt throws NumberFormatException if the chosen entry is not a number.
        query.setNumberOfPeople(Integer.parseInt(numberOfPeople));
        query.setNumOfPeopleOptionIndex(mCarouselViewNumberOfPeople.getCenteredChildIndex());

        // Meal Time
        final int mealTime = ((MealTimeTypeCarouselAdapter) mCarouselViewType.getAdapter()).getItem(mCarouselViewType.getCenteredChildIndex());
        // The carousel holds ordinals, which are turned into a BookingTime here.
        query.setMealTime(RestaurantModel.BookingTime.fromOrdinal(mealTime));
        query.setMealTimeOptionIndex(mCarouselViewType.getCenteredChildIndex());

        // The extra's key is a string resource, so the receiver must read the result under the
        // same key.
        intent.putExtra(getString(R.string.restaurant_request_model), query);
        return intent;
    }

    /**
     * Handles a pick from the suburb suggestions. index is the position in the adapter and is used
     * to fetch the SuggestionModel shown there.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView,
                                final View view,
                                final int index,
                                final long l) {
            AutoCompleteAdapter autoCompleteAdapter = (AutoCompleteAdapter) mAutoCompleteTextViewSuburb.getAdapter();
            SuggestionModel suggestionModel = autoCompleteAdapter.getObject(index);

            // The match ignores case. Picking the current-location entry empties the field instead
            // of storing the suggestion, so on Done the empty field makes getSearchCriteriaIntent
            // set the current-location suburb.
            if (suggestionModel.getDisplayText().equalsIgnoreCase(getString(R.string.suburb_current_location))) {
                mAutoCompleteTextViewSuburb.setText("");
            } else {
                RestaurantRequestQuery query = getArguments().getParcelable("query");
                query.setSuggestionModel(suggestionModel);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so the five view fields are nulled once the view is gone; the fragment
        // must not touch them until onCreateView injects again.
        ButterKnife.reset(this);
    }
}
