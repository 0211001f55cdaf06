package au.com.melvono.yumtable.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.RestaurantDetailActivity;
import au.com.melvono.yumtable.adapters.RestaurantsListAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.library.LocationAwareEntity;
import au.com.melvono.yumtable.library.RestaurantListRequestListener;
import au.com.melvono.yumtable.library.SearchableInterface;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

/**
 * Fragment containing the List of Restaurants as per request.
 */
public class RestaurantListFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SearchableInterface {

    /**
     * Stays null until getRequestQuery or onDataQueryUpdated sets it. onRefresh and item clicks
     * pass on whatever value it holds.
     */
    private RestaurantRequestQuery mRequestQuery;
    private Location mLocation;
    /**
     * Held only in a field, not in the arguments, so a fragment recreated by the system has none
     * and never starts a request.
     */
    private LocationAwareEntity mLocationAwareEntity;


    /**
     * Callback that gets executed when the location is available
     */
    private LocationAwareEntity.LocationAvailableListener mLocationAvailableListener = new LocationAwareEntity
            .LocationAvailableListener() {

        @Override
        public void onLocationAvailable() {
            // getRequestQuery copies mLocation only when it first creates the query, so the
            // location must be set before that call.
            mLocation = mLocationAwareEntity.getCurrentLocation();
            if (mLocation == null) {
                // Fall back to the default location when no current location is known
                mLocation = mYumtableClient.getDefaultLocation();
            }

            onDataQueryUpdated(getRequestQuery());
        }

        @Override
        public void onLocationFailed() {
            // Set location as default location
            mLocation = mYumtableClient.getDefaultLocation();
            onDataQueryUpdated(getRequestQuery());
        }

        @Override
        public void onLocationServiceFailed() {
            // Set location as default location
            mLocation = mYumtableClient.getDefaultLocation();
            onDataQueryUpdated(getRequestQuery());
        }
    };

