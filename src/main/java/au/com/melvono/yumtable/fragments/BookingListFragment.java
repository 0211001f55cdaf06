package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.BookingDetailActivity;
import au.com.melvono.yumtable.LoginWizardActivity;
import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.BookingListAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

/**
 * This fragment shows all the bookings that user has made so far
 */
public class BookingListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Request codes let onActivityResult tell a login result from a detail result, so the two
     * values must stay distinct.
     */
    private static final int DETAIL_REQUEST_CODE = 302;
    private static final int LOGIN_REQUEST_CODE = 301;

    /**
     * Only the first page of up to 35 bookings is ever requested here; later pages are never
     * fetched, so bookings beyond 35 are not listed.
     */
    private static final int NUMBER_OF_ITEMS_PER_PAGE = 35;
    private static final int REQUESTED_PAGE_NUMBER = 1;

    @InjectView(R.id.listViewRestaurants)
    ListView mListViewRestaurants;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.linearLayoutWarning)
    LinearLayout mLinearLayoutWarning;

    @InjectView(R.id.textViewWarning)
    TextView mTextViewWarning;

    @InjectView(R.id.buttonRequiredAction)
    Button mButtonRequiredAction;

    /**
     * Id of the latest booking list request, kept so a reload or onDestroyView can cancel it. It
     * is never cleared, so later cancels may pass the id of a request that has already finished.
     */
    private String mBookingListRequestId;

    private FindTableListener mFindTableListener;

    // Listener for response of booking list request
    private RequestResultListener<List<BookingModel>> mListener = new RequestResultListener<List<BookingModel>>() {
        @Override
        public void onSuccess(String requestId, List<BookingModel> result) {

            // An empty list shows the "no result" warning instead of the list. Refreshing is
            // stopped in every branch so the spinner never stays on after a response.
            if (result.size() == 0) {
                // we found no booking matching required criteria
                // we will show no information message
                mLinearLayoutWarning.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);

                // set the warning text
                mTextViewWarning.setText(getString(R.string.no_result_found));
            } else {
                // we found some bookings available, show them in list view
                mLinearLayoutWarning.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);

                // A new adapter replaces the previous one, so each response fully replaces the
                // shown list.
                BookingListAdapter adapter = new BookingListAdapter(getActivity(), result);
                mListViewRestaurants.setAdapter(adapter);
            }

        }

        // The server message replaces the list. The action button keeps whatever label onResume
        // last gave it.
        @Override
        public void onFailed(RequestError error) {
            /* update the UI to show error message
             */
            mLinearLayoutWarning.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            // set the warning text
            mTextViewWarning.setText(error.getErrorMessage());

        }
    };

    /**
     * Get new instance of this fragment
     *
     * @return new instance of this fragment
     */
    public static BookingListFragment newInstance() {
        return new BookingListFragment();
    }

    /**
     * Inflate the view in fragment
     *
     * @param inflater layout inflater that can inflate view from XML file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_list_view, container, false);
        // View fields are null until injection, so nothing below may touch them before this call.
        ButterKnife.inject(this, view);

        mListViewRestaurants.setOnItemClickListener(this);

        // setup swipe refresh layout
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));

        return view;
    }

    /**
     * Activity has been created, so perform any initialization relating to activity's view
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Logged-out users get no request here; onResume, which runs after this, shows the login
        // prompt instead.
        super.onActivityCreated(savedInstanceState);

        // track this view with analytics
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.booking_list_screen));

        // set title of action bar
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookings));

        // if user is logged in, load the booking list
        // otherwise let user select Find Tables or Login button
        if (YumtableClient.getInstance(getActivity()).isUserLoggedIn()) {
            // load list to show bookings
            loadBookingList();
        }

    }

    /**
     * This is called just before fragment goes to user
     */
    @Override
    public void onResume() {

        // check if user is logged in or not
        if (!YumtableClient.getInstance(getActivity()).isUserLoggedIn()) {
            // request user to login to see their bookings
            mLinearLayoutWarning.setVisibility(View.VISIBLE);
            // onResume runs on every return to the screen, so logging out elsewhere hides the list
            // again here.
            mSwipeRefreshLayout.setVisibility(View.GONE);
            // set the warning text
            mTextViewWarning.setText(getString(R.string.please_login));
            // The same button serves two actions. performRequiredAction re-checks login state
            // rather than reading this label.
            mButtonRequiredAction.setText(getString(R.string.login));
        } else {
            mButtonRequiredAction.setText(getString(R.string.find_tables));
        }

        super.onResume();
    }

    /**
     * In case user need to login or find table, show them said buttons, on button click, take appropriate action.
     */
    @OnClick(R.id.buttonRequiredAction)
    public void performRequiredAction() {
        // check the state of button
        if (!YumtableClient.getInstance(getActivity()).isUserLoggedIn()) {
            // user is not logged in yet, so take them to login activity
            Intent intent = new Intent(getActivity(), LoginWizardActivity.class);
            // The result comes back to onActivityResult under LOGIN_REQUEST_CODE.
            startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } else {
            // user has login, now take them to search page
            if (mFindTableListener != null) {
                // This does nothing when no listener is registered.
                mFindTableListener.onFindTableClicked();
            }
        }
    }

    /**
     * Result from login wizard or booking detail
     *
     * @param requestCode request that was sent to activity
     * @param resultCode  result of that request
     * @param data        extra data that was sent with result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login leaves the prompt in place. After success, the list must be made
        // visible again because the logged-out state hid it.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // get booking list by user to load bookings
            mLinearLayoutWarning.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            loadBookingList();
        } else if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // something changed in Booking detail view, so reload the list
            loadBookingList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request for list of bookings made by logged in user
     */
    public void loadBookingList() {
        // there is already a request, cancel that and perform new request
        if (mBookingListRequestId != null) {
            // Cancelling the previous request keeps an older response from overwriting a newer
            // one.
            YumtableClient.getInstance(getActivity()).cancelRequests(mBookingListRequestId);
        }

        // show refresh icon
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // This is posted rather than called directly so the indicator appears even when
                // loading starts before the layout has been measured, as it does from
                // onActivityCreated.
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // The returned id is kept only for cancellation.
        mBookingListRequestId = BookingModel.getBookingList(getActivity(), NUMBER_OF_ITEMS_PER_PAGE, REQUESTED_PAGE_NUMBER, mListener);
    }

    /**
     * Cancel booking list request and reset butter knife annotations of this fragment before
     * getting destroyed
     */
    @Override
    public void onDestroyView() {
        // if there is already a request to get list of bookings, cancel that request
        if (mBookingListRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mBookingListRequestId);
        }
        super.onDestroyView();
        // After reset every injected view field is null, which is why pending requests are
        // cancelled above; a list still loading when the screen stops shows when it returns.
        ButterKnife.reset(this);
    }

    /**
     * Called when user swipes down to refresh the list
     */
    @Override
    public void onRefresh() {
        // reload the list of bookings
        loadBookingList();
    }

    /**
     * Triggered when user taps on any item in the booking list
     *
     * @param parent   ListView showing bookings
     * @param view     Actual view of item in ListView
     * @param position Position of item tapped by user
     * @param id       id of the item in table underlying ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on onSuccess having set a BookingListAdapter. Rows exist only after
        // that, so no click can arrive earlier.
        BookingListAdapter adapter = (BookingListAdapter) mListViewRestaurants.getAdapter();
        BookingModel model = adapter.getItem(position);         // get booking model for row tapped by user

        // show details of the booking tapped by user
        Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
        // The detail screen looks the booking up by this exact key string, so it must stay
        // identical on both sides.
        intent.putExtra("51ef6118-5462-454f-87aa-aaae6ca27654", model);

        // RESULT_OK from the detail screen triggers a reload of the list.
        startActivityForResult(intent, DETAIL_REQUEST_CODE);
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and null turns the logged-in
     * button tap into a no-op.
     */
    public void registerFindTableListener(FindTableListener listener) {
        // set listener for find table button click from user
        mFindTableListener = listener;
    }

    /**
     * Listener to handle find table event from user
     */
    public interface FindTableListener {
        /**
         * Find Table button tapped by user
         */
        void onFindTableClicked();

    }
}
