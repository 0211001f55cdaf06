package au.com.melvono.yumtable.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.RoundNetworkImageView;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;
import au.com.melvono.yumtable.yumtablesdk.models.ConfirmedBookingModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torbezo.common.wizard.WizardPageFragment;

import java.util.Locale;

/**
 * This fragment allows user to confirm booking they made
 */
public class ConfirmBookingFragment extends WizardPageFragment {

    /**
     * The total cost sent to the server is always this value.
     */
    private static final double DEFAULT_TOTAL_COST = 0.0;

    @InjectView(R.id.networkImageViewPreview)
    RoundNetworkImageView mNetworkImageViewPreview;

    @InjectView(R.id.textViewBookingDetail)
    TextView mTextViewBookingDetail;

    @InjectView(R.id.buttonConfirm)
    Button mButtonConfirm;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private String mConfirmBookingRequestId;

    /**
     * The confirm button is re-enabled in both outcomes, because confirmBooking disabled it.
     */
    private RequestResultListener<ConfirmedBookingModel> mListener = new RequestResultListener<ConfirmedBookingModel>() {
        @Override
        public void onSuccess(String requestId, ConfirmedBookingModel result) {
            // booking request has been successful
            // hide progress bar, enable confirm button again
            mButtonConfirm.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);

            // trigger to move to next fragment
            triggerMoveToNextRequest();
        }

        @Override
        public void onFailed(RequestError error) {
            // booking request has been failed
            // hide progress bar, enable confirm button so that user can try again
            mButtonConfirm.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);

