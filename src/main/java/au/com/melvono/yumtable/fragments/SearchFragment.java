/*
 * Shows search suggestions as the user types and turns a tapped row into a result. refreshList
 * debounces text through a Handler, so only the latest text is sent after a quiet pause, and the
 * previous request is cancelled by its id. mRequestResultListener splits each result list by type
 * into a suburb section and a restaurant section of one MergeAdapter, each under its own heading,
 * below a fixed current-location row. Tapping a suburb or the current-location row hands the
 * updated query back to the calling activity and finishes it; other rows open restaurant details.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.RestaurantDetailActivity;
import au.com.melvono.yumtable.adapters.SuburbRestaurantAdapter;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.torbezo.common.adapters.MergeAdapter;
import com.torbezo.common.adapters.PlaceHolderAdapter;
import com.torbezo.common.adapters.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Quiet time, in milliseconds, that must pass after the last refreshList call before a request
     * is sent.
     */
    private static final int NEW_REQUEST_TIME_DELAY = 300;
    /**
     * Position of the current-location row, the first view added to the merge adapter in
     * onActivityCreated.
     */
    private static final int CURRENT_LOCATION_INDEX = 0;

    @InjectView(R.id.listView)
    ListView mListView;
    @InjectView(R.id.textViewWarning)
    TextView mTextViewWarning;

    private MergeAdapter mMergeAdapter;
    private SuburbRestaurantAdapter mSuburbAdapter;
    private SuburbRestaurantAdapter mRestaurantAdapter;
    private Handler mHandler;
    /**
     * Id of the latest suggestion request, kept so a newer search or onStop can cancel it; it is
     * never cleared once set.
     */
    private String mSuggestionRequestId;
    /**
     * Latest text passed to refreshList; mDelayRunnable reads it when it fires and onStart resends
     * it.
     */
    private String mSearchText;

    /**
     * The query is kept in the arguments Bundle, which the framework restores when the fragment is
     * recreated; onItemClick reads it back from there.
     */
    public static SearchFragment newInstance(RestaurantRequestQuery query) {
        Bundle args = new Bundle();
        args.putParcelable("query", query);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.search_suggestion_screen));

        // Slots are addressed by index later: slot 0 is the current-location row and slots 1 to 4
        // are replaced by the result listener, so the order of these addAdapter calls must not
        // change.
        mMergeAdapter = new MergeAdapter();

        ViewAdapter viewAdapter = new ViewAdapter();

        View viewCurrentSuburb = LayoutInflater.from(getActivity()).inflate(R.layout.standard_listview_item_view, mListView, false);

        TextView textViewCuisine = (TextView) viewCurrentSuburb.findViewById(R.id.textViewCuisine);
        textViewCuisine.setText(getString(R.string.suburb_current_location));
        viewAdapter.addView(viewCurrentSuburb);

        mMergeAdapter.addAdapter(viewAdapter);

        //SUBURB HEADING - INDEX 1
        mMergeAdapter.addAdapter(new PlaceHolderAdapter(1));
        //SUBURBS - INDEX 2
        mMergeAdapter.addAdapter(new PlaceHolderAdapter(1));
        //RESTAURANT HEADING - INDEX 3
        mMergeAdapter.addAdapter(new PlaceHolderAdapter(1));
        //RESTAURANTS - INDEX 4
        mMergeAdapter.addAdapter(new PlaceHolderAdapter(1));
        mListView.setAdapter(mMergeAdapter);
        mListView.setOnItemClickListener(this);

        // mHandler is only created here, so refreshList and onStop must not run before this
        // method.
        mHandler = new Handler();
    }

    /**
     * Runs on the main thread once the delay expires. It cancels the previous request before
     * starting the new one, to keep a reply for older text from replacing results for newer text.
     */
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSuggestionRequestId != null) {
                YumtableClient.getInstance(getActivity()).cancelRequests(mSuggestionRequestId);
            }

            mSuggestionRequestId = SuggestionModel.getSuggestionsList(YumtableClient.getInstance(getActivity()), mSearchText, mRequestResultListener);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStop drops the search for the latest text, so it is sent again on return.
        if (mSearchText != null) {
            refreshList(mSearchText);
        }
    }

    @Override
    public void onStop() {
        // The pending search is dropped too, so it cannot run after the screen has gone.
        mHandler.removeCallbacks(mDelayRunnable);
        if (mSuggestionRequestId != null) {
            YumtableClient.getInstance(getActivity()).cancelRequests(mSuggestionRequestId);
        }

        super.onStop();
    }

    /**
     * Each call restarts the wait. Typing p, pi, piz with gaps under 300 ms posts three times but
     * removes the first two posts, so one request, for piz, is sent 300 ms after the last key.
     */
    public void refreshList(String text) {
        mSearchText = text;
        mHandler.removeCallbacks(mDelayRunnable);
        mHandler.postDelayed(mDelayRunnable, NEW_REQUEST_TIME_DELAY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RestaurantRequestQuery query = getArguments().getParcelable("query");

        // Position 0 has no SuggestionModel behind it, so it is handled before getItem is called.
        if (position == CURRENT_LOCATION_INDEX) {
            query.getSuggestionModel().setSuburb(getString(R.string.suburb_current_location));
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.restaurant_request_model), query);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            SuggestionModel suggestionModel = (SuggestionModel) mMergeAdapter.getItem(position);

            // Uses the same case-insensitive type test as onSuccess, so rows listed under the
            // suburb heading are the ones that end the search with that suburb selected.
            if (suggestionModel.getType().equalsIgnoreCase(getString(R.string.suburb))) {
                query.setSuggestionModel(suggestionModel);
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.restaurant_request_model), query);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Any other type is opened in detail with the query and the suggestion's small id,
                // and this activity stays open.
                Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);

                intent.putExtra("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8", query);
                intent.putExtra("944f7202-5536-40f4-9705-09b499053692", suggestionModel.getSmallId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private RequestResultListener<List<SuggestionModel>> mRequestResultListener = new RequestResultListener<List<SuggestionModel>>() {
        @Override
        public void onSuccess(String id, List<SuggestionModel> response) {
            // An empty response only shows the warning; rows from the previous response stay in
            // the list.
            if (response.size() == 0) {
                mTextViewWarning.setVisibility(View.VISIBLE);
            } else {
                mTextViewWarning.setVisibility(View.GONE);
                List<SuggestionModel> suburbs = new ArrayList<>();
                List<SuggestionModel> restaurants = new ArrayList<>();

                // Rows whose type matches the suburb string, ignoring case, go to suburbs; every
                // other type counts as a restaurant.
                for (final SuggestionModel suggestionModel : response) {
                    if (suggestionModel.getType().equalsIgnoreCase(getString(R.string.suburb))) {
                        suburbs.add(suggestionModel);
                    } else {
                        restaurants.add(suggestionModel);
                    }
                }

                // Headings and section adapters are built on the first non-empty response,
                // replacing the placeholders in slots 1 to 4; later responses reuse them.
                if (mSuburbAdapter == null) {
                    ViewAdapter viewAdapter = new ViewAdapter();
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_result_heading_view, mListView, false);

                    TextView textView = (TextView) view.findViewById(R.id.textViewHeading);
                    textView.setText(getString(R.string.suburb));
                    viewAdapter.addView(view, false);
                    mMergeAdapter.replaceAdapter(1, viewAdapter);
                    mSuburbAdapter = new SuburbRestaurantAdapter(getActivity(), new ArrayList<SuggestionModel>());
                    mMergeAdapter.replaceAdapter(2, mSuburbAdapter);
                }

                if (mRestaurantAdapter == null) {
                    ViewAdapter viewAdapter = new ViewAdapter();
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_result_heading_view, mListView, false);

                    TextView textView = (TextView) view.findViewById(R.id.textViewHeading);
                    textView.setText(getString(R.string.restaurant));
                    viewAdapter.addView(view, false);
                    mMergeAdapter.replaceAdapter(3, viewAdapter);
                    mRestaurantAdapter = new SuburbRestaurantAdapter(getActivity(), new ArrayList<SuggestionModel>());
                    mMergeAdapter.replaceAdapter(4, mRestaurantAdapter);
                }

                // Clearing before adding replaces the previous results instead of appending to
                // them.
                mSuburbAdapter.clear();
                mRestaurantAdapter.clear();

                mSuburbAdapter.addAll(suburbs);
                mRestaurantAdapter.addAll(restaurants);

                // getItem(0) of slots 1 and 3 is the heading view itself. A section with no rows
                // hides its heading, so three restaurants and no suburbs leave only the restaurant
                // heading visible.
                if (mSuburbAdapter.getCount() == 0) {
                    ((View) mMergeAdapter.getAdapter(1).getItem(0)).setVisibility(View.GONE);
                } else {
                    ((View) mMergeAdapter.getAdapter(1).getItem(0)).setVisibility(View.VISIBLE);
                }

                if (mRestaurantAdapter.getCount() == 0) {
                    ((View) mMergeAdapter.getAdapter(3).getItem(0)).setVisibility(View.GONE);
                } else {
                    ((View) mMergeAdapter.getAdapter(3).getItem(0)).setVisibility(View.VISIBLE);
                }
            }
        }

        // A failed request shows the same warning as an empty result and leaves the list
        // unchanged.
        @Override
        public void onFailed(RequestError error) {
            mTextViewWarning.setVisibility(View.VISIBLE);
        }
    };
}
