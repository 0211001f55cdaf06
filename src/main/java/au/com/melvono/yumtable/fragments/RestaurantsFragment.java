/*
 * Hosts a two-page pager with a restaurant list and a map, and fetches the restaurant data for
 * both pages. The pages call back through RestaurantListRequestListener: getRestaurantList stores
 * or builds a query and starts a request through the client, and the shared result listener sends
 * the results or the error to both pages while collecting each cuisine it sees. The filter and
 * search screens are opened from the options menu with the current query and return a new one,
 * which refreshData hands to the visible page; that page then calls back into getRestaurantList.
 * isLoading marks an outstanding request, so onResume can make again a request that onStop
 * cancelled.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.RestaurantFilterActivity;
import au.com.melvono.yumtable.SearchActivity;
import au.com.melvono.yumtable.library.LocationAwareEntity;
import au.com.melvono.yumtable.library.RestaurantListRequestListener;
import au.com.melvono.yumtable.library.ViewPager;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RestaurantsFragment extends Fragment implements RestaurantListRequestListener {
    /**
     * Page positions in the pager; switchFragments and refreshData compare getCurrentItem against
     * these.
     */
    private static final int LIST_FRAGMENT_INDEX = 0;
    private static final int MAP_FRAGMENT_INDEX = 1;

    /**
     * Request codes that onActivityResult uses to recognise results coming back from the filter
     * and search screens.
     */
    private static final int FILTER_REQUEST_CODE = 102;
    private static final int SEARCH_REQUEST_CODE = 104;

    @InjectView(R.id.viewPager)
    ViewPager mViewPager;
    @InjectView(R.id.imageButtonFragmentSwitchFab)
    ImageButton mImageButtonFragmentSwitchFab;

    /**
     * Id the client returns for the latest restaurants request; it is kept so that request can be
     * cancelled before a new one starts or in onStop.
     */
    private String mRestaurantsRequestId;
    private YumtableClient mYumtableClient;

    private LocationAwareEntity mLocationAwareEntity;

    private RestaurantListFragment mListFragment;
    private RestaurantsMapFragment mMapFragment;

    /**
     * Each cuisine seen in successful results since onActivityCreated, handed to the filter
     * screen; as a set, a cuisine shared by several restaurants is stored once.
     */
    private HashSet<String> mLocationSpecificCuisines;

    private RestaurantRequestQuery mRequestQuery;

    /**
     * True from the moment a request starts until either callback fires; the map page reads it
     * through isLoading() to decide whether to show its spinner.
     */
    private boolean isLoading;

    /**
     * One listener serves every request, and both callbacks reach both pages whichever page asked,
     * so list and map get the same data; it needs getItem to have created both pages first.
     */
    private RequestResultListener<List<RestaurantModel>> mRequestResultListener =
            new RequestResultListener<List<RestaurantModel>>() {
                @Override
                public void onSuccess(String requestId, List<RestaurantModel> restaurantModels) {
                    isLoading = false;
                    for (RestaurantModel restaurantModel : restaurantModels) {
                        mLocationSpecificCuisines.addAll(restaurantModel.getCuisines());
                    }
                    mListFragment.onNewDataAvailable(restaurantModels);
                    mMapFragment.onNewDataAvailable(restaurantModels);
                }

                @Override
                public void onFailed(RequestError requestError) {
                    isLoading = false;
                    mListFragment.onRequestFailed(requestError);
                    mMapFragment.onRequestFailed();
                }
            };

    /**
     * The location is set on the instance rather than passed in arguments; it reaches the list
     * page when the adapter creates that page.
     */
    public static RestaurantsFragment newInstance(LocationAwareEntity location) {
        RestaurantsFragment restaurantsFragment = new RestaurantsFragment();
        restaurantsFragment.setLocationAwareEntity(location);
        return restaurantsFragment;
    }

    public void setLocationAwareEntity(LocationAwareEntity location) {
        mLocationAwareEntity = location;
    }

    public RestaurantsFragment() {
        // Do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurants_main_view, container, false);
        // Fills mViewPager and mImageButtonFragmentSwitchFab and wires the button's click to
        // switchFragments.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        RestaurantsPagerAdapter restaurantsPagerAdapter =
                new RestaurantsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(restaurantsPagerAdapter);
        mViewPager.setPageable(false);

        // The cuisine set starts empty each time the activity is created.
        mLocationSpecificCuisines = new HashSet<>();

        ((ActionBarActivity)getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.restaurants));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume; makeRestaurantsRequestForSearchCriteria and getRestaurantList
        // both call through this client.
        mYumtableClient = YumtableClient.getInstance(getActivity());
        // A request that onStop cancelled is made again.
        if (isLoading) {
            makeRestaurantsRequestForSearchCriteria(mRequestQuery);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the current query unchanged. Both screens return the query
        // under the same extra key, so one branch serves both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILTER_REQUEST_CODE:
                case SEARCH_REQUEST_CODE:
                    mRequestQuery = data.getParcelableExtra(
                            getString(R.string.restaurant_request_model));
                    refreshData(mRequestQuery);
                    break;
                default:
                    // Do-Nothing.
                    break;
            }
        }
    }

    /**
     * Only the visible page is told about the new query; it calls back into getRestaurantList,
     * whose results then reach both pages. If the pager is null the map page is told.
     */
    public void refreshData(RestaurantRequestQuery query) {
        if (mViewPager != null && mViewPager.getCurrentItem() == LIST_FRAGMENT_INDEX) {
            mListFragment.onDataQueryUpdated(query);
        } else {
            mMapFragment.onDataQueryUpdated(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_item_filter:
                // The current query and a copy of the collected cuisines, as an ArrayList, go to
                // the filter screen under fixed extra keys.
                intent = new Intent(getActivity(),
                        RestaurantFilterActivity.class);
                intent.putExtra("8063d8f5-25ac-4737-9e63-d1b2e6b5a87e",
                        mRequestQuery);
                intent.putExtra("6c19438c-79aa-4f6a-9753-a3cb4586b9d8",
                        new ArrayList<>(mLocationSpecificCuisines));
                startActivityForResult(intent, FILTER_REQUEST_CODE);
                break;
            case R.id.menu_item_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("310cdb3d-b1a1-4452-b87a-754bc282cb95", mRequestQuery);
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
        }
        // Returns true for any item, including ones not handled by the switch.
        return true;
    }

    @OnClick(R.id.imageButtonFragmentSwitchFab)
    public void switchFragments() {
        // The button's icon shows the page it will switch to next: a list icon while the map is
        // shown, a marker icon while the list is shown.
        if (mViewPager.getCurrentItem() == LIST_FRAGMENT_INDEX) {
            mViewPager.setCurrentItem(MAP_FRAGMENT_INDEX);
            mImageButtonFragmentSwitchFab.setImageResource(R.drawable.ic_list_white_24dp);
        } else {
            mViewPager.setCurrentItem(LIST_FRAGMENT_INDEX);
            mImageButtonFragmentSwitchFab.setImageResource(R.drawable.ic_marker);
        }
    }

    /**
     * Keeps at most one request in flight from this fragment: the previous id is cancelled before
     * the new request starts and its id is stored. isLoading is set first, so the map page sees it
     * at once.
     */
    private void makeRestaurantsRequestForSearchCriteria(RestaurantRequestQuery requestQuery) {

        isLoading = true;
        if (mRestaurantsRequestId != null) {
            mYumtableClient.cancelRequests(mRestaurantsRequestId);
        }
        mRestaurantsRequestId = RestaurantModel
                .getRestaurants(mYumtableClient, requestQuery, mRequestResultListener);
    }

    @Override
    public void onStop() {
        // Cancelling here stops results from reaching the pages after the fragment stops. onResume
        // makes the request again.
        if (mRestaurantsRequestId != null) {
            mYumtableClient.cancelRequests(mRestaurantsRequestId);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void getRestaurantList(RestaurantRequestQuery query) {
        mRequestQuery = query;
        if (mRequestQuery == null) {
            mRequestQuery = new RestaurantRequestQuery(getActivity());
            mRequestQuery.setDateAndTimeOfBooking(System.currentTimeMillis());
            mRequestQuery.setLocation(mYumtableClient.getDefaultLocation());
        }
        mMapFragment.setRequestQuery(mRequestQuery);
        makeRestaurantsRequestForSearchCriteria(mRequestQuery);
    }

    /**
     * Builds the same default query as getRestaurantList, but only while an activity is attached;
     * with no activity and no query it returns null.
     */
    public RestaurantRequestQuery getRequestQuery() {
        if (mRequestQuery == null && getActivity() != null) {
            mRequestQuery = new RestaurantRequestQuery(getActivity());
            mRequestQuery.setDateAndTimeOfBooking(System.currentTimeMillis());
            mRequestQuery.setLocation(mYumtableClient.getDefaultLocation());

        }
        return mRequestQuery;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Creates the two pages on demand, stores them in mListFragment and mMapFragment and registers
     * this fragment as their data listener; any other position yields null.
     */
    public class RestaurantsPagerAdapter extends FragmentStatePagerAdapter {

        public RestaurantsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case LIST_FRAGMENT_INDEX:
                    mListFragment = RestaurantListFragment.newInstance(mLocationAwareEntity);
                    mListFragment.registerDataRequestListener(RestaurantsFragment.this);
                    return mListFragment;
                case MAP_FRAGMENT_INDEX:
                    mMapFragment = RestaurantsMapFragment.newInstance();
                    mMapFragment.registerDataRequestListener(RestaurantsFragment.this);
                    return mMapFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages: list and map.
            return 2;
        }
    }
}
