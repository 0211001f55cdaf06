/*
 * Shows one restaurant's details. It requests a detail model and a similar-restaurant list for the
 * id and query in its arguments, then fills the header, map, carousels, payment icons, menus,
 * features, opening-time pager and similar list from the results. The request listeners and the
 * saved-state path both feed loadRestaurantDetails and loadSimilarItems, which keep the models in
 * fields for saving, booking and sharing. Tapping a similar restaurant rewrites the id argument
 * and reruns the requests in place. Book and time-slot taps open BookingWizardActivity, and menu
 * taps download a PDF and open it in a viewer.
 */
package au.com.melvono.yumtable.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.melvono.yumtable.BookingWizardActivity;
import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.DealsCarouselAdapter;
import au.com.melvono.yumtable.adapters.FeaturesAdapter;
import au.com.melvono.yumtable.adapters.HeroImagesCarouselViewAdapter;
import au.com.melvono.yumtable.adapters.SimilarRestaurantAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.library.RatingView;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AddressModel;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to handle restaurant details screen.
 */
public class RestaurantDetailsFragment extends Fragment implements DealsCarouselAdapter.TimeSlotClickListener {

    /**
     * Request code for the PDF viewer launch; onActivityResult matches it to delete the downloaded
     * menus.
     */
    private static final int MENU_REQUEST_CODE = 101;

    /**
     * Id of the detail request in flight, null before the first one. It is kept so a new load or
     * onDestroyView can cancel it before a stale callback lands.
     */
    private String mDetailsRequestId;

    /**
     * Id of the similar-restaurants request in flight, kept alongside mDetailsRequestId and
     * cancelled at the same points.
     */
    private String mSimilarRequestId;

    /**
     * These fields are filled by ButterKnife.inject in onCreateView and nulled by
     * ButterKnife.reset in onDestroyView, so they can only be used between those two calls.
     */
    @InjectView(R.id.textViewRestaurantName)
    TextView mTextViewRestaurantName;

    @InjectView(R.id.textViewSuburbTypeAndPriceCategory)
    TextView mTextViewSuburbTypeAndPriceCategory;

    @InjectView(R.id.textViewDetails)
    TextView mTextViewDetails;

    @InjectView(R.id.imageViewAmexCard)
    ImageView mImageViewAmexCard;

    @InjectView(R.id.imageViewVisaCard)
    ImageView mImageViewVisaCard;

    @InjectView(R.id.imageViewMasterCard)
    ImageView mImageViewMasterCard;

    @InjectView(R.id.textViewRestaurantAddress)
    TextView mTextViewRestaurantAddress;

    @InjectView(R.id.linearLayoutMenu)
    LinearLayout mLinearLayoutMenu;

    @InjectView(R.id.relativeLayoutMain)
    RelativeLayout mRelativeLayoutMain;

    @InjectView(R.id.scrollViewContainer)
    ScrollView mScrollViewContainer;

    @InjectView(R.id.textViewWarning)
    TextView mTextViewWarning;

    @InjectView(R.id.snappingCarouselViewDeals)
    SnappingHorizontalCarouselView mSnappingCarouselViewDeals;

    @InjectView(R.id.linearLayoutSimilar)
    LinearLayout mLinearLayoutSimilar;

    @InjectView(R.id.linearLayoutProgress)
    LinearLayout mLinearLayoutProgress;

    @InjectView(R.id.linearLayoutFeatures)
    LinearLayout mLinearLayoutFeatures;

    @InjectView(R.id.openingTimeViewPager)
    ViewPager mOpeningTimeViewPager;

    @InjectView(R.id.ratingView)
    RatingView mRatingView;