    @InjectView(R.id.listViewRestaurants)
    ListView mListViewRestaurants;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.textViewWarning)
    TextView mTextViewWarning;

    private RestaurantListRequestListener mRestaurantListRequestListener;

    private YumtableClient mYumtableClient;

    /**
     * Creates and return an instance of {@link RestaurantListFragment}.
     *
     * @param locationAwareEntity An entity capable of providing and listening to location updates.
     * @return An instance of {@link RestaurantListFragment}
     */
    public static RestaurantListFragment newInstance(LocationAwareEntity locationAwareEntity) {
        final RestaurantListFragment fragment = new RestaurantListFragment();
        fragment.setLocationAwareEntity(locationAwareEntity);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.restaurant_list_fragment_view, container, false);

        ButterKnife.inject(this, view);

        mListViewRestaurants.setOnItemClickListener(this);

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client must exist before the location callback can run, because the fallbacks use it
        // and the callback may run right below.
        mYumtableClient = YumtableClient.getInstance(getActivity());

        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.restaurant_list_screen_name));

        if (mLocationAwareEntity != null) {

            // When the location is ready, the callback runs synchronously, which triggers the
            // first data request.
            if (mLocationAwareEntity.isLocationAvailable()) {
                // Activity has location ready, call the callback now
                mLocationAvailableListener.onLocationAvailable();
            } else {
                // Location is not ready, register callback and wait till activity gives me location
                mLocationAwareEntity.registerLocationAvailableListener(mLocationAvailableListener);
            }
        }
    }

    /**
     * Called whenever there is a change in the visibility of the fragment.
     *
     * @param isVisibleToUser True if fragment is visible to user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // While a load is in progress, any visibility change re-shows the spinner. It is posted so
        // it applies after the layout pass.
        if(mRestaurantListRequestListener != null && mRestaurantListRequestListener.isLoading()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setLocationAwareEntity(LocationAwareEntity locationAwareEntity) {
        mLocationAwareEntity = locationAwareEntity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter directly, since the list has no header rows.
        RestaurantsListAdapter adapter = ((RestaurantsListAdapter) mListViewRestaurants.getAdapter());
        RestaurantModel restaurantModel = adapter.getItem(i);
        Intent intent = new Intent(getActivity(),RestaurantDetailActivity.class);
        Bundle bundle = new Bundle();
        // The receiving activity must read the query and restaurant id under these same keys.
        bundle.putParcelable("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8",mRequestQuery);
        bundle.putString("944f7202-5536-40f4-9705-09b499053692",restaurantModel.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Callback to inform of the failure in getting the data to be shown
     *
     * @param requestError The {@link au.com.melvono.yumtable.yumtablesdk.internal.RequestError} object
     *                     with the details of the reason of failure
     */
    public void onRequestFailed(RequestError requestError) {
        // On failure, the list is hidden and the server's error message is shown in its place.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mTextViewWarning.setVisibility(View.VISIBLE);
        mTextViewWarning.setText(requestError.getErrorMessage());
    }

    public void registerDataRequestListener(RestaurantListRequestListener restaurantListRequestListener) {
        mRestaurantListRequestListener = restaurantListRequestListener;
    }

    @Override
    public void onRefresh() {
        // Without a listener, no request can start, so the spinner is stopped at once rather than
        // left running.
        if (mRestaurantListRequestListener != null) {
            mRestaurantListRequestListener.getRestaurantList(mRequestQuery);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Callback that should get called when a new query is to be requested for the data.
     *
     * @param restaurantRequestQuery The request query that needs to be used for request
     */
    @Override
    public void onDataQueryUpdated(RestaurantRequestQuery restaurantRequestQuery) {
        // The query is stored before the request, so later refreshes and item clicks reuse it.
        // With no listener, nothing loads and no spinner shows.
        mRequestQuery = restaurantRequestQuery;
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mTextViewWarning.setVisibility(View.GONE);
        if (mRestaurantListRequestListener != null) {
            mRestaurantListRequestListener.getRestaurantList(restaurantRequestQuery);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Get the currently used or active request query.
     *
     * @return The currently active request query.
     */
    public RestaurantRequestQuery getRequestQuery() {
        // Created lazily once, with the booking time and location fixed at creation. Later
        // location changes do not update it. Returns null if detached before any query exists.
        if (mRequestQuery == null && getActivity()!=null) {
            mRequestQuery = new RestaurantRequestQuery(getActivity());
            mRequestQuery.setDateAndTimeOfBooking(System.currentTimeMillis());
            mRequestQuery.setLocation(mLocation);
        }

        return mRequestQuery;
    }


    /**
     * Callback with a new list of {@link RestaurantModel} objects as per the data query.
     *
     * @param restaurantModels The list of {@link RestaurantModel} objects.
     */
    @Override
    public void onNewDataAvailable(List<RestaurantModel> restaurantModels) {
        // An empty result replaces the list with the no-restaurants warning. Results are applied
        // only while the fragment is attached.
        if (restaurantModels.size() == 0 && isAdded()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mTextViewWarning.setVisibility(View.VISIBLE);
            mTextViewWarning.setText(getString(R.string.no_restaurants_found));
            mSwipeRefreshLayout.setRefreshing(false);
        } else if(getActivity() != null && isAdded()) {
            RestaurantsListAdapter restaurantsListAdapter = new RestaurantsListAdapter(getActivity(), restaurantModels);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mTextViewWarning.setVisibility(View.GONE);
            mListViewRestaurants.setAdapter(restaurantsListAdapter);
            mSwipeRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onStop while the location is still awaited. Unregistering first
        // keeps the registration from onActivityCreated single.
        if (mLocationAwareEntity != null && mRequestQuery == null) {
            mLocationAwareEntity.unregisterLocationAvailableListener(mLocationAvailableListener);
            mLocationAwareEntity.registerLocationAvailableListener(mLocationAvailableListener);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onActivityCreated and onResume, so a location arriving
        // after stop does not start a request.
        if (mLocationAwareEntity != null) {
            mLocationAwareEntity.unregisterLocationAvailableListener(mLocationAvailableListener);
        }

        super.onStop();
    }
}
