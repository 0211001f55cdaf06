/*
 * Robolectric tests of the bookings list screen, reached through the drawer's second row, along
 * with helpers that the booking tests share. Users are registered through the SDK so that the
 * token is stored as the app stores it. Bookings are made by posting directly to the server at
 * yumtable_uri, which keeps the tests independent of the booking screens. Because loading runs
 * against the live server, the list is read through its adapter's views inside waits.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.UUID;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.BookingListFragment;
import au.com.melvono.yumtable.fragments.RestaurantsFragment;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;


import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingListFragmentTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void loggedOutAsksForLoginThenListsTheUsersBookingAfterLogin() throws Exception {
        YumTableActivity main = openBookings();
        View list = bookingList(main).getView();
        // While logged out, the list screen shows this warning, and its action button leads to
        // login.
        assertEquals("Please login to see your bookings", text(list, R.id.textViewWarning));
        list.findViewById(R.id.buttonRequiredAction).performClick();
        // The login button starts LoginWizardActivity for a result, and the test keeps that intent
        // to answer it later.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginWizardActivity.class.getName(), login.intent.getComponent().getClassName());

        // Registration happens here rather than through the wizard. register stores the token in
        // the client, so handing back RESULT_OK is enough for the list to reload as logged in.
        book(register(), "15", 2);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        View row = waitForRow(main, "Bella Cucina");
        assertEquals("Confirmed", text(row, R.id.textViewStatus));
    }

    @Test
    public void aListStillLoadingWhenTheScreenStopsShowsOnReturn() throws Exception {
        book(register(), "15", 2);
        ActivityController<YumTableActivity> controller = Robolectric.buildActivity(YumTableActivity.class).setup();
        YumTableActivity main = controller.get();
        // The drawer is reached through its fragment's view. Row 1 is the Bookings row.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // the looper runs only until the list screen has sent its request
        while (bookingList(main) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The stop and restart happen while the list's request is still out, and the booking row
        // must still appear afterwards.
        controller.pause().stop().restart().start().resume();
        assertEquals("Confirmed", text(waitForRow(main, "Bella Cucina"), R.id.textViewStatus));
    }

    @Test
    public void aUserWithoutBookingsSeesNoResultAndFindTablesReturnsToTheRestaurants() {
        register();
        YumTableActivity main = openBookings();
        View list = bookingList(main).getView();
        // A logged-in user with no bookings gets this warning, and the same action button becomes
        // "Find tables".
        waitFor("no result", () -> "You have no bookings yet".equals(text(list, R.id.textViewWarning)));
        assertEquals("Find tables", text(list, R.id.buttonRequiredAction));
        list.findViewById(R.id.buttonRequiredAction).performClick();
        waitFor("the restaurants", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RestaurantsFragment);
        // Returning to the restaurants shows the booking bar again and moves the drawer's checked
        // row back to 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutBookingBar).getVisibility());
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(0, drawer.getCheckedItemPosition());
    }

    // ---- helpers shared by the booking tests

    /** Skips the walkthrough. */
    static void reset() {
        TestSupport.reset();
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
    }

    /** Registers a new user through the SDK, which stores the token as the app does; returns the token. */
    static String register() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        // A random UUID in the address gives every call a new account, so repeated runs never hit
        // an existing email.
        values.put("Email", "booker-" + UUID.randomUUID() + "@example.com");
        values.put("Password", "secret1");
        values.put("ConfirmPassword", "secret1");
        values.put("FirstName", "Bea");
        values.put("LastName", "Booker");
        values.put("Mobile", "0400000000");
        // A one-element array lets the anonymous listener hand its error out, since locals it
        // captures must be effectively final.
        final RequestError[] error = new RequestError[1];
        RegistrationModel.getRegistrationIdentityModel(app, values, new RequestResultListener<RegistrationModel>() {
            @Override
            public void onSuccess(String requestId, RegistrationModel result) {
            }

            @Override
            public void onFailed(RequestError requestError) {
                error[0] = requestError;
            }
        });
        waitFor("the registration", () -> {
            // A failure is turned into an AssertionError carrying the server's message, rather
            // than waiting for a login that will not come.
            if (error[0] != null) {
                throw new AssertionError(error[0].getErrorMessage());
            }
            return YumtableClient.getInstance(app).isUserLoggedIn();
        });
        return YumtableClient.getInstance(app).getAccessToken();
    }

    /** Books the first dinner time two days ahead at a restaurant straight on the server. */
    static void book(String token, String restaurantId, int people) throws Exception {
        // LocalDate.toString gives the ISO year-month-day form that goes into the request body.
        String date = LocalDate.now().plusDays(2).toString();
        JSONObject times = post("/restaurants/availabletimes", null,
                "{\"RestaurantId\":\"" + restaurantId + "\",\"TimeType\":\"Dinner\",\"Date\":\"" + date + "\"}");
        // Takes the first dinner availability. If there is none, getJSONObject(0) throws a
        // JSONException and the test fails there.
        String availability = times.getJSONArray("Availabilities").getJSONObject(0).getString("AvailabilityId");
        // An order with one item: the restaurant, the chosen availability and the number of people
        // as the quantity.
        post("/order/nopayment", token, "{\"Order\":{\"OrderItems\":[{\"BookableEntityId\":\"" + restaurantId
                + "\",\"AvailabilityDetailId\":\"" + availability + "\",\"Quantity\":" + people + "}]}}");
    }

    private static JSONObject post(String path, String token, String body) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.yumtable_uri);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // A null token leaves out the Authorization header, as in the availability lookup above.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // The output stream is closed before the response code is read, so the whole body is sent
        // first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here, before the body is parsed.
        assertEquals(200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With the delimiter "\\A", the Scanner returns the whole stream as one token. An
            // empty body makes next throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Starts the launcher and taps the drawer's Bookings row. */
    static YumTableActivity openBookings() {
        YumTableActivity main = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // The screen must also be resumed, not merely present in the container, before the caller
        // works with it.
        waitFor("the bookings screen", () -> bookingList(main) != null && bookingList(main).isResumed());
        return main;
    }

    static Fragment bookingList(YumTableActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null while the container holds some other fragment, which the callers' loops and
        // waits read as "not yet".
        return fragment instanceof BookingListFragment ? fragment : null;
    }

    /** Waits until the bookings list shows exactly one row, for the restaurant named; returns that row. */
    static View waitForRow(YumTableActivity main, String restaurant) {
        // The list is looked up once, so this must be called only after bookingList returns
        // non-null.
        final ListView list = (ListView) bookingList(main).getView().findViewById(R.id.listViewRestaurants);
        // getView with a null convertView builds a fresh row on every check, so the text read is
        // current.
        waitFor("the booking of " + restaurant, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && restaurant.equals(text(list.getAdapter().getView(0, null, list), R.id.textViewRestaurantName)));
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View root, int id) {
        // Throws if the view with that id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view (in the tree of root) whose text is the given text, or null. */
    static TextView findText(View root, String text) {
        // The search is depth-first in child order and includes root itself. The first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
