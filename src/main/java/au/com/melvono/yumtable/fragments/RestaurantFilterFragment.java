/*
 * Lets the user pick a cuisine, a sort option and a price range, starting from the query in its
 * arguments, and returns the edited query to the calling activity. onActivityCreated fills both
 * carousels from string resources, then restores either the saved selections or the query's own
 * values. Tapping the cuisine text opens a child CuisineSelectorFragment, whose choice comes back
 * through onCuisineSelected. mIsCuisinePanelUp and the done item are kept in step, so home closes
 * an open panel first and only otherwise cancels. Done copies the selections into the query
 * through getFilterIntent.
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
import android.widget.Button;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.adapters.FilterCarouselAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Fragment to select the filter options for the restaurant list.
 * The selected options are applied to the {@link RestaurantRequestQuery} and returned to the
 * calling activity.
 */
public class RestaurantFilterFragment extends Fragment implements CuisineSelectorFragment.OnCuisineSelectedListener {
    /**
     * Tag for the cuisine panel in the child fragment manager; adding, hiding and restoring the
     * panel all look it up by this same value.
     */
    private static final String CUISINE_SELECTOR_TAG = "8454280e-f6e1-4619-b9a0-3dfb6b9d01cd";

    @InjectView(R.id.textViewCuisine)
    TextView mTextViewCuisine;

    @InjectView(R.id.snappingCarouselSortOptions)
    SnappingHorizontalCarouselView mSnappingCarouselSortOptions;

    @InjectView(R.id.snappingCarouselPrice)
    SnappingHorizontalCarouselView mSnappingCarouselViewPrice;

    @InjectView(R.id.buttonReset)
    Button mButtonReset;

    /**
     * Set only in onCreateOptionsMenu; show and hide toggle it so that done is offered only while
     * no cuisine panel is up.
     */
    private MenuItem mDoneMenuItem;

    /**
     * Maps each displayed price label to the string the server expects; it is built in
     * onActivityCreated and read by getFilterIntent.
     */
    private HashMap<String,String> mPriceOption;

    /**
     * True while the cuisine panel is shown; home handling reads it, and so does
     * onCreateOptionsMenu, which may run after a restore has already set it.
     */
    private boolean mIsCuisinePanelUp = false;

    /**
     * Creates and returns instance of {@link RestaurantFilterFragment}
     *
     * @param restaurantRequestQueryModel The request query that is currently used.
     * @param cuisineList                 The list of cuisines available for user to select or selected.
     * @return A new instance of {@link RestaurantFilterFragment}
     */
    public static RestaurantFilterFragment newInstance(final RestaurantRequestQuery restaurantRequestQueryModel,
                                                       ArrayList<String> cuisineList) {
        final Bundle args = new Bundle();
        args.putParcelable("query", restaurantRequestQueryModel);
        // Sorts the caller's list in place, in natural String order, so the cuisine panel receives
        // it sorted.
        Collections.sort(cuisineList);
        args.putStringArrayList("cuisines", cuisineList);

        RestaurantFilterFragment restaurantFilterFragment = new RestaurantFilterFragment();
        restaurantFilterFragment.setArguments(args);

        return restaurantFilterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.filter_screen_fragment_view, container, false);

        // Only the views are bound here; adapters, listeners and selections are set in
        // onActivityCreated, which runs later.
        ButterKnife.inject(this, view);

