/*
 * Lets the user pick a date, a time slot and a party size on three snapping carousels as one page
 * of a booking wizard, then passes the choice on. Wizard page state supplies the query, the
 * restaurant model and the deal strings, and onActivityCreated fills the carousels from these and
 * from any saved indices. Centring a date rebuilds the times and sizes, either from the model or
 * through an availability request whose listener repeats that work; centring a time rebuilds only
 * the sizes. Continue sends a logged-out user to login first, and requestStateInformationUpdate
 * writes the chosen availability and the carousel indices back for the wizard.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.LoginWizardActivity;
import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.FilterCarouselAdapter;
import au.com.melvono.yumtable.adapters.NumberOfPeopleCarouselAdapter;
import au.com.melvono.yumtable.adapters.TableFilterDateCarouselAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.torbezo.common.carouselview.BaseHorizontalListView;
import com.torbezo.common.carouselview.OnCenteredItemChangeListener;
import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;
import com.torbezo.common.wizard.WizardPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The next action is always hidden and the back action always shown, so this page moves forward
 * only through the continue button.
 */
public class NewBookingFragment extends WizardPageFragment {
    /**
     * Lets onActivityResult pick out the login result; any other request code only reaches super.
     */
    private static final int LOGIN_REQUEST_CODE = 201;
    /**
     * Delay in milliseconds between a successful login and the move to the next wizard page.
     */
    private static final int MOVE_TO_NEXT_WIZARD_DELAY = 250;
    /**
     * Dates shown in the date carousel. This is the model's own list, or a one-item list holding
     * the booked date until the dates request answers, at which point the listener refills it in
     * place.
     */
    private List<Long> mDates;
    private TableFilterDateCarouselAdapter mDateAdapter;
    private FilterCarouselAdapter mTimeAdapter;
    private NumberOfPeopleCarouselAdapter mNumOfPeopleAdapter;
    /**
     * Slots held by the current time adapter. Fresh lists are compared with this one so that the
     * adapter, and with it the centred slot, is only replaced when the slots actually change.
     */
    private List<String> mTimeSlots;
    /**
     * Ids of the pending dates and times requests, kept so each request can be cancelled before a
     * new one is sent, or when the page stops or loses its view.
     */
    private String mAvailabilityDatesRequestId, mAvailabilityTimesRequestId;
    /**
     * Party sizes behind the people carousel, compared with fresh lists in the same way as
     * mTimeSlots.
     */
    private List<Integer> mNumberOfPeople;