    @InjectView(R.id.snappingCarouselViewHeroImages)
    SnappingHorizontalCarouselView mCarouselViewImages;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.buttonBookNow)
    Button mButtonBookNow;

    /**
     * Last similar list shown; onSaveInstanceState stores it under "similar_models" and
     * onActivityCreated restores it.
     */
    private ArrayList<RestaurantModel> mRestaurantModels;

    /**
     * Detail model currently displayed, or null before the first load. bookNow, the share item and
     * onSaveInstanceState each skip their work while it is null.
     */
    private RestaurantDetailModel mDetailModel;

    /**
     * Handles the detail request. On success it scrolls to the top and renders the model; on
     * failure it hides the content and shows the error text in its place.
     */
    private RequestResultListener<RestaurantDetailModel> mDetailRequestResultListener = new RequestResultListener<RestaurantDetailModel>() {

        @Override
        public void onSuccess(String requestId, RestaurantDetailModel model) {
            // Scrolling first matters when a similar restaurant was tapped further down the page,
            // so the newly loaded details start at the top.
            RestaurantDetailsFragment.this.mScrollViewContainer.scrollTo(0, 0);
            loadRestaurantDetails(model);
        }

        @Override
        public void onFailed(RequestError error) {
            mTextViewWarning.setVisibility(View.VISIBLE);
            mScrollViewContainer.setVisibility(View.GONE);
            mTextViewWarning.setText(error.getErrorMessage());
            // Swipe-to-refresh is both stopped and disabled, so the spinner started by
            // makeRestaurantDetailRequest ends and the error screen cannot be pulled again.
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    private RequestResultListener<List<RestaurantModel>> mSimilarRestaurantRequestResultListener = new RequestResultListener<List<RestaurantModel>>() {

        @Override
        public void onSuccess(String requestId, List<RestaurantModel> models) {
            // The activity and isAdded checks keep the list from being rendered once the fragment
            // is no longer attached to its activity.
            if (RestaurantDetailsFragment.this.getActivity() != null && RestaurantDetailsFragment.this.isAdded()) {
                RestaurantDetailsFragment.this.mScrollViewContainer.scrollTo(0, 0);
                loadSimilarItems(models);
            }
        }

        @Override
        public void onFailed(RequestError error) {
            // A failed similar request only hides that section; the details already shown stay.
            mLinearLayoutSimilar.setVisibility(View.GONE);
        }
    };

    /**
     * Receives the result of a menu PDF download. View changes are posted with runOnUiThread
     * rather than made directly.
     */
    private RestaurantDetailModel.MenuDownloadListener mMenuDownloadListener = new RestaurantDetailModel.MenuDownloadListener() {

        @Override
        public void onMenuDownloadSuccess(Uri filePath) {
            if (RestaurantDetailsFragment.this.getActivity() != null && RestaurantDetailsFragment.this.isAdded()) {
                RestaurantDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutProgress.setVisibility(View.GONE);
                    }
                });
                try {
                    // ACTION_VIEW with the PDF MIME type lets an installed PDF viewer open the
                    // file. Starting it for a result lets onActivityResult clear the cached files
                    // afterwards.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(filePath, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RestaurantDetailsFragment.this.startActivityForResult(intent, MENU_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    RestaurantDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningDialogForPDFReaderNotFound();
                        }
                    });
                }
            }
        }

        @Override
        public void onMenuDownloadFailed() {
            if (RestaurantDetailsFragment.this.getActivity() != null && RestaurantDetailsFragment.this.isAdded()) {
                RestaurantDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutProgress.setVisibility(View.GONE);
                        final MaterialDialog.Builder builder = new MaterialDialog.Builder(RestaurantDetailsFragment.this.getActivity());
                        builder.content(getString(R.string.receipt_download_error_msg)).negativeText(getString(R.string.ok)).show();
                    }
                });
            }
        }
    };

    /**
     * Stores the restaurant id and the search query as arguments, which is where the fragment
     * reads both from. The id argument can later be overwritten when a similar restaurant is
     * chosen.
     */
    public static RestaurantDetailsFragment newInstance(String id,
                                                        RestaurantRequestQuery restaurantRequestQuery) {
        RestaurantDetailsFragment restaurantDetailsFragment = new RestaurantDetailsFragment();
        Bundle args = new Bundle();
        args.putString("restaurant_id", id);
        args.putParcelable("query", restaurantRequestQuery);
        restaurantDetailsFragment.setArguments(args);
        return restaurantDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.restaurant_detail_fragment_view, container, false);
        ButterKnife.inject(this, view);
        // The main layout stays hidden until loadRestaurantDetails makes it visible, so an
        // unfilled screen is not shown.
        mRelativeLayoutMain.setVisibility(View.GONE);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_text_color));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onCreateOptionsMenu to be called and the share item to appear.
        setHasOptionsMenu(true);

        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.restaurant_detail_screen_name));
        // An empty image adapter gives the carousel an adapter before any details arrive;
        // loadRestaurantDetails replaces it.
        HeroImagesCarouselViewAdapter adapter = new HeroImagesCarouselViewAdapter(getActivity(), new ArrayList<String>());
        mCarouselViewImages.setAdapter(adapter);

        // Enabled so the spinner can show during the first load; loadRestaurantDetails and the
        // failure path disable it again.
        mSwipeRefreshLayout.setEnabled(true);

        // On recreation the saved models are reused. If state was saved before the first load
        // finished, no detail model is present and the details are requested again.
        if (savedInstanceState != null) {
            RestaurantDetailModel restaurantDetailModel = savedInstanceState.getParcelable("details");

            if (restaurantDetailModel != null) {
                loadRestaurantDetails(restaurantDetailModel);
            } else {
                makeRestaurantDetailRequest();
            }

            // Restored separately from the details. If details were saved but no similar list, no
            // similar request is made on this path.
            List<RestaurantModel> restaurantModels = savedInstanceState.getParcelableArrayList("similar_models");
            if (restaurantModels != null) {
                loadSimilarItems(restaurantModels);
            }

        } else {
            makeRestaurantDetailRequest();
        }
    }

    /**
     * Does nothing until mDetailModel is set, so taps before the details load are ignored.
     */
    @OnClick(R.id.buttonBookNow)
    public void bookNow() {

        if (mDetailModel != null) {
            final RestaurantRequestQuery restaurantRequestQuery = getArguments().getParcelable("query");

            // Deals are counted for the query's date and meal time. With none, a dialog says the
            // restaurant is unavailable, and its button finishes the activity.
            boolean isDealAvailable = mDetailModel.getUniqueDealsForTime(restaurantRequestQuery.getDateOfBooking(),
                    restaurantRequestQuery.getMealTime()).size() > 0;

            if (!isDealAvailable) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getString(R.string.restaurant_unavailable)).content(getString(R.string.restaurant_unavailable_desc))
                        .negativeText(getString(R.string.ok)).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        RestaurantDetailsFragment.this.getActivity().finish();
                    }
                }).show();
            } else {
                // Builds the same extras as onTimeSlotClick, but with time index 0.
                Intent intent = new Intent(getActivity(), BookingWizardActivity.class);
                intent.putExtra("0fefc3b2-3e09-411c-953f-04661ee9f603", restaurantRequestQuery);
                intent.putExtra("time_index", 0);
                intent.putExtra("076180c1-bde6-4734-918f-d7112690273a",
                        mDetailModel);
                // getSelectedDeal reads the deals carousel adapter. loadRestaurantDetails sets
                // that adapter only when the same date and meal time yield deals, which the
                // isDealAvailable check above also requires.
                AvailabilityModel availabilityModel = getSelectedDeal();
                intent.putExtra("0fb372cd-ebd9-475e-bfe1-318d1127a23c", availabilityModel.getDiscountText());
                intent.putExtra("f3c6cd62-92fc-468f-9e6d-3298c623fbc3", availabilityModel.getNotes());
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the deal under the carousel's centre. The carousel's adapter must be a
     * DealsCarouselAdapter for the cast to succeed.
     */
    public AvailabilityModel getSelectedDeal() {
        DealsCarouselAdapter adapter = (DealsCarouselAdapter) mSnappingCarouselViewDeals.getAdapter();
        return adapter.getItem(mSnappingCarouselViewDeals.getCenteredChildIndex());
    }

    /**
     * Starts both requests for the id currently in the arguments. Posting setRefreshing defers it
     * until the view has been laid out. Any earlier request of each kind is cancelled first, so an
     * older response cannot overwrite the display of a newer restaurant.
     */
    private void makeRestaurantDetailRequest() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // Content is hidden while loading; success shows it again, and failure shows the warning
        // instead.
        mScrollViewContainer.setVisibility(View.GONE);

        String id = getArguments().getString("restaurant_id");

        if (this.mDetailsRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(this.mDetailsRequestId);
        }

        RestaurantRequestQuery restaurantRequestQuery = getArguments().getParcelable("query");

        this.mDetailsRequestId = RestaurantModel.getRestaurantDetailModel(YumtableClient.getInstance(getActivity()), id,
                restaurantRequestQuery, this.mDetailRequestResultListener);

        RestaurantRequestQuery similarRestaurantRequestQuery = getArguments().getParcelable("query");

        if (this.mSimilarRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(this.mSimilarRequestId);
        }

        this.mSimilarRequestId = RestaurantModel.getSimilarRestaurants(YumtableClient.getInstance(getActivity()), id,
                similarRestaurantRequestQuery, this.mSimilarRestaurantRequestResultListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedMenuItemId = item.getItemId();

        // Only the share item is handled, and nothing is shared before the details load. true is
        // returned for every item, marking each as consumed.
        if (selectedMenuItemId == R.id.menu_item_share) {
            if (this.mDetailModel != null) {
                // The text is the share string resource, a blank line, then the restaurant's URL.
                String shareText = String.format(Locale.ENGLISH, "%s\n\n%s", getString(R.string.restaurant_share_text),
                        this.mDetailModel.getRestaurantUrl());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_intent_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources()
                        .getText(R.string.share_using)));
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only loaded models are saved, so a recreation before a load finishes falls back to a
        // fresh request in onActivityCreated.
        if (mDetailModel != null) {
            outState.putParcelable("details", mDetailModel);
        }

        if (mRestaurantModels != null) {
            outState.putParcelableArrayList("similar_models", mRestaurantModels);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Initialises map
     *
     * @param restaurantModel This field is used to get latitude and longitude of restaurant
     */
    private void initLiteMap(RestaurantDetailModel restaurantModel) {
        if (restaurantModel != null) {
            final SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            final GoogleMap map = supportMapFragment.getMap();

            final LatLng latlng = new LatLng(restaurantModel.getAddressModel().getLatitude(),
                    restaurantModel.getAddressModel().getLongitude());
            final MarkerOptions markerOptions = new MarkerOptions().position(latlng);
            // Cleared first so a restaurant loaded from the similar list replaces the last marker.
            map.clear();
            map.addMarker(markerOptions);

            // The camera centres on the restaurant at zoom 14, rotated to bearing 90 and tilted 30
            // degrees, and animates there from its current position.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(14).bearing(90).tilt(
                    30).build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }

    /**
     * Renders a detail model into every section. The model is stored and the spinner stopped
     * before the attached check, so the model is kept for saving even when the views are not
     * filled.
     */
    private void loadRestaurantDetails(RestaurantDetailModel model) {

        mDetailModel = model;

        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (RestaurantDetailsFragment.this.getActivity() != null && RestaurantDetailsFragment.this.isAdded()) {
            mRelativeLayoutMain.setVisibility(View.VISIBLE);

            initLiteMap(model);

            HeroImagesCarouselViewAdapter adapter = new HeroImagesCarouselViewAdapter(getActivity(),
                    model.getImageUrls());
            mCarouselViewImages.setAdapter(adapter);

            // The description arrives as HTML; it is converted to plain text and trimmed of
            // surrounding whitespace.
            String restaurantDescription = Html.fromHtml(model.getDescription()).toString().trim();
            mTextViewDetails.setText(restaurantDescription);
            mTextViewRestaurantName.setText(model.getName());

            AddressModel addressModel = model.getAddressModel();
            // For example, suburb "Newtown", postcode "2042", first tag "Thai" and symbol "$$"
            // give "Newtown 2042 | Thai | $$". The model must have at least one tag.
            final String suburbTypeAndPriceCategory = String.format(Locale.ENGLISH, "%s %s | %s | %s", addressModel.getSuburbModel().getSuburbName(),
                    addressModel.getSuburbModel().getPostcode(), model.getTags().get(0), model.getAverageMealCostSymbol());

            mTextViewSuburbTypeAndPriceCategory.setText(suburbTypeAndPriceCategory);

            displayPaymentOptions(model);
            // The menu section is shown only when the model has menu entries, and is hidden
            // otherwise so no empty heading appears.
            if (model.getMenusContentValues().size() > 0) {
                displayRestaurantMenus(model);
                mLinearLayoutMenu.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutMenu.setVisibility(View.GONE);
            }

            String address = addressModel.getNumber() + addressModel.getStreet() + " " + addressModel.getSuburbModel().getSuburbName() + " " +
                    addressModel.getSuburbModel().getPostcode();
            mTextViewRestaurantAddress.setText(address);

            // Features follow the same rule: shown only when the list is non-empty.
            if (model.getFeatures().size() > 0) {
                displayFeatures(model);
                mLinearLayoutFeatures.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutFeatures.setVisibility(View.GONE);
            }
            mButtonBookNow.setVisibility(View.VISIBLE);

            // The query's date and meal time pick the deals. With deals the button reads book now;
            // without them it reads view availability.
            RestaurantRequestQuery query = getArguments().getParcelable("query");

            List<AvailabilityModel> items = model.getUniqueDealsForTime(query.getDateOfBooking(),
                    query.getMealTime());

            if (items.size() > 0) {
                DealsCarouselAdapter dealAdapter = new DealsCarouselAdapter(getActivity(), model, items, this);
                mSnappingCarouselViewDeals.setVisibility(View.VISIBLE);
                mSnappingCarouselViewDeals.setAdapter(dealAdapter);
                mButtonBookNow.setText(getString(R.string.book_now));
            } else {
                mSnappingCarouselViewDeals.setVisibility(View.GONE);
                mButtonBookNow.setText(getString(R.string.view_availability));
            }

            // The pager is built on the child fragment manager because its pages are nested inside
            // this fragment.
            mOpeningTimeViewPager.setAdapter(new OpenTimingsViewPagerFragmentAdapter(getChildFragmentManager(), model));

            if (query.getMealTime().equals(RestaurantModel.BookingTime.Dinner)) {
                mOpeningTimeViewPager.setCurrentItem(mOpeningTimeViewPager.getChildCount());
            } else {
                mOpeningTimeViewPager.setCurrentItem(mOpeningTimeViewPager.getChildCount() - 1);
            }

            // The warning is hidden and the content shown last, once every section is filled.
            mTextViewWarning.setVisibility(View.GONE);
            mScrollViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public RestaurantDetailModel getRestaurantDetailModel() {
        return mDetailModel;
    }

    /**
     * Rebuilds the similar section from scratch: a heading, then one row per restaurant from
     * SimilarRestaurantAdapter. Each row click replaces the id argument and calls
     * makeRestaurantDetailRequest, reloading this fragment in place rather than opening a new
     * screen.
     */
    private void loadSimilarItems(final List<RestaurantModel> models) {
        mRestaurantModels = (ArrayList<RestaurantModel>) models;

        if (models.size() > 0) {
            // Clearing first stops rows from piling up when the list is loaded again after a
            // similar restaurant is tapped.
            mLinearLayoutSimilar.removeAllViews();
            final TextView textView = (TextView) View.inflate(getActivity(), R.layout.detail_heading_view, null);
            textView.setText(getString(R.string.similar_restaurants));
            mLinearLayoutSimilar.addView(textView);

            mLinearLayoutSimilar.setVisibility(View.VISIBLE);

            final SimilarRestaurantAdapter similarRestaurantAdapter = new SimilarRestaurantAdapter(getActivity(), (ArrayList<RestaurantModel>) models);

            for (int i = 0; i < models.size(); i++) {
                View restaurantView = similarRestaurantAdapter.getView(i, null, mLinearLayoutSimilar);
                // Copied into a final local so each listener captures its own position.
                final int index = i;
                restaurantView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = models.get(index).getId();
                        RestaurantDetailsFragment.this.getArguments().putString("restaurant_id", id);
                        makeRestaurantDetailRequest();
                    }
                });
                mLinearLayoutSimilar.addView(restaurantView);
            }
        } else {
            mLinearLayoutSimilar.setVisibility(View.GONE);
        }
    }

    /**
     * Each card icon is INVISIBLE rather than GONE when unsupported, so the other icons keep their
     * positions.
     */
    private void displayPaymentOptions(RestaurantDetailModel model) {
        mImageViewAmexCard.setVisibility(model.supportPaymentMethod(getString(R.string.amex)) ? View.VISIBLE : View.INVISIBLE);
        mImageViewMasterCard.setVisibility(model.supportPaymentMethod(getString(R.string.master_card)) ? View.VISIBLE : View.INVISIBLE);
        mImageViewVisaCard.setVisibility(model.supportPaymentMethod(getString(R.string.visa_card)) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The layout is cleared first because it is refilled on every load; rows come straight from
     * FeaturesAdapter.
     */
    private void displayFeatures(final RestaurantDetailModel model) {
        mLinearLayoutFeatures.removeAllViews();
        List<String> features = model.getFeatures();

        final FeaturesAdapter featuresAdapter = new FeaturesAdapter(getActivity(), features);
        for (int i = 0; i < featuresAdapter.getCount(); i++) {
            mLinearLayoutFeatures.addView(featuresAdapter.getView(i, null, null));
        }
    }

    /**
     * Adds a heading, then one row per menu entry. Each key is the label shown, and its value is
     * passed to downloadMenuPDF.
     */
    private void displayRestaurantMenus(final RestaurantDetailModel model) {
        mLinearLayoutMenu.removeAllViews();
        final TextView textView = (TextView) View.inflate(getActivity(), R.layout.detail_heading_view, null);
        textView.setText(getString(R.string.menu));
        mLinearLayoutMenu.addView(textView);

        final ContentValues contentValues = model.getMenusContentValues();

        for (final String key : contentValues.keySet()) {
            View mainView = LayoutInflater.from(getActivity()).inflate(R.layout.food_menu_view, mLinearLayoutMenu, false);

            TextView textViewWine = (TextView) mainView.findViewById(R.id.textViewDrinkMenu);
            textViewWine.setText(key);
            textViewWine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress overlay stays up until the download listener hides it, on
                    // success or on failure.
                    mLinearLayoutProgress.setVisibility(View.VISIBLE);
                    RestaurantDetailModel.downloadMenuPDF(contentValues.getAsString(key), RestaurantDetailsFragment.this.getActivity(), RestaurantDetailsFragment
                            .this.mMenuDownloadListener);
                }
            });

            mLinearLayoutMenu.addView(mainView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MENU_REQUEST_CODE) {
            // The path is the external cache directory with the menu subdirectory string appended.
            // Every file in it is deleted once the viewer returns, whatever the result code.
            final File cacheDir = new File(getActivity().getExternalCacheDir() + getString(R.string.pdf_menu_directory));
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                for (final File file : cacheDir.listFiles()) {
                    file.delete();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive button opens a store search for a PDF reader, first through the market scheme
     * and, if no app handles that, through the web store.
     */
    private void showWarningDialogForPDFReaderNotFound() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.pdf_reader_warning_title));
        builder.content(getString(R.string.pdf_reader_warning_msg));
        builder.positiveText(getString(R.string.ok));
        builder.negativeText(getString(R.string.cancel));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pdf reader")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/search?q=pdf reader")));
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled so no callback touches the views cleared below. A screen
        // that only stops keeps them, so details still loading appear when the user returns.
        if (this.mDetailsRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(this.mDetailsRequestId);
        }

        if (this.mSimilarRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(this.mSimilarRequestId);
        }
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Called by DealsCarouselAdapter with the tapped slot. The slot index goes to the wizard as
     * time_index, while the deal comes from the carousel's centred item.
     */
    @Override
    public void onTimeSlotClick(int timeSlotIndex) {
        RestaurantRequestQuery restaurantRequestQuery = getArguments().getParcelable("query");
        Intent intent = new Intent(getActivity(), BookingWizardActivity.class);
        intent.putExtra("0fefc3b2-3e09-411c-953f-04661ee9f603", restaurantRequestQuery);
        intent.putExtra("time_index", timeSlotIndex);
        intent.putExtra("076180c1-bde6-4734-918f-d7112690273a",
                mDetailModel);

        DealsCarouselAdapter adapter = (DealsCarouselAdapter) mSnappingCarouselViewDeals.getAdapter();
        AvailabilityModel availabilityModel = adapter.getItem(mSnappingCarouselViewDeals.getCenteredChildIndex());

        intent.putExtra("0fb372cd-ebd9-475e-bfe1-318d1127a23c", availabilityModel.getDiscountText());
        intent.putExtra("f3c6cd62-92fc-468f-9e6d-3298c623fbc3", availabilityModel.getNotes());
        startActivity(intent);
    }

    /**
     * Pager adapter for opening times. FragmentStatePagerAdapter keeps only the saved state of
     * pages that are off screen, not the fragments themselves.
     */
    private static class OpenTimingsViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
        private int mNumberOfPages;

        private List<String> mPageTitleList;

        private RestaurantDetailModel mDetailModel;

        public OpenTimingsViewPagerFragmentAdapter(FragmentManager fm, RestaurantDetailModel detailModel) {
            super(fm);
            // The page count comes from getMaxNumberOfTimeType while titles come from the unique
            // time types, so getItem and getPageTitle need the set to have at least that many
            // entries.
            mNumberOfPages = detailModel.getMaxNumberOfTimeType();
            mPageTitleList = new ArrayList<>();
            // Copied into a list so pages can be looked up by index; the order follows the set's
            // iteration order.
            mPageTitleList.addAll(detailModel.getUniqueTimeTypesSet());
            mDetailModel = detailModel;
        }

        @Override
        public Fragment getItem(int i) {
            return OpeningTimeFragment.newInstance(mDetailModel, mPageTitleList.get(i));
        }

        @Override
        public int getCount() {
            return mNumberOfPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);
        }

    }
}
