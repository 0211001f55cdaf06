/*
 * Drives the SDK's requests through its model methods against the server and checks what their
 * listeners receive. Every call reports to a Reply, whose get(), error() and failures() pump the
 * main looper until a callback has come. setUp clears the client singleton and takes a new client,
 * so tokens and postcodes stored by a login are read from the same client the models use.
 * register() gives a test a new identity with a unique email. unreachable() swaps the process-wide
 * proxy selector so that one path's connections fail, and tearDown restores the selector and stops
 * the request queue.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import au.com.melvono.yumtable.TestSupport;
import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel.BookingTime;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery.SearchSortOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Every request of the SDK, through its model methods, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest {

    /**
     * Captured when the class loads, before any test swaps the selector, so tearDown can put the
     * original back.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    private Context mContext;
    private YumtableClient mClient;

    @Before
    public void setUp() throws Exception {
        // Clears the earlier client, so getInstance below builds a new one for this application
        // with no login.
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
        mClient = YumtableClient.getInstance(mContext);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes unreachable(). Otherwise the failing path would stay blocked for later tests in
        // the same process.
        ProxySelector.setDefault(DIRECT);
        // Stops the queue this client started, so its work cannot answer into the next test.
        mClient.getRequestQueue().stop();
    }

    // ---------------------------------------------------------------- identity and customer

    @Test
    public void loginWithTheRightPasswordGivesATokenAndTheCustomer() {
        Reply<AuthenticationModel> login = new Reply<>();
        AuthenticationModel.getLoginIdentityModelFromServer(mContext, "ann@example.com", "secret1", login);
        AuthenticationModel model = login.get();
        // A successful login stores its token on the shared client.
        assertEquals(model.getToken(), mClient.getAccessToken());

        Reply<CustomerModel> customer = new Reply<>();
        model.getCustomer(mContext, customer);
        assertEquals("ann@example.com", customer.get().getContactInfoModel().getEmail());
        assertFalse(customer.get().getIdentityList().isEmpty());
    }

    @Test
    public void loginWithAWrongPasswordGivesTheServersMessage() {
        Reply<AuthenticationModel> login = new Reply<>();
        AuthenticationModel.getLoginIdentityModelFromServer(mContext, "ann@example.com", "wrong1", login);
        // The server's own message reaches the listener, and no login is kept.
        assertEquals("The user name or password is incorrect.", login.error().getErrorMessage());
        assertFalse(mClient.isUserLoggedIn());
    }

    @Test
    public void loginSendsAPlusInTheEmailAndSignsInThePasswordAsTyped() {
        // The email contains a plus sign, and the password contains characters that need form
        // encoding. Both must reach the server as typed for the login to match the registration.
        String email = unique().replace("sdk-", "sdk+");
        register(email, "a&b=c%d");
        Reply<AuthenticationModel> login = new Reply<>();
        AuthenticationModel.getLoginIdentityModelFromServer(mContext, email, "a&b=c%d", login);
        assertEquals(login.get().getToken(), mClient.getAccessToken());
    }

    @Test
    public void aCustomerFetchThatLosesTheConnectionKeepsTheLogin() {
        Reply<AuthenticationModel> login = new Reply<>();
        AuthenticationModel.getLoginIdentityModelFromServer(mContext, "ann@example.com", "secret1", login);
        AuthenticationModel model = login.get();
        // Only the customer path fails from here on, after the login has succeeded.
        unreachable("/yumtable/customer");
        Reply<CustomerModel> fromModel = new Reply<>(), fromStore = new Reply<>();
        model.getCustomer(mContext, fromModel);
        // Both routes to the customer must report a failure, whether they go through the model or
        // the stored login.
        fromModel.error();
        CustomerModel.getCustomer(mContext, fromStore);
        fromStore.error();
        // A lost connection must not log the user out.
        assertTrue(mClient.isUserLoggedIn());
    }

    @Test
    public void registrationGivesATokenAndMakesTheCustomerWithThePostcode() {
        RegistrationModel identity = register();
        assertEquals(identity.getToken(), mClient.getAccessToken());

        Reply<CustomerModel> customer = new Reply<>();
        // Per the assertions below, true subscribes the customer and postcode 2037 resolves to
        // Glebe.
        identity.getCustomer(mContext, true, "2037", customer);
        assertEquals(Arrays.asList(identity.getId()), customer.get().getIdentityList());
        assertEquals("Glebe", customer.get().getAddressModel().getSuburbModel().getSuburbName());
        assertTrue(customer.get().isSubscribed());
    }

    @Test
    public void customerFetchAndUpdateKeepTheNewDetails() {
        register();
        Reply<CustomerModel> fetch = new Reply<>();
        CustomerModel.getCustomer(mContext, fetch);
        CustomerModel customer = fetch.get();

        // The update carries the full set of details under the SDK's resource keys, including the
        // existing id, identities and email.
        Bundle bundle = new Bundle();
        bundle.putString(mContext.getString(R.string.customer_info_id_key), customer.getId());
        bundle.putStringArrayList(mContext.getString(R.string.customer_info_identity_list_key),
                new ArrayList<>(customer.getIdentityList()));
        bundle.putString(mContext.getString(R.string.customer_info_first_name_key), "Zoe");
        bundle.putString(mContext.getString(R.string.customer_info_last_name_key), "Ng");
        bundle.putString(mContext.getString(R.string.customer_info_mobile_key), "0498765432");
        bundle.putString(mContext.getString(R.string.customer_info_postcode_key), "2010");
        bundle.putString(mContext.getString(R.string.customer_info_email_key), customer.getContactInfoModel().getEmail());
        bundle.putBoolean(mContext.getString(R.string.customer_info_subscribed_key), false);
        Reply<CustomerModel> update = new Reply<>();
        CustomerModel.updateCustomerInfo(mContext, customer.getId(), bundle, update);
        assertEquals("Surry Hills", update.get().getAddressModel().getSuburbModel().getSuburbName());
        // The changed postcode, 2010, which resolves to Surry Hills, is also stored on the client.
        assertEquals("2010", mClient.getPostcode());

        Reply<CustomerModel> again = new Reply<>();
        CustomerModel.getCustomer(mContext, again);
        assertEquals("Zoe", again.get().getContactInfoModel().getFirstName());
        assertEquals("0498765432", again.get().getContactInfoModel().getMobile());
        assertFalse(again.get().isSubscribed());
    }

    @Test
    public void aNewFacebookTokenGivesAnIdentityWithoutEmailThatDetailsComplete() {
        Reply<RegistrationModel> exchange = new Reply<>();
        // A random token makes the server see a new account. The expiry is one hour (3,600,000 ms)
        // ahead.
        RegistrationModel.getAccountInfoUsingFacebookToken(mContext, "fb" + UUID.randomUUID().toString().replace("-", ""),
                System.currentTimeMillis() + 3600000, exchange);
        RegistrationModel identity = exchange.get();
        assertFalse(identity.hasCompleteRegistrationDetails());
        assertTrue(mClient.isUserLoggedIn());

        String email = unique();
        Reply<CustomerModel> customer = new Reply<>();
        // Supplies the missing email and mobile. The resulting customer is linked to this
        // identity.
        identity.completeRegistrationDetails(mClient, email, "0411111111", customer);
        assertEquals(email, customer.get().getContactInfoModel().getEmail());
        assertEquals(Arrays.asList(identity.getId()), customer.get().getIdentityList());
    }

    @Test
    public void aFacebookLoginWhoseFollowUpRequestFailsReportsOneFailure() throws Exception {
        // The token exchange can succeed while the account request that follows it fails.
        unreachable("/identity/api/account");
        Reply<RegistrationModel> exchange = new Reply<>();
        RegistrationModel.getAccountInfoUsingFacebookToken(mContext, "fb" + UUID.randomUUID().toString().replace("-", ""),
                System.currentTimeMillis() + 3600000, exchange);
        // failures() waits and pumps again after the first report, so a second report would be
        // counted.
        assertEquals(1, exchange.failures());

        RegistrationModel identity = register();
        // Registration succeeds first. Only the customer request that completes the details is
        // blocked.
        unreachable("/yumtable/customer");
        Reply<CustomerModel> customer = new Reply<>();
        identity.completeRegistrationDetails(mClient, unique(), "0411111111", customer);
        assertEquals(1, customer.failures());
    }

    @Test
    public void forgottenPasswordIsAccepted() {
        Reply<String> reset = new Reply<>();
        AuthenticationModel.requestPasswordReset(mContext, "ann@example.com", reset);
        // The reply is the SDK's own instructions text, not the server's.
        assertEquals(mContext.getString(R.string.further_instructions), reset.get());
    }

    // ---------------------------------------------------------------- restaurants

    @Test
    public void searchBySuburbSortsByRating() throws Exception {
        RestaurantRequestQuery query = new RestaurantRequestQuery(mContext);
        // A suburb suggestion takes the place of a location. Sorting by rating lists restaurant 23
        // before 21.
        query.setSuggestionModel(new SuggestionModel(new JSONObject("{\"Type\":\"Suburb\",\"Suburb\":\"Surry Hills\",\"Postcode\":2010}")));
        query.setSortOption(SearchSortOption.Rating);
        Reply<List<RestaurantModel>> search = new Reply<>();
        RestaurantModel.getRestaurants(mClient, query, search);
        // Exactly these two restaurants, in this order, match Surry Hills.
        assertEquals(Arrays.asList("23", "21"), ids(search.get()));
        assertEquals("Surry Hills", search.get().get(0).getAddressModel().getSuburbModel().getSuburbName());
    }

    @Test
    public void searchByLocationSortsByDistance() {
        RestaurantRequestQuery query = new RestaurantRequestQuery(mContext);
        Location glebe = new Location("");
        glebe.setLatitude(-33.8790);
        glebe.setLongitude(151.1860);
        // With a location and no suburb, results are sorted by distance from it.
        query.setLocation(glebe);
        Reply<List<RestaurantModel>> search = new Reply<>();
        RestaurantModel.getRestaurants(mClient, query, search);
        assertEquals(6, search.get().size());
        assertEquals(Arrays.asList("31", "34"), ids(search.get()).subList(0, 2));
        // The default party size gets a deal at the nearest restaurant.
        assertNotNull(search.get().get(0).getBestDiscountDeal());

        // Pasta Corner's tables seat up to 6: a party of 10 gets no deal there
        query.setNumberOfPeople(10);
        Reply<List<RestaurantModel>> party = new Reply<>();
        RestaurantModel.getRestaurants(mClient, query, party);
        assertNull(party.get().get(0).getBestDiscountDeal());
    }

    @Test
    public void detailComesWithItsTimesForTheQuery() {
        RestaurantRequestQuery query = new RestaurantRequestQuery(mContext);
        RestaurantDetailModel model = detail("15", query);
        assertEquals("Bella Cucina", model.getName());
        // A new query's booking date and the dinner sitting give two distinct deals.
        assertEquals(2, model.getUniqueDealsForTime(query.getDateOfBooking(), BookingTime.Dinner).size());
        for (AvailabilityModel slot : model.getAvailabilityForDate(query.getDateOfBooking())) {
            // Slots are filtered to the query's booking date, compared as milliseconds.
            assertEquals(query.getDateOfBooking(), slot.getDateOfBookingInMillis());
        }
    }

    @Test
    public void similarRestaurantsShareACuisine() {
        Reply<List<RestaurantModel>> similar = new Reply<>();
        RestaurantModel.getSimilarRestaurants(mClient, "15", new RestaurantRequestQuery(mContext), similar);
        // Restaurant 31 is the only other restaurant that shares a cuisine with 15.
        assertEquals(Arrays.asList("31"), ids(similar.get()));
    }

    @Test
    public void suggestionsHoldSuburbsAndRestaurantsIgnoringCase() {
        Reply<List<SuggestionModel>> suggestions = new Reply<>();
        // Upper-case input still matches, so the search ignores case. It returns one suburb and
        // one restaurant.
        SuggestionModel.getSuggestionsList(mClient, "ILL", suggestions);
        assertEquals(2, suggestions.get().size());
        SuggestionModel suburb = suggestions.get().get(0), restaurant = suggestions.get().get(1);
        assertTrue(suburb.getType().equalsIgnoreCase(mContext.getString(R.string.suburb)));
        assertEquals("Surry Hills", suburb.getSuburb());
        assertEquals(2010, suburb.getPostcode());
        assertFalse(restaurant.getType().equalsIgnoreCase(mContext.getString(R.string.suburb)));
        // A restaurant suggestion carries the restaurant's id as its small id.
        assertEquals("21", restaurant.getSmallId());
    }

    @Test
    public void availabilityDatesLeaveOutTheClosedDay() {
        RestaurantDetailModel model = detail("12", new RestaurantRequestQuery(mContext));
        Reply<List<Long>> dates = new Reply<>();
        RestaurantDetailModel.getAvailabilityDates(mContext, model, BookingTime.Dinner, dates);
        // Twelve dates come back, and none falls on a Monday.
        assertEquals(12, dates.get().size());
        for (Long date : dates.get()) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(date);
            assertTrue(day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        }
        // The same dates are also stored on the model that was passed in.
        assertEquals(dates.get(), model.getAvailableDates());
    }

    @Test
    public void availabilityTimesThatLoseTheConnectionReportTheFailure() {
        RestaurantDetailModel model = detail("15", new RestaurantRequestQuery(mContext));
        // Only the available-times path fails. The detail was fetched before the block.
        unreachable("/yumtable/restaurants/availabletimes");
        Reply<List<AvailabilityModel>> times = new Reply<>();
        RestaurantDetailModel.getAvailabilityTimesForDeal(mContext, model, BookingTime.Dinner, System.currentTimeMillis(), times);
        // error() also asserts that no result arrived.
        assertNotNull(times.error());
    }

    // ---------------------------------------------------------------- bookings

    @Test
    public void bookingIsListedAndCancellationFreesItsSeats() {
        // A booking needs a logged-in customer, so a new identity makes one. bookings() can then
        // expect exactly one booking.
        register();
        RestaurantRequestQuery query = new RestaurantRequestQuery(mContext);
        // The query's first slot for its booking date. Its seat count is read before booking.
        AvailabilityModel slot = detail("15", query).getAvailabilityForDate(query.getDateOfBooking()).get(0);

        ContentValues values = new ContentValues();
        values.put(mContext.getString(R.string.bookable_entity_id), "15");
        values.put(mContext.getString(R.string.available_detail_id), slot.getId());
        values.put(mContext.getString(R.string.total_cost), 0.0);
        values.put(mContext.getString(R.string.booking_time), slot.getStartTimeString());
        // The party size is the query's default. The later checks show it is 2.
        values.put(mContext.getString(R.string.quantity), query.getNumberOfPeople());
        values.put(mContext.getString(R.string.special_offer_id), slot.getSpecialOfferId());
        values.put(mContext.getString(R.string.discount_details), slot.getDiscountText());
        values.put(mContext.getString(R.string.discount_summary), slot.getDiscountSummary());
        values.put(mContext.getString(R.string.notes), slot.getNotes());
        Reply<ConfirmedBookingModel> booking = new Reply<>();
        ConfirmedBookingModel.getConfirmedBookingModel(mContext, values, booking);
        assertEquals(slot.getId(), booking.get().getOrderList().get(0).getAvailabilityDetailId());
        // Booking two seats leaves the slot's count two lower when it is fetched again.
        assertEquals(slot.getNumberAvailable() - 2, seatsLeft(query, slot));

        BookingModel listed = bookings().get(0);
        assertEquals("Confirmed", listed.getBookingStatus());
        assertEquals("Bella Cucina", listed.getDetailModel().getName());
        assertEquals(2, listed.getQuantity());

        Reply<Integer> cancel = new Reply<>();
        BookingModel.cancelBooking(mContext, listed.getBookingReference(), listed.getSmallId(), cancel);
        // The listener receives the HTTP status, and 200 means the cancellation was accepted.
        assertEquals(200, (int) cancel.get());
        assertEquals("Cancelled", bookings().get(0).getBookingStatus());
        // Cancelling returns the two seats to the slot.
        assertEquals(slot.getNumberAvailable(), seatsLeft(query, slot));
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a new identity the way the sign-up screen does; the client then holds its token. */
    private RegistrationModel register() {
        // A unique email keeps registrations from colliding across tests and runs.
        return register(unique(), "secret2");
    }

    private RegistrationModel register(String email, String password) {
        ContentValues values = new ContentValues();
        values.put(mContext.getString(R.string.identity_username_key), email);
        values.put(mContext.getString(R.string.identity_first_name_key), "Sam");
        values.put(mContext.getString(R.string.identity_last_name_key), "Tran");
        values.put(mContext.getString(R.string.identity_mobile_key), "0400000000");
        values.put(mContext.getString(R.string.identity_email_key), email);
        values.put(mContext.getString(R.string.identity_postcode_key), "2042");
        values.put(mContext.getString(R.string.identity_password_key), password);
        values.put(mContext.getString(R.string.identity_confirm_password_key), password);
        Reply<RegistrationModel> registration = new Reply<>();
        // On success the client holds the new identity's token, as registration's own test checks.
        RegistrationModel.getRegistrationIdentityModel(mContext, values, registration);
        return registration.get();
    }

    /** Connections for this path are refused from now on, as when the network drops; tearDown undoes it. */
    private static void unreachable(final String path) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().equals(path)
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            // Failures are left for the request itself to report to its listener.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static String unique() {
        // "sdk-", then eight characters of a random UUID, then the domain. The plus-sign test
        // replaces "sdk-" with "sdk+".
        return "sdk-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private RestaurantDetailModel detail(String id, RestaurantRequestQuery query) {
        Reply<RestaurantDetailModel> detail = new Reply<>();
        RestaurantModel.getRestaurantDetailModel(mClient, id, query, detail);
        return detail.get();
    }

    private int seatsLeft(RestaurantRequestQuery query, AvailabilityModel slot) {
        // Fetches restaurant 15 again and finds the slot by id, so the count reflects bookings
        // made since.
        for (AvailabilityModel other : detail("15", query).getAvailabilityForDate(query.getDateOfBooking())) {
            if (other.getId().equals(slot.getId())) {
                return other.getNumberAvailable();
            }
        }
        // Fails the test if the slot is no longer offered for that date.
        throw new AssertionError("slot " + slot.getId() + " is gone");
    }

    private List<BookingModel> bookings() {
        Reply<List<BookingModel>> list = new Reply<>();
        BookingModel.getBookingList(mContext, 35, 1, list);
        // The new identity holds exactly one booking, so callers can use item 0.
        assertEquals(1, list.get().size());
        return list.get();
    }

    private static List<String> ids(List<RestaurantModel> restaurants) {
        List<String> ids = new ArrayList<>();
        for (RestaurantModel restaurant : restaurants) {
            ids.add(restaurant.getId());
        }
        return ids;
    }

    /** Holds what a request's listener receives. */
    private static class Reply<T> implements RequestResultListener<T> {
        /**
         * Written by the request's callback and read while waitFor pumps the looper.
         */
        private T mResult;
        private RequestError mError;
        /**
         * Set by either callback and never reset, so a Reply serves one request only.
         */
        private boolean mDone;
        /**
         * Counts every onFailed, so a request that reports twice can be detected.
         */
        private int mFailures;

        @Override
        public void onSuccess(String id, T result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onFailed(RequestError error) {
            mError = error;
            mDone = true;
            mFailures++;
        }

        /**
         * Waits for a callback and fails the test with the server's message if the request failed.
         */
        T get() {
            TestSupport.waitFor("the reply", () -> mDone);
            if (mError != null) {
                fail("the request failed: " + mError.getErrorMessage());
            }
            return mResult;
        }

        /**
         * Waits for a callback and requires that no result came. A null result would pass this
         * check.
         */
        RequestError error() {
            TestSupport.waitFor("the reply", () -> mDone);
            assertNull("the request succeeded", mResult);
            return mError;
        }

        /** Failures reported by the time the queue has settled after the reply. */
        int failures() throws InterruptedException {
            // Waits for the first reply, then sleeps half a second and runs the looper. Any later
            // failure report has then had time to arrive and be counted.
            error();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            return mFailures;
        }
    }
}
