/*
 * Shows restaurants as markers on the map page of the restaurants pager. It fetches nothing
 * itself: onDataQueryUpdated passes the query to the registered listener, which later calls
 * onNewDataAvailable or onRequestFailed. Each marker's title is its index in the latest list, so a
 * click on an info window can look up the restaurant and open its detail screen with the current
 * query. A swipe-refresh layout wraps the map only to show a loading spinner, since pulling to
 * refresh is disabled.
 */
package au.com.melvono.yumtable.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.RestaurantDetailActivity;
import au.com.melvono.yumtable.adapters.RestaurantsMapInfoWindowAdapter;
import au.com.melvono.yumtable.library.RestaurantListRequestListener;
import au.com.melvono.yumtable.library.SearchableInterface;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsMapFragment extends SupportMapFragment implements SearchableInterface {

    /**
     * Latest results; marker titles are indexes into this list, so it has to match the markers on
     * the map.
     */
    private ArrayList<RestaurantModel> mModels;
    private GoogleMap mMap;
    private RestaurantListRequestListener mRestaurantListRequestListener;

    /**
     * Query passed to the detail screen; set by the parent through setRequestQuery or by
     * onDataQueryUpdated.
     */
    private RestaurantRequestQuery mRequestQuery;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.relativeLayoutMain)
    RelativeLayout mRelativeLayoutMain;

    public static RestaurantsMapFragment newInstance() {
        Bundle bundle = new Bundle();
        RestaurantsMapFragment restaurantsMapFragment = new RestaurantsMapFragment();
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    public RestaurantsMapFragment() {
        // Do-Nothing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map view built by the superclass is added into this fragment's own layout, so the
        // view returned is the wrapper, not the bare map.
        View mapFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.restaurants_map_view, container, false);
        ButterKnife.inject(this, view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mapFragmentView.setLayoutParams(layoutParams);
        mRelativeLayoutMain.addView(mapFragmentView);

        // Disabling the layout stops pull-to-refresh, while setRefreshing can still show the
        // spinner.
        mSwipeRefreshLayout.setEnabled(false);

        // Posted so it runs on the layout's message queue; the spinner shows from the start until
        // onNewDataAvailable or onRequestFailed turns it off.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The camera starts at the client's default location at zoom level 12 before any results
        // arrive.
        mMap = getMap();
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        Location location = YumtableClient.getInstance(getActivity()).getDefaultLocation();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 12));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume; a marker titled "3" selects mModels.get(3),
        // whose id and the current query go to the detail screen.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                RestaurantModel restaurantModel = mModels.get(Integer.valueOf(marker.getTitle()));
                Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8", mRequestQuery);
                bundle.putString("944f7202-5536-40f4-9705-09b499053692", restaurantModel.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void onRequestFailed() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void zoomMapToIncludeAllMarkers(List<RestaurantModel> models) {
        // An empty list leaves the camera where it is; otherwise the bounds cover every restaurant
        // with 14 pixels of padding.
        if (!models.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (RestaurantModel model : models) {
                builder.include(new LatLng(model.getAddressModel().getLatitude(),
                        model.getAddressModel().getLongitude()));
            }
            final LatLngBounds latlngBounds = builder.build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, 14));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void registerDataRequestListener(RestaurantListRequestListener requestListener) {
        mRestaurantListRequestListener = requestListener;
    }

    @Override
    public void onDataQueryUpdated(RestaurantRequestQuery queryModel) {
        mRequestQuery = queryModel;
        if (mRestaurantListRequestListener != null) {
            mRestaurantListRequestListener.getRestaurantList(mRequestQuery);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    public void setRequestQuery(RestaurantRequestQuery query) {
        mRequestQuery = query;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mRestaurantListRequestListener != null && mRestaurantListRequestListener.isLoading()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onNewDataAvailable(List<RestaurantModel> models) {
        // The list is kept so info-window clicks can find a restaurant by marker index.
        mModels = (ArrayList<RestaurantModel>) models;
        // Old markers are removed first so every title on the map indexes into the new list.
        mMap.clear();
        for (int i = 0; i < models.size(); i++) {
            RestaurantModel model = models.get(i);
            LatLng latLng = new LatLng(model.getAddressModel().getLatitude(),
                    model.getAddressModel().getLongitude());
            RestaurantsMapInfoWindowAdapter infoWindowAdapter =
                    new RestaurantsMapInfoWindowAdapter(getActivity(), models);
            mMap.setInfoWindowAdapter(infoWindowAdapter);
            // The title holds the index i, so the third restaurant gets "2", which
            // onInfoWindowClick parses back.
            mMap.addMarker(
                    new MarkerOptions().position(latLng)
                            .title(String.valueOf(i))
                            .icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
            );
        }
        // The spinner stops before the camera animates to fit the new markers.
        mSwipeRefreshLayout.setRefreshing(false);
        zoomMapToIncludeAllMarkers(models);
    }
}