    /**
     * These fields are set by ButterKnife.inject in onCreateView and nulled by ButterKnife.reset
     * in onDestroyView, so they can only be used between those two calls.
     */
    @InjectView(R.id.snappingCarouselViewDate)
    SnappingHorizontalCarouselView mSnappingCarouselViewDate;
    @InjectView(R.id.snappingCarouselTime)
    SnappingHorizontalCarouselView mSnappingCarouselTime;
    @InjectView(R.id.snappingCarouselViewNumberOfPeople)
    SnappingHorizontalCarouselView mSnappingCarouselViewNumberOfPeople;
    @InjectView(R.id.buttonContinue)
    Button mButtonContinue;
    @InjectView(R.id.imageViewDateSelector)
    ImageView mImageViewDateSelector;
    @InjectView(R.id.imageViewTimeSelector)
    ImageView mImageViewTimeSelector;
    @InjectView(R.id.imageViewPeopleSelector)
    ImageView mImageViewPeopleSelector;
    @InjectView(R.id.relativeLayoutDates)
    RelativeLayout mRelativeLayoutDates;
    @InjectView(R.id.relativeLayoutTimes)
    RelativeLayout mRelativeLayoutTimes;
    @InjectView(R.id.relativeLayoutPeople)
    RelativeLayout mRelativeLayoutPeople;
    @InjectView(R.id.textViewWarning)
    TextView mTextViewWarning;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Handles the dates request, which is only sent when the model has no dates. An empty result
     * leaves the one-date list in place and the refresh indicator untouched.
     */
    private RequestResultListener<List<Long>> mAvailabilityDatesListener = new RequestResultListener<List<Long>>() {
        @Override
        public void onSuccess(String requestId, List<Long> availabilityDates) {
            if (availabilityDates.size() != 0) {
                mDates.clear();
                mDates.addAll(availabilityDates);
                // Sorting puts the dates in ascending order, so indexOf below finds the booked
                // date's new place. For example, if the booked date is the third smallest it is
                // centred at index 2; a booked date that is missing from the list gives -1.
                Collections.sort(mDates);
                mDateAdapter = new TableFilterDateCarouselAdapter(getActivity(), R.layout.carousel_item_2_view, mDates);
                mSnappingCarouselViewDate.setAdapter(mDateAdapter);
                // The requested date, whose times and party sizes are shown, stays centred.
                RestaurantRequestQuery restaurantRequestQuery = getInternalPageStateInformation()
                        .getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");
                mSnappingCarouselViewDate.setCenteredChildIndex(mDates.indexOf(restaurantRequestQuery.getDateOfBooking()));
                mSwipeRefreshLayout.setRefreshing(false);
                mButtonContinue.setEnabled(true);
            }
        }

        // After a failure the carousel keeps only the booked date, and the only change is that the
        // refresh indicator stops.
        @Override
        public void onFailed(RequestError requestError) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Receives times for a date the restaurant model did not hold locally. The first model's date
     * drives every lookup below, and an empty list shows the warning as a date without times does.
     */
    private RequestResultListener<List<AvailabilityModel>> mAvailabilityModelListener = new RequestResultListener<List<AvailabilityModel>>() {
        @Override
        public void onSuccess(String requestId, List<AvailabilityModel> availabilityModels) {
            if (availabilityModels.size() != 0) {
                // Slots and party sizes are read from the stored restaurant model; the response
                // itself supplies only the date.
                RestaurantDetailModel restaurantDetailModel = getInternalPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
                String dealUrl = getInternalPageStateInformation().getString("0fb372cd-ebd9-475e-bfe1-318d1127a23c");
                String dealTitle = getInternalPageStateInformation().getString("f3c6cd62-92fc-468f-9e6d-3298c623fbc3");
                Long dateInMilliseconds = availabilityModels.get(0).getDateOfBookingInMillis();
                List<String> timeSlots = restaurantDetailModel.getTimeSlotsForDateAndDeal(dateInMilliseconds, dealUrl,
                        dealTitle);
                if (timeSlots.size() > 0) {
                    int selectedTimePosition = 0;
                    // An unchanged slot list keeps the time carousel and its centred slot. A new
                    // list replaces the adapter, and the lookup below then uses slot 0.
                    if (!timeSlots.equals(mTimeSlots)) {
                        mTimeSlots = timeSlots;
                        mTimeAdapter = new FilterCarouselAdapter(getActivity(), mTimeSlots);
                        mSnappingCarouselTime.setAdapter(mTimeAdapter);
                    } else {
                        selectedTimePosition = mSnappingCarouselTime.getCenteredChildIndex();
                    }

                    // Party sizes are looked up for the centred slot, the first one of a new list.
                    List<Integer> numberOfGuests = restaurantDetailModel.getNumberOfPeople(dateInMilliseconds,
                            timeSlots.get(selectedTimePosition), dealUrl, dealTitle);
                    // An empty list is still recorded, but it leaves the sizes adapter that is
                    // already on screen.
                    if (!numberOfGuests.equals(mNumberOfPeople)) {
                        mNumberOfPeople = numberOfGuests;
                        if (mNumberOfPeople.size() > 0) {
                            mNumOfPeopleAdapter = new NumberOfPeopleCarouselAdapter(getActivity(), mNumberOfPeople);
                            mSnappingCarouselViewNumberOfPeople.setAdapter(mNumOfPeopleAdapter);
                        }
                    }
                    // Shows the time and size rows and hides the warning, undoing what the
                    // no-slots branches do.
                    mRelativeLayoutTimes.setVisibility(View.VISIBLE);
                    mRelativeLayoutPeople.setVisibility(View.VISIBLE);
                    mTextViewWarning.setVisibility(View.INVISIBLE);
                    mButtonContinue.setEnabled(true);
                } else {
                    mRelativeLayoutTimes.setVisibility(View.INVISIBLE);
                    mRelativeLayoutPeople.setVisibility(View.INVISIBLE);
                    mTextViewWarning.setVisibility(View.VISIBLE);
                    mButtonContinue.setEnabled(false);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                mRelativeLayoutTimes.setVisibility(View.INVISIBLE);
                mRelativeLayoutPeople.setVisibility(View.INVISIBLE);
                mTextViewWarning.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        // After a failure, continue stays disabled as the date listener left it; only the refresh
        // indicator stops.
        @Override
        public void onFailed(RequestError requestError) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Takes no arguments, because the page reads all of its inputs through
     * getInternalPageStateInformation.
     */
    public static NewBookingFragment newInstance() {
        return new NewBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment returns it for the
        // host to add.
        View rootView = inflater.inflate(R.layout.new_booking_view, container, false);
        ButterKnife.inject(this, rootView);
        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);
        // The indicator moves from swipeEndOffset above the top edge to swipeEndOffset below it,
        // so it comes to rest below the action bar plus an extra margin. For example, a 56 px bar
        // and a 16 px margin give 72 px.
        final int swipeEndOffset = actionBarHeight + getResources().getDimensionPixelSize(R.dimen.extra_margin);

        mSwipeRefreshLayout.setProgressViewOffset(false, -swipeEndOffset, swipeEndOffset);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        // Swiping is turned off; the indicator appears only through setRefreshing calls while a
        // request runs.
        mSwipeRefreshLayout.setEnabled(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.new_booking_screen));

        RestaurantRequestQuery restaurantRequestQuery = getInternalPageStateInformation()
                .getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");
        RestaurantDetailModel restaurantDetailModel = getInternalPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
        String dealUrl = getInternalPageStateInformation().getString("0fb372cd-ebd9-475e-bfe1-318d1127a23c");
        String dealTitle = getInternalPageStateInformation().getString("f3c6cd62-92fc-468f-9e6d-3298c623fbc3");
        // A missing date_index reads as 0, the first date. This value is kept as it is when there
        // is no deal for the booked day.
        int translatedDatePosition = getInternalPageStateInformation().getInt("date_index");
        List<Long> dates = restaurantDetailModel.getAvailableDates();
        // A model that already has dates is used directly. Otherwise the carousel starts with only
        // the booked date, and a request fetches the rest.
        if (dates.size() > 0) {
            mDates = dates;
        } else {
            mDates = new ArrayList<>();
            mDates.add(restaurantRequestQuery.getDateOfBooking());

            // Cancels an earlier dates request before its id is replaced, so an old answer cannot
            // overwrite the list.
            if (mAvailabilityDatesRequestId != null) {
                YumtableClient.getInstance(getActivity()).cancelRequests(mAvailabilityDatesRequestId);
            }
            mAvailabilityDatesRequestId = RestaurantDetailModel.getAvailabilityDates(getActivity(), restaurantDetailModel,
                    restaurantRequestQuery.getMealTime(), mAvailabilityDatesListener);
        }

        // True when the model lists at least one deal for the booked date and meal time. Only then
        // can the booked date's own position be used when no index was saved.
        boolean doesHaveDealForDay = restaurantDetailModel.getUniqueDealsForTime(restaurantRequestQuery.getDateOfBooking(),
                restaurantRequestQuery.getMealTime()).size() > 0;

        if (doesHaveDealForDay) {
            if (getInternalPageStateInformation().containsKey("date_index")) {
                translatedDatePosition = getInternalPageStateInformation().getInt("date_index");
            } else {
                // indexOf gives -1 when the booked date is not in mDates.
                translatedDatePosition = mDates.indexOf(restaurantRequestQuery.getDateOfBooking());
            }
        }

        mDateAdapter = new TableFilterDateCarouselAdapter(getActivity(), R.layout.carousel_item_2_view, mDates);
        mSnappingCarouselViewDate.setAdapter(mDateAdapter);
        // Times and party sizes are built for the date centred below, which on return to this page
        // is the saved one, so the saved indices refer to its lists.
        Long centredDate = translatedDatePosition >= 0 && translatedDatePosition < mDates.size()
                && restaurantDetailModel.containsAvailabilityForDate(mDates.get(translatedDatePosition))
                ? mDates.get(translatedDatePosition) : restaurantRequestQuery.getDateOfBooking();
        mTimeSlots = restaurantDetailModel.getTimeSlotsForDateAndDeal(centredDate,
                dealUrl, dealTitle);
        mSnappingCarouselViewDate.setCenteredChildIndex(translatedDatePosition);
        mSnappingCarouselViewDate.setOnCenteredItemChangeListener(mDateCarouselViewListener);
        mTimeAdapter = new FilterCarouselAdapter(getActivity(), mTimeSlots);
        mSnappingCarouselTime.setAdapter(mTimeAdapter);
        // A missing "time_index" gives 0, the first slot. The centred date needs at least one
        // time slot, because the slot at this index is read below.
        mSnappingCarouselTime.setCenteredChildIndex(getInternalPageStateInformation().getInt("time_index"));
        mSnappingCarouselTime.setOnCenteredItemChangeListener(mTimeCarouselListener);
        // Party sizes for the centred date and for the restored or first slot, using the same
        // time_index as the time carousel.
        mNumberOfPeople = restaurantDetailModel.getNumberOfPeople(centredDate,
                mTimeSlots.get(getInternalPageStateInformation().getInt("time_index")), dealUrl, dealTitle);
        mNumOfPeopleAdapter = new NumberOfPeopleCarouselAdapter(getActivity(), mNumberOfPeople);
        mSnappingCarouselViewNumberOfPeople.setAdapter(mNumOfPeopleAdapter);

        // A saved people_index takes priority. Otherwise the position of the query's party size is
        // used, which is -1 when that size is not offered.
        int translatedPosition;
        if (getInternalPageStateInformation().containsKey("people_index")) {
            translatedPosition = getInternalPageStateInformation().getInt("people_index");
        } else {
            translatedPosition = mNumberOfPeople.indexOf(restaurantRequestQuery.getNumberOfPeople());
        }
        mSnappingCarouselViewNumberOfPeople.setCenteredChildIndex(translatedPosition);
    }

    /**
     * Only the dates request is cancelled here. A times request is cancelled when the date changes
     * or in onDestroyView.
     */
    @Override
    public void onStop() {
        if (mAvailabilityDatesRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mAvailabilityDatesRequestId);
        }
        super.onStop();
    }

    /**
     * Bound to the continue button by the view injector. A logged-out user goes to login first,
     * and the page then advances from onActivityResult once login succeeds; a logged-in user
     * advances at once.
     */
    @OnClick(R.id.buttonContinue)
    public void moveToConfirmScreen() {
        boolean userLoggedIn = YumtableClient.getInstance(getActivity()).isUserLoggedIn();
        if (!userLoggedIn) {
            Intent intent = new Intent(getActivity(), LoginWizardActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } else {
            triggerMoveToNextRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The Handler uses the looper of the current thread, so triggerMoveToNextRequest runs
            // on that thread after the delay.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerMoveToNextRequest();
                }
            }, MOVE_TO_NEXT_WIZARD_DELAY);
        }

        // super runs for every result, including the login result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // A time lookup still pending for a changed date would report to the views cleared below.
        if (mAvailabilityTimesRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mAvailabilityTimesRequestId);
        }
        super.onDestroyView();
        // Nulls the view fields bound in onCreateView. onStop runs before this and has already
        // cancelled any pending dates request.
        ButterKnife.reset(this);
    }

    /**
     * Rebuilds the times and party sizes when a new date is centred. The position argument is not
     * used; the date is read from the carousel's centred index instead.
     */
    private OnCenteredItemChangeListener mDateCarouselViewListener = new OnCenteredItemChangeListener() {

        @Override
        public void onCenteredItemChange(BaseHorizontalListView baseHorizontalListView, long id, int position) {

            // The earlier times request is cancelled first, so only the answer for the latest date
            // reaches mAvailabilityModelListener.
            if (mAvailabilityTimesRequestId != null) {
                YumtableClient.getInstance(getActivity()).cancelRequests(mAvailabilityTimesRequestId);
            }

            RestaurantRequestQuery restaurantRequestQuery = getInternalPageStateInformation()
                    .getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");
            RestaurantDetailModel restaurantDetailModel = getInternalPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
            Long dateInMilliseconds = mDateAdapter.getItem(mSnappingCarouselViewDate.getCenteredChildIndex());

            // For a date the model has no availability for, the refresh indicator shows and
            // continue stays disabled until the answer brings slots.
            if (!restaurantDetailModel.containsAvailabilityForDate(dateInMilliseconds)) {
                mSwipeRefreshLayout.setRefreshing(true);
                mButtonContinue.setEnabled(false);
                mAvailabilityTimesRequestId = RestaurantDetailModel.getAvailabilityTimesForDeal(getActivity(),
                        restaurantDetailModel, restaurantRequestQuery.getMealTime(), dateInMilliseconds,
                        mAvailabilityModelListener);
            } else {
                String dealUrl = getInternalPageStateInformation().getString("0fb372cd-ebd9-475e-bfe1-318d1127a23c");
                String dealTitle = getInternalPageStateInformation().getString("f3c6cd62-92fc-468f-9e6d-3298c623fbc3");
                List<String> timeSlots = restaurantDetailModel.getTimeSlotsForDateAndDeal(dateInMilliseconds,
                        dealUrl, dealTitle);
                if (timeSlots.size() > 0) {
                    int selectedTimePosition = 0;
                    // Uses the same rule as mAvailabilityModelListener: a changed list resets the
                    // selection to slot 0, and an unchanged list keeps the centred slot.
                    if (!timeSlots.equals(mTimeSlots)) {
                        mTimeSlots = timeSlots;
                        mTimeAdapter = new FilterCarouselAdapter(getActivity(), timeSlots);
                        mSnappingCarouselTime.setAdapter(mTimeAdapter);
                    } else {
                        selectedTimePosition = mSnappingCarouselTime.getCenteredChildIndex();
                    }

                    // This is read from the adapter that was just set or kept, and either one
                    // holds a list equal to timeSlots at this point.
                    String timeSlot = mTimeAdapter.getItem(selectedTimePosition);
                    List<Integer> numberOfGuests = restaurantDetailModel.getNumberOfPeople(dateInMilliseconds,
                            timeSlot, dealUrl, dealTitle);
                    if (!numberOfGuests.equals(mNumberOfPeople)) {
                        mNumberOfPeople = numberOfGuests;
                        if (mNumberOfPeople.size() > 0) {
                            mNumOfPeopleAdapter = new NumberOfPeopleCarouselAdapter(getActivity(), mNumberOfPeople);
                            mSnappingCarouselViewNumberOfPeople.setAdapter(mNumOfPeopleAdapter);
                        }
                    }
                    mRelativeLayoutTimes.setVisibility(View.VISIBLE);
                    mRelativeLayoutPeople.setVisibility(View.VISIBLE);
                    mTextViewWarning.setVisibility(View.INVISIBLE);
                    mButtonContinue.setEnabled(true);
                } else {
                    mRelativeLayoutTimes.setVisibility(View.INVISIBLE);
                    mRelativeLayoutPeople.setVisibility(View.INVISIBLE);
                    mTextViewWarning.setVisibility(View.VISIBLE);
                    mButtonContinue.setEnabled(false);
                }

            }
        }
    };

    /**
     * Updates only the party sizes when a new time is centred, using the date that is centred at
     * that moment.
     */
    private OnCenteredItemChangeListener mTimeCarouselListener = new OnCenteredItemChangeListener() {

        @Override
        public void onCenteredItemChange(BaseHorizontalListView baseHorizontalListView, long id, int position) {

            RestaurantDetailModel restaurantDetailModel = getInternalPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
            String dealUrl = getInternalPageStateInformation().getString("0fb372cd-ebd9-475e-bfe1-318d1127a23c");
            String dealTitle = getInternalPageStateInformation().getString("f3c6cd62-92fc-468f-9e6d-3298c623fbc3");
            Long dateInMilliseconds = mDateAdapter.getItem(mSnappingCarouselViewDate
                    .getCenteredChildIndex());
            // position is the index of the newly centred slot in mTimeAdapter.
            String timeSlot = mTimeAdapter.getItem(position);

            List<Integer> numberOfGuests = restaurantDetailModel.getNumberOfPeople(dateInMilliseconds,
                    timeSlot, dealUrl, dealTitle);

            // Only replace the people adapter when the available options change
            if (!mNumberOfPeople.equals(numberOfGuests)) {
                // Read this before the people adapter is replaced, because the centred index
                // refers to the adapter on screen, which centres nothing when it is empty.
                int centredIndex = mSnappingCarouselViewNumberOfPeople.getCenteredChildIndex();
                Integer currentNumber = centredIndex >= 0 ? mNumOfPeopleAdapter.getItem(centredIndex) : null;
                mNumOfPeopleAdapter = new NumberOfPeopleCarouselAdapter(getActivity(), numberOfGuests);
                mSnappingCarouselViewNumberOfPeople.setAdapter(mNumOfPeopleAdapter);
                mNumberOfPeople = numberOfGuests;
                // Keep the previously selected number of people if it is still available
                if (numberOfGuests.contains(currentNumber)) {
                    mSnappingCarouselViewNumberOfPeople.setCenteredChildIndex(numberOfGuests.indexOf(currentNumber));
                }
            }
        }
    };

    /**
     * Collects the current selection for the wizard: the availability for the centred date and
     * slot, plus the three centred indices that onActivityCreated reads back when the user
     * returns. Each carousel must have an item centred, because each index is used to read from an
     * adapter.
     */
    @Override
    public void requestStateInformationUpdate() {
        Bundle stateInformation = new Bundle();
        stateInformation.putInt(getString(R.string.next_fragment), R.id.buttonContinue);

        RestaurantDetailModel restaurantDetailModel = getInternalPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
        String dealUrl = getInternalPageStateInformation().getString("0fb372cd-ebd9-475e-bfe1-318d1127a23c");
        String dealTitle = getInternalPageStateInformation().getString("f3c6cd62-92fc-468f-9e6d-3298c623fbc3");
        Long dateInMilliseconds = ((TableFilterDateCarouselAdapter) mSnappingCarouselViewDate.getAdapter())
                .getItem(mSnappingCarouselViewDate.getCenteredChildIndex());
        String timeSlot = mTimeAdapter.getItem(mSnappingCarouselTime.getCenteredChildIndex());

        AvailabilityModel availabilityModel = restaurantDetailModel.getAvailabilityForDeal(dateInMilliseconds,
                timeSlot, dealUrl, dealTitle);
        stateInformation.putParcelable("6820f463-a2d9-4d9e-ab59-6b23be4936cf", availabilityModel);

        RestaurantRequestQuery restaurantRequestQuery = getInternalPageStateInformation()
                .getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");

        // The party size is written onto the query read from page state, not into
        // stateInformation.
        restaurantRequestQuery.setNumberOfPeople(mNumOfPeopleAdapter.getItem(
                mSnappingCarouselViewNumberOfPeople.getCenteredChildIndex()));

        stateInformation.putInt("date_index", mSnappingCarouselViewDate
                .getCenteredChildIndex());
        stateInformation.putInt("time_index", mSnappingCarouselTime
                .getCenteredChildIndex());
        stateInformation.putInt("people_index", mSnappingCarouselViewNumberOfPeople
                .getCenteredChildIndex());

        setStateInformation(stateInformation);
    }

    /**
     * Returns false, so the wizard's next action stays hidden.
     */
    @Override
    public boolean shouldDisplayNextAction() {
        return false;
    }

    @Override
    public boolean shouldDisplayBackAction() {
        return true;
    }
}
