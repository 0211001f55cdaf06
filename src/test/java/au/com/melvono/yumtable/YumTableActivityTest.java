/*
 * Robolectric tests of the main screen against the server. They cover the launch list, leaving and
 * returning during loads, pull-to-refresh, the map page, the criteria result from the booking bar,
 * the navigation drawer's rows and the first-launch walkthrough. Each test starts from
 * TestSupport.reset(). All but the walkthrough test launch through launchController(), which first
 * marks the first launch done. Asynchronous results are awaited with waitFor, which pumps the main
 * looper. find() and container() reach fragments, including the list and map pages held in the
 * restaurants fragment's child manager.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.AccountInfoFragment;
import au.com.melvono.yumtable.fragments.BookingListFragment;
import au.com.melvono.yumtable.fragments.NavigationDrawerFragment;
import au.com.melvono.yumtable.fragments.RestaurantListFragment;
import au.com.melvono.yumtable.fragments.RestaurantsFragment;
import au.com.melvono.yumtable.fragments.RestaurantsMapFragment;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AuthenticationModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YumTableActivityTest {

    /**
     * The extra under which a detail intent carries the restaurant's id, as the row and
     * info-window tests check.
     */
    private static final String RESTAURANT_ID = "944f7202-5536-40f4-9705-09b499053692";

    @Before
    public void setUp() {
        // Clears the client singleton and re-enables Butterknife clicks, so no login or blocked
        // click carries over from an earlier test.
        TestSupport.reset();
    }

    @Test
    public void launcherListsTheServersRestaurantsForTheDefaultLocation() {
        YumTableActivity activity = launch();
        final ListView list = (ListView) activity.findViewById(R.id.listViewRestaurants);
        // Waits for the server's six restaurants. The adapter is null until the first load, hence
        // the null check.
        waitFor("the restaurant list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // Sorted by distance from the default location: Harbour Grill is the nearest.
        assertEquals("Harbour Grill", ((RestaurantModel) list.getItemAtPosition(0)).getName());
        assertEquals("Restaurants", activity.getSupportActionBar().getTitle());
        // Today's date, formatted with the app's readable-date pattern in English, must be shown
        // in the booking bar.
        assertEquals(new SimpleDateFormat(activity.getString(R.string.user_readable_date_format), Locale.ENGLISH).format(new Date()),
                ((TextView) activity.findViewById(R.id.textViewDate)).getText().toString());
    }

    @Test
    public void leavingBeforeTheLocationComesListsTheRestaurantsOnReturn() {
        // Frames wait for the clock, so the list page is laid out before the location answers.
        ShadowChoreographer.setPaused(true);
        ActivityController<YumTableActivity> controller = launchController();
        // Runs queued main-thread work for 20 ms of clock time. With frames paused, the list page
        // exists but the location has not yet been answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotNull(controller.get().findViewById(R.id.listViewRestaurants));
        // Leaves while the location is still pending. Frames resume only after the screen has
        // stopped.
        controller.pause().stop();
        ShadowChoreographer.setPaused(false);
        // Coming back must still lead to the full list.
        waitForList(controller.restart().resume().get());
    }

    @Test
    public void leavingWhileTheRestaurantsLoadListsThemOnReturn() {
        ActivityController<YumTableActivity> controller = launchController();
        // Leaves right after setup, while the restaurant request is in flight.
        controller.pause().stop();
        waitForList(controller.restart().resume().get());
    }

    @Test
    public void pullToRefreshReloadsAndARowOpensItsRestaurant() throws Exception {
        YumTableActivity activity = launch();
        ListView list = waitForList(activity);
        // Kept to detect the reload, which installs a new adapter rather than refilling this one.
        ListAdapter first = list.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // A pull ends in the listener the list registered (the spinner's animation never ends here).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Done once a different adapter holds six rows and the spinner has stopped.
        waitFor("the reloaded list", () -> list.getAdapter() != first && list.getAdapter().getCount() == 6
                && !swipe.isRefreshing());

        // Clicks the second row, passing its view, position and id as a real tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the clicked row's restaurant id.
        assertEquals(((RestaurantModel) list.getItemAtPosition(1)).getId(), detail.getStringExtra(RESTAURANT_ID));
    }

    @Test
    public void aCardScrolledToARestaurantWithoutCuisineShowsNone() {
        YumTableActivity activity = launch();
        ListView list = waitForList(activity);
        // The last restaurant has no cuisine; scrolling down binds it to a card of one scrolled off.
        String[] shown = new String[1];
        // Each poll clears the last restaurant's cuisines, scrolls half a screen and looks for
        // position 5's view by its offset from the first visible row. Polling stops once that row
        // is on screen, so the recycled card has been rebound to it.
        waitFor("the last card", () -> {
            ((RestaurantModel) list.getItemAtPosition(5)).getCuisines().clear();
            list.scrollListBy(list.getHeight() / 2);
            View card = list.getChildAt(5 - list.getFirstVisiblePosition());
            shown[0] = card == null ? null : ((TextView) card.findViewById(R.id.textViewRestaurantTags)).getText().toString();
            return card != null;
        });
        // An empty tags line shows that no text is left over from the card's earlier restaurant.
        assertEquals("", shown[0]);
    }

    @Test
    public void mapShowsAMarkerPerRestaurantAndAnInfoWindowOpensItsRestaurant() {
        YumTableActivity activity = launch();
        ListView list = waitForList(activity);
        // The floating button switches the pager to its second page, the map.
        activity.findViewById(R.id.imageButtonFragmentSwitchFab).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        GoogleMap map = ((RestaurantsMapFragment) find(activity, RestaurantsMapFragment.class)).getMap();
        // The map holds one marker for each of the six listed restaurants.
        assertEquals(6, map.getMarkers().size());

        // The fifth marker matches the list's fifth item, which shows that markers follow the list
        // order.
        Marker marker = map.getMarkers().get(4);
        marker.showInfoWindow();
        RestaurantModel restaurant = (RestaurantModel) list.getItemAtPosition(4);
        assertEquals(restaurant.getName(),
                ((TextView) map.getInfoWindow().findViewById(R.id.textViewRestaurantName)).getText().toString());
        // Clicking the info window opens the detail screen for that marker's restaurant.
        map.clickInfoWindow();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(restaurant.getId(), detail.getStringExtra(RESTAURANT_ID));
    }

    @Test
    public void aSuburbWithNoRestaurantsFromTheBookingBarShowsNoRestaurants() throws Exception {
        YumTableActivity activity = launch();
        waitForList(activity);
        activity.findViewById(R.id.linearLayoutDate).performClick();
        ShadowActivity.IntentForResult criteria = shadowOf(activity).getNextStartedActivityForResult();
        // The query the booking bar sent, read from the extra key the criteria screen uses.
        RestaurantRequestQuery query = criteria.intent.getParcelableExtra("10ed87d2-f4df-44fb-8b59-aea1ebb17b5a");
        // A suburb chosen as the criteria screen would record it. The assertions show the server
        // lists no restaurants for it.
        query.setSuggestionModel(new SuggestionModel(new JSONObject(
                "{\"Type\":\"Suburb\",\"DisplayText\":\"Ryde, NSW 2112\",\"Suburb\":\"Ryde\",\"Postcode\":2112}")));
        // Delivered unparcelled, under the key the main screen reads a returned query from.
        shadowOf(activity).receiveResult(criteria.intent, Activity.RESULT_OK,
                new Intent().putExtra(activity.getString(R.string.restaurant_request_model), query));
        final TextView warning = (TextView) activity.findViewById(R.id.textViewWarning);
        // The warning shows once the empty reply has arrived.
        waitFor("the no-restaurants text", () -> warning.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_restaurants_found), warning.getText().toString());
    }

    @Test
    public void drawerRowsSwitchTheContentAndBackToTheRestaurants() {
        final YumTableActivity activity = launch();
        waitForList(activity);
        // Row 1 switches the content to the bookings, and it does so asynchronously.
        tapDrawerRow(activity, 1);
        waitFor("the bookings", () -> container(activity) instanceof BookingListFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutBookingBar).getVisibility());
        // the restaurants' list and map pages went with them
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof RestaurantListFragment || fragment instanceof RestaurantsMapFragment);
        }
        // back from a child screen, the drawer still checks the row shown
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(1, drawer(activity).getCheckedItemPosition());

        backToTheRestaurants(activity);
    }

    /**
     * Leaves right after the tap, before the switch happens. It waits in real time while the
     * looper runs, then returns. The second half taps and destroys the screen, and it passes if
     * the delayed switch raises nothing once the screen has gone.
     */
    @Test
    public void aRowTappedJustBeforeLeavingSwitchesOnReturnAndNotAfterTheScreenHasGone() {
        ActivityController<YumTableActivity> controller = launchController();
        tapDrawerRow(controller.get(), 1);
        controller.pause().stop();
        long end = System.currentTimeMillis() + 800;
        waitFor("the switch delay to pass", () -> System.currentTimeMillis() > end);
        controller.start().resume();
        assertTrue(container(controller.get()) instanceof BookingListFragment);

        tapDrawerRow(controller.get(), 3);
        controller.pause().stop().destroy();
        long after = System.currentTimeMillis() + 800;
        waitFor("the switch delay to pass again", () -> System.currentTimeMillis() > after);
    }

    @Test
    public void bookingsRecreatedStayWithoutTheBookingBarAndTheRestaurantsRowStillSwitches() {
        ActivityController<YumTableActivity> controller = launchController();
        waitForList(controller.get());
        tapDrawerRow(controller.get(), 1);
        waitFor("the bookings", () -> container(controller.get()) instanceof BookingListFragment);
        // Recreation restores the bookings from saved state, and the booking bar must stay hidden.
        controller.recreate();
        final YumTableActivity activity = controller.get();
        assertTrue(container(activity) instanceof BookingListFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutBookingBar).getVisibility());

        backToTheRestaurants(activity);
    }

    @Test
    public void accountRowOpensTheLoginWizardWhenLoggedOutAndTheAccountAfterLogin() {
        final YumTableActivity activity = launch();
        waitForList(activity);
        // While logged out, row 2 reads as the login label.
        assertEquals(activity.getString(R.string.login), drawerRowText(activity, 2));
        tapDrawerRow(activity, 2);
        // The wizard may start only after a posted step, so the test polls for it.
        waitFor("the login wizard", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginWizardActivity.class.getName(), login.intent.getComponent().getClassName());
        // Cancelling returns the drawer's check and the content to the restaurants.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, drawer(activity).getCheckedItemPosition());
        assertTrue(container(activity) instanceof RestaurantsFragment);

        tapDrawerRow(activity, 2);
        waitFor("the login wizard again", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        login = shadowOf(activity).getNextStartedActivityForResult();

        final boolean[] loggedIn = new boolean[1];
        // Logs in through the SDK directly, so the shared client holds a token before the wizard
        // reports success.
        AuthenticationModel.getLoginIdentityModelFromServer(activity, "ann@example.com", "secret1",
                new RequestResultListener<AuthenticationModel>() {
                    @Override
                    public void onSuccess(String id, AuthenticationModel model) {
                        loggedIn[0] = true;
                    }

                    @Override
                    public void onFailed(RequestError error) {
                    }
                });
        waitFor("the login", () -> loggedIn[0]);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // Once logged in, row 2 reads as the account label and opens the account fragment.
        assertEquals(activity.getString(R.string.account), drawerRowText(activity, 2));
        tapDrawerRow(activity, 2);
        waitFor("the account", () -> container(activity) instanceof AccountInfoFragment);
    }

    @Test
    public void firstLaunchShowsTheWalkthroughAndTheSecondDoesNot() {
        // No first launch has been recorded yet, so the screen starts the walkthrough.
        YumTableActivity first = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        Intent walkthrough = shadowOf(first).getNextStartedActivity();
        assertEquals(WalkThroughActivity.class.getName(), walkthrough.getComponent().getClassName());
        WalkThroughActivity pages = Robolectric.buildActivity(WalkThroughActivity.class, walkthrough).setup().get();
        assertEquals(3, ((ViewPager) pages.findViewById(R.id.viewPagerWalkThrough)).getAdapter().getCount());

        // The first launch is now on record, so a second launch starts nothing.
        YumTableActivity second = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static YumTableActivity launch() {
        return launchController().get();
    }

    private static ActivityController<YumTableActivity> launchController() {
        // Records the first launch as done, so the walkthrough does not start in front of the
        // list.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
        return Robolectric.buildActivity(YumTableActivity.class).setup();
    }

    /** The restaurants row brings back the restaurants, with the booking bar and the list. */
    private static void backToTheRestaurants(YumTableActivity activity) {
        tapDrawerRow(activity, 0);
        waitFor("the restaurants", () -> container(activity) instanceof RestaurantsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutBookingBar).getVisibility());
        waitForList(activity);
    }

    private static ListView waitForList(YumTableActivity activity) {
        final ListView list = (ListView) activity.findViewById(R.id.listViewRestaurants);
        // More than one child view means rows are laid out, so the row-clicking tests have views
        // to click.
        waitFor("the restaurant list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6
                && list.getChildCount() > 1);
        return list;
    }

    private static Fragment find(YumTableActivity activity, Class<?> type) {
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        // The list and map pages are in the restaurants fragment's own manager.
        if (container(activity) instanceof RestaurantsFragment
                && container(activity).getChildFragmentManager().getFragments() != null) {
            fragments.addAll(container(activity).getChildFragmentManager().getFragments());
        }
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails the test when no fragment of the type is found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fragment container(YumTableActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView drawer(YumTableActivity activity) {
        // The drawer fragment's root view is its ListView.
        return (ListView) find(activity, NavigationDrawerFragment.class).getView();
    }

    private static String drawerRowText(YumTableActivity activity, int position) {
        return drawer(activity).getItemAtPosition(position).toString();
    }

    private static void tapDrawerRow(YumTableActivity activity, int position) {
        ListView drawer = drawer(activity);
        // getChildAt(position) needs the row to be on screen. The drawer's first rows are used,
        // and they are.
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
    }
}