            // show alert to user
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .content(error.getErrorMessage())
                    .negativeText(getString(R.string.ok));
            // The dialog only dismisses; the user retries with the still-enabled confirm button.
            builder.show();
        }
    };

    /**
     * Get instance of fragment for this page
     *
     * @return instance of this page fragment
     */
    public static ConfirmBookingFragment newInstance() {
        return new ConfirmBookingFragment();
    }

    /**
     * Inflate the view
     *
     * @param inflater           instance to inflate XML layout file
     * @param container          ViewGroup holding this fragment
     * @param savedInstanceState instance of saved state
     * @return view holding this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_booking_view, container,
                false);
        // View fields are null until injection.
        ButterKnife.inject(this, view);

        // setup swipe refresh layout
        int swipeRefreshLayoutProgressViewStart = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) + getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
        // The start offset is the action bar height plus the xlarge margin. For example, 112 + 48
        // = 160 px, so the spinner comes from -160 px above the top and rests 160 px down, below
        // the action bar.
        mSwipeRefreshLayout.setProgressViewOffset(false, -swipeRefreshLayoutProgressViewStart, swipeRefreshLayoutProgressViewStart);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        // user should not be able to "pull to refresh"
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    /**
     * Activity has been created, so perform remaining initialization for fragment
     *
     * @param savedInstanceState instance of activity's saved state
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // All three parcelables must have been put into page state by earlier wizard pages. A
        // missing one comes back null and fails on first use below.
        super.onActivityCreated(savedInstanceState);

        // get models/queries used in view
        RestaurantDetailModel model = getPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
        RestaurantRequestQuery query = getPageStateInformation().getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");
        AvailabilityModel availabilityModel = getPageStateInformation().getParcelable("6820f463-a2d9-4d9e-ab59-6b23be4936cf");

        // The date is the day name, one space, then the display date.
        String date = availabilityModel.getDayOfWeek() + " " + availabilityModel.getDisplayDateOfBooking();

        // Set restaurant's preview image
        mNetworkImageViewPreview.setImageUrl(model.getFullImageUrl(), YumtableClient.getInstance(getActivity()).getImageLoader());

        // booking sentence is always formatted in English
        String bookingConfirmTextWithoutDeal = String.format(Locale.ENGLISH, "%s %s %s %s %s %s %s %s %s %s",
                query.getMealTime(),
                "at",
                model.getName(),
                "on",
                date,
                "at",
                availabilityModel.getFormattedStartTime(),
                "for",
                query.getNumberOfPeople(),
                getString(R.string.people_small_case));

        // notes should be displayable even if they don't have deal price
        String dealNotes = "";
        // Notes are shown unless they are empty or equal the max_discount_cap text. Otherwise the
        // deal condition is used when the discount is above 0; if neither applies, dealNotes stays
        // empty. getNotes() must not be null here.
        if (!availabilityModel.getNotes().equals(getActivity().getString(R.string.max_discount_cap)) && availabilityModel.getNotes().length() > 0) {
            // The result is the "with" text, a space, then the notes in parentheses, e.g. notes
            // "window seat" give "<with> (window seat)".
            dealNotes = String.format(Locale.ENGLISH, "%s %s%s%s", getString(R.string.with), "(", availabilityModel.getNotes(), ")");
        } else if (availabilityModel.getDiscountValue() > 0) {
            // oh, looks like it has deal availability, so tell user about it
            dealNotes = String.format(Locale.ENGLISH, "%s %s%s%s", getString(R.string.with), "(", availabilityModel.getDealConditionText(), ")");
        }

        // booking is made with deal
        String bookingConfirmTextWithDeal = String.format(Locale.ENGLISH, "%s %s %s%s",
                bookingConfirmTextWithoutDeal,
                availabilityModel.getDiscountText(),
                dealNotes,
                ".");

        // store the fixed string sentences for text with deal and without deal
        getInternalPageStateInformation().putString(getString(R.string.booking_text_without_deal), bookingConfirmTextWithoutDeal);
        // Both sentences are stored under resource-string keys so later wizard pages can read
        // them.
        getInternalPageStateInformation().putString(getString(R.string.booking_text_with_deal), bookingConfirmTextWithDeal);

        // The screen always shows the sentence that includes the deal part, even when that part is
        // empty.
        mTextViewBookingDetail.setText(bookingConfirmTextWithDeal);
    }

    /**
     * Booking confirm button has been tapped by user, so submit request to confirm this booking
     */
    @OnClick(R.id.buttonConfirm)
    public void confirmBooking() {
        // there is already a request, cancel that and perform new one
        if (mConfirmBookingRequestId != null) {
            // Cancelling the previous request keeps a second tap from producing two confirmations.
            YumtableClient.getInstance(getActivity()).cancelRequests(mConfirmBookingRequestId);
        }

        // show refresh icon
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // This is posted so the indicator shows even though pull-to-refresh is disabled
                // and the view may not be laid out yet.
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // disable confirm button to make user wait for result of booking
        mButtonConfirm.setEnabled(false);

        // The button stays disabled until one of the listener callbacks runs.
        mConfirmBookingRequestId = ConfirmedBookingModel.getConfirmedBookingModel(getActivity(), buildBookingDetailsParams(), mListener);
    }

    /**
     * Stop this fragment
     */
    @Override
    public void onStop() {
        // if there is already a request to reserver booking, cancel that request
        if (mConfirmBookingRequestId != null) {
            // Cancelling here keeps the listener from touching views after onDestroyView nulls
            // them, so the views are given back here and the user can confirm again on return.
            YumtableClient.getInstance(getActivity()).cancelRequests(mConfirmBookingRequestId);
            mButtonConfirm.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        super.onStop();
    }

    /**
     * Build booking details content values to be passed to the server
     *
     * @return content values for booking found
     */
    private ContentValues buildBookingDetailsParams() {

        // get models/queries used in view
        RestaurantDetailModel model = getPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
        RestaurantRequestQuery query = getPageStateInformation().getParcelable("0fefc3b2-3e09-411c-953f-04661ee9f603");
        AvailabilityModel availabilityModel = getPageStateInformation().getParcelable("6820f463-a2d9-4d9e-ab59-6b23be4936cf");

        // put the datails in content values to be passed to the server
        ContentValues contentValues = new ContentValues();

        // Parameter names come from string resources, so they must match what the server expects.
        contentValues.put(getString(R.string.bookable_entity_id), model.getId());
        contentValues.put(getString(R.string.available_detail_id), availabilityModel.getId());

        // total cost will be set 0 for now
        contentValues.put(getString(R.string.total_cost), DEFAULT_TOTAL_COST);

        contentValues.put(getString(R.string.booking_time), availabilityModel.getStartTimeString());
        contentValues.put(getString(R.string.quantity), query.getNumberOfPeople());
        contentValues.put(getString(R.string.special_offer_id), availabilityModel.getSpecialOfferId());
        contentValues.put(getString(R.string.discount_details), availabilityModel.getDiscountText());
        contentValues.put(getString(R.string.discount_summary), availabilityModel.getDiscountSummary());
        contentValues.put(getString(R.string.notes), availabilityModel.getNotes());

        return contentValues;
    }

    /**
     * Request of this fragment to update its state information
     */
    @Override
    public void requestStateInformationUpdate() {
        // update information about this fragment
        Bundle nextFragmentInformation = new Bundle();
        // The confirm button id tells the wizard which next page to move to.
        nextFragmentInformation.putInt(getString(R.string.next_fragment), R.id.buttonConfirm);
        setStateInformation(nextFragmentInformation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Injected view fields are null after this.
        ButterKnife.reset(this);
    }

    /**
     * Indicates whether "back" action should be visible in wizard UI
     *
     * @return "true" if we want to show Back action, "false" otherwise
     */
    @Override
    public boolean shouldDisplayBackAction() {
        // cant go back, already confirmed the booking
        return false;
    }

    /**
     * Indicates whether "next" action should be visible in wizard UI
     *
     * @return "true" if we want to show Next action, "false" otherwise
     */
    @Override
    public boolean shouldDisplayNextAction() {
        // user is not selecting any option to decide next page to go
        return false;
    }
}