        return view;
    }

    /**
     * Save/Record the current user selection.
     *
     * @param outState the object to which the data for current user selection is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the cuisine text and both centred indices; when this bundle comes back,
        // onActivityCreated uses it instead of the query's values.
        outState.putString("cuisine", mTextViewCuisine.getText().toString());
        outState.putInt("sort_option_index", mSnappingCarouselSortOptions
                .getCenteredChildIndex());
        outState.putInt("price_range_index", mSnappingCarouselViewPrice
                .getCenteredChildIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the done item is never created.
        setHasOptionsMenu(true);

        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.filter_screen));

        ArrayList<String> cuisineList = getArguments().getStringArrayList("cuisines");
        // A null or empty list falls back to the cuisine_list resource, which is written back into
        // the arguments so showCuisineSelectorFragment later reads the same list.
        if (cuisineList == null || cuisineList.size() == 0) {
            cuisineList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cuisine_list)));
            getArguments().putStringArrayList("cuisines", cuisineList);

        }

        final String[] sortOptionsArray = getResources().getStringArray(R.array.display_sort_options);

        FilterCarouselAdapter sortOptionAdapter = new FilterCarouselAdapter(getActivity(),
                sortOptionsArray);
        mSnappingCarouselSortOptions.setAdapter(sortOptionAdapter);

        mPriceOption = new HashMap<>();

        final String[] priceOptionDisplayArray = getResources().getStringArray(R.array.filter_price_option);
        final String[] priceOptionServerArray = getResources().getStringArray(R.array.server_required_price_option);

        // Map each displayed price option to the value the server expects
        for (int i = 0; i < priceOptionDisplayArray.length; i++) {
            // Labels and server values pair by position, so the server array needs at least as
            // many entries as the display array or this throws; a repeated label keeps the value
            // of its last position.
            mPriceOption.put(priceOptionDisplayArray[i], priceOptionServerArray[i]);
        }

        FilterCarouselAdapter priceOptionAdapter = new FilterCarouselAdapter(getActivity(),
                priceOptionDisplayArray);

        mSnappingCarouselViewPrice.setAdapter(priceOptionAdapter);

        mTextViewCuisine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCuisineSelectorFragment();
            }
        });

        RestaurantRequestQuery requestQuery = getArguments().getParcelable("query");

        // A saved bundle means the fragment is being recreated, so the user's unapplied edits take
        // priority over the query in the arguments.
        if (savedInstanceState != null) {
            mTextViewCuisine.setText(savedInstanceState.getString("cuisine"));
            mSnappingCarouselViewPrice.setCenteredChildIndex(savedInstanceState.getInt("price_range_index"));
            mSnappingCarouselSortOptions.setCenteredChildIndex(savedInstanceState.getInt("sort_option_index"));
            // A cuisine panel restored by the child fragment manager is still up and needs this
            // fragment as its listener again.
            CuisineSelectorFragment cuisineSelectorFragment =
                    (CuisineSelectorFragment) getChildFragmentManager().findFragmentByTag(CUISINE_SELECTOR_TAG);
            if (cuisineSelectorFragment != null) {
                cuisineSelectorFragment.registerOnCuisineSelectedListener(this);
                mIsCuisinePanelUp = true;
            }
        } else {
            // On first creation the query's cuisine tag and stored indices set the selection, so a
            // query built by getFilterIntent reopens with the same positions.
            mTextViewCuisine.setText(requestQuery.getCuisineTag());
            mSnappingCarouselSortOptions.setCenteredChildIndex(requestQuery.getSortOptionFilterIndex());

            mSnappingCarouselViewPrice.setCenteredChildIndex(requestQuery.getPriceOptionFilterIndex());
        }

        // Reset changes only the widgets; the query in the arguments is untouched until done
        // builds the result.
        mButtonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewCuisine.setText("");
                mSnappingCarouselViewPrice.setCenteredChildIndex(0);
                mSnappingCarouselSortOptions.setCenteredChildIndex(0);
            }
        });
    }

    /**
     * Returns null for a label not in the map, and that null is then set as the query's price
     * option.
     */
    private String getServerRequiredPriceOption(String price_key){
        return mPriceOption.get(price_key);
    }

    /**
     * Create and show {@link CuisineSelectorFragment}.
     */
    private void showCuisineSelectorFragment() {
        // Each call adds a new panel instance under the same tag, and this fragment is registered
        // as its listener before the transaction is committed.
        CuisineSelectorFragment cuisineSelectorFragment =
                CuisineSelectorFragment.newInstance(
                        getArguments().getStringArrayList("cuisines"));
        cuisineSelectorFragment.registerOnCuisineSelectedListener(this);

        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_up, android.R.anim.slide_in_left)
                .add(R.id.parentPanel, cuisineSelectorFragment, CUISINE_SELECTOR_TAG)
                .commit();

        // Done stays hidden until a cuisine is chosen or home closes the panel.
        mDoneMenuItem.setVisible(false);
        mIsCuisinePanelUp = true;
    }

    /**
     * Hide or Destroy the shown {@link CuisineSelectorFragment}.
     */
    private void hideCuisineSelectorFragment() {
        CuisineSelectorFragment cuisineSelectorFragment =
                (CuisineSelectorFragment) getChildFragmentManager().findFragmentByTag(CUISINE_SELECTOR_TAG);
        // Only a panel that is currently visible is removed, but the flag and done item are reset
        // either way, so the next home press cancels the screen.
        if (cuisineSelectorFragment != null && cuisineSelectorFragment.isVisible()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_down, R.anim.fragment_slide_down)
                    .remove(cuisineSelectorFragment)
                    .commit();
        }

        mDoneMenuItem.setVisible(true);
        mIsCuisinePanelUp = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done_menu, menu);
        mDoneMenuItem = menu.findItem(R.id.menu_item_done);
        // Keeps done hidden when the menu is rebuilt while a restored panel is still up.
        mDoneMenuItem.setVisible(!mIsCuisinePanelUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes an open cuisine panel first; with no panel up, it finishes the
                // activity with RESULT_CANCELED and no result intent.
                if (mIsCuisinePanelUp) {
                    hideCuisineSelectorFragment();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                break;

            case R.id.menu_item_done:
                getActivity().setResult(Activity.RESULT_OK, getFilterIntent());
                getActivity().finish();
                break;
        }

        // Both handled items still pass on to the superclass, whose return value is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Create an intent with the user selected filter option to be sent.
     *
     * @return An intent to be sent with results
     */
    private Intent getFilterIntent() {
        // Edits the query read from the arguments and returns it as the result; any setting not
        // touched here keeps the value it arrived with.
        RestaurantRequestQuery requestQuery = getArguments().getParcelable("query");

        String sortOptionString = (String) mSnappingCarouselSortOptions.getAdapter().getItem(mSnappingCarouselSortOptions
                .getCenteredChildIndex());
        // The displayed sort string must exactly match an enum constant name, because valueOf
        // throws IllegalArgumentException for any other text.
        RestaurantRequestQuery.SearchSortOption searchSortOption =
                RestaurantRequestQuery.SearchSortOption.valueOf(sortOptionString);

        requestQuery.setSortOption(searchSortOption);

        requestQuery.setSortOptionFilterIndex(mSnappingCarouselSortOptions.getCenteredChildIndex());

        String priceOptionString = (String) mSnappingCarouselViewPrice.getAdapter().getItem(mSnappingCarouselViewPrice
                .getCenteredChildIndex());
        // Example: with the price carousel centred on index 2, the label at display position 2 is
        // mapped to the server string at position 2; the index is stored as well so it can be
        // restored.
        requestQuery.setPriceOption(getServerRequiredPriceOption(priceOptionString));

        requestQuery.setPriceOptionFilterIndex(mSnappingCarouselViewPrice.getCenteredChildIndex());

        // An empty text, as left by reset, is stored as an empty cuisine tag.
        requestQuery.setCuisineTag(mTextViewCuisine.getText().toString());

        Intent intent = new Intent();
        // The extra's key comes from a string resource, so the receiving activity must read it
        // with the same resource.
        intent.putExtra(getString(R.string.restaurant_request_model), requestQuery);

        return intent;
    }

    /**
     * Callback for cuisine selection.
     *
     * @param cuisine Cuisine selected by user.
     */
    @Override
    public void onCuisineSelected(String cuisine) {
        // Closes the panel before showing the choice, which also makes done visible again.
        hideCuisineSelectorFragment();
        mTextViewCuisine.setText(cuisine);
    }
}
