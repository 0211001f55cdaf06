/*
 * Robolectric tests that drive the booking wizard for restaurant 31. Most tests open the
 * restaurant's detail page, tap Book now, and build the wizard from the intent that tap started.
 * They then wait until the date carousel holds more than one date. From there they move the
 * carousels and tap Continue and Confirm, and they read the booking sentence on the confirm page
 * or the last page. That sentence is checked against the server's booking list, a share intent,
 * recreation, a stop and restart, and a reply that arrives after the wizard has closed. Carousel
 * scrolls are driven by hand, one main-looper task per 16 ms of shadow clock, because the scroll
 * reposts itself until the clock moves.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import static au.com.melvono.yumtable.BookingListFragmentTest.findText;
import static au.com.melvono.yumtable.BookingListFragmentTest.register;
import static au.com.melvono.yumtable.BookingListFragmentTest.text;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingWizardActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears shared state before every test, so bookings and logins from one test cannot show
        // up in the next.
        BookingListFragmentTest.reset();
    }

    @Test
    public void bookNowPlacesTheBookingOnTheServerAndTheLastPageNamesIt() {
        register();
        BookingWizardActivity wizard = bookNow();
        // The time is read before Continue, while the time carousel is still on screen, so it can
        // be compared with the sentence and the server later.
        String time = centredTime(wizard);

        wizard.findViewById(R.id.buttonContinue).performClick();
        waitFor("the confirm page", () -> wizard.findViewById(R.id.buttonConfirm) != null);
        wizard.findViewById(R.id.buttonConfirm).performClick();
        waitFor("the last page", () -> wizard.findViewById(R.id.buttonShareBooking) != null);
        String sentence = text(wizard.findViewById(R.id.frameLayoutFragmentPanel), R.id.textViewBookingDetail);
        // The sentence must start with the restaurant and day and must contain the centred time
        // with the default party of 2.
        assertTrue(sentence, sentence.startsWith("Dinner at Pasta Corner on ") && sentence.contains(" at " + time + " for 2 people"));

        // A one-element array lets the anonymous callback hand its result out, because a local
        // variable used inside it would have to stay unassigned after capture.
        final List<BookingModel>[] held = new List[1];
        BookingModel.getBookingList(wizard, 35, 1, new RequestResultListener<List<BookingModel>>() {
            @Override
            public void onSuccess(String requestId, List<BookingModel> result) {
                held[0] = result;
            }

            @Override
            public void onFailed(RequestError requestError) {
                // A failed listing fails the test at once with the server's message, instead of
                // leaving waitFor to time out.
                throw new AssertionError(requestError.getErrorMessage());
            }
        });
        waitFor("the server's bookings", () -> held[0] != null);
        // Exactly one booking proves that Confirm sent one booking, and that reset left none from
        // earlier tests.
        assertEquals(1, held[0].size());
        assertEquals("Pasta Corner", held[0].get(0).getDetailModel().getName());
        assertEquals(time, held[0].get(0).getUserReadableBookingTime(wizard));
        assertEquals(2, held[0].get(0).getQuantity());

        wizard.findViewById(R.id.buttonShareBooking).performClick();
        // Share starts a chooser, and the chooser carries the real share intent in EXTRA_INTENT,
        // so the text is read from the inner intent.
        Intent shared = shadowOf(wizard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // indexOf(" people") + 7 keeps the sentence up to the end of "people", because " people"
        // is 7 characters long. For "... for 2 people on ..." the kept part ends at "2 people".
        assertTrue(text, text.contains(sentence.substring(0, sentence.indexOf(" people") + 7))
                && text.contains(wizard.getString(R.string.map_share_intent_url)));
    }

    @Test
    public void aRecreatedWizardStaysOnTheConfirmPageAndConfirmGoesToTheLastPage() {
        register();
        ActivityController<BookingWizardActivity> controller = bookNowController();
        controller.get().findViewById(R.id.buttonContinue).performClick();
        waitFor("the confirm page", () -> controller.get().findViewById(R.id.buttonConfirm) != null);
        String sentence = text(controller.get().findViewById(R.id.frameLayoutFragmentPanel), R.id.textViewBookingDetail);

        // recreate destroys the wizard and builds a new one from its saved state, so later lookups
        // must use this new instance, not controller.get() from before.
        BookingWizardActivity wizard = controller.recreate().get();
        // Idling 200 ms of shadow clock lets the recreated wizard restore its confirm page before
        // the sentence is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(sentence, text(wizard.findViewById(R.id.frameLayoutFragmentPanel), R.id.textViewBookingDetail));
        wizard.findViewById(R.id.buttonConfirm).performClick();
        waitFor("the last page", () -> wizard.findViewById(R.id.buttonShareBooking) != null);
    }

    @Test
    public void aRefusedBookingShowsTheServersMessageAndConfirmStaysUsable() {
        // No registration here, only a saved token. The asserted message shows that the server
        // refuses to authorise this token.
        YumtableClient.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken("a-token-the-server-forgot");
        BookingWizardActivity wizard = bookNow();
        wizard.findViewById(R.id.buttonContinue).performClick();
        waitFor("the confirm page", () -> wizard.findViewById(R.id.buttonConfirm) != null);
        wizard.findViewById(R.id.buttonConfirm).performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Authorization has been denied for this request.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // After the refusal, Confirm must be enabled again so the user can retry.
        assertTrue(wizard.findViewById(R.id.buttonConfirm).isEnabled());
    }

    @Test
    public void aConfirmDroppedWhenTheScreenStopsCanBeTappedAgainOnReturn() {
        register();
        ActivityController<BookingWizardActivity> controller = bookNowController();
        BookingWizardActivity wizard = controller.get();
        wizard.findViewById(R.id.buttonContinue).performClick();
        waitFor("the confirm page", () -> wizard.findViewById(R.id.buttonConfirm) != null);
        wizard.findViewById(R.id.buttonConfirm).performClick();
        // The confirm request is still out when the screen pauses and stops. After returning, the
        // button must not stay disabled waiting for a reply.
        controller.pause().stop().restart().start().resume();
        assertTrue(wizard.findViewById(R.id.buttonConfirm).isEnabled());
    }

    @Test
    public void moreTimesLabelOpensTheFirstHiddenTimeAndContinueAsksALoggedOutUserToLogIn() {
        // Pasta Corner has four dinner times: three labels and "& 1 more"
        RestaurantDetailActivity detail = openDetail("31");
        findText(detail.getWindow().getDecorView(), "& 1 more").performClick();
        BookingWizardActivity wizard = openWizard(shadowOf(detail).getNextStartedActivity());
        // The label opens the wizard on the first time it hid, which is the fourth dinner time.
        assertEquals("8:30 PM", centredTime(wizard));

        wizard.findViewById(R.id.buttonContinue).performClick();
        // A logged-out user is sent to the login wizard for a result, not to the confirm page.
        ShadowActivity.IntentForResult login = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(LoginWizardActivity.class.getName(), login.intent.getComponent().getClassName());
        register();
        // Sending RESULT_OK back, after registering, makes the wizard resume and go on to the
        // confirm page without another tap.
        shadowOf(wizard).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor("the confirm page", () -> wizard.findViewById(R.id.buttonConfirm) != null);
        String sentence = text(wizard.findViewById(R.id.frameLayoutFragmentPanel), R.id.textViewBookingDetail);
        assertTrue(sentence, sentence.contains(" at 8:30 PM for 2 people"));
    }

    @Test
    public void anotherDateTakesItsTimesFromTheServerAndTheConfirmPageNamesIt() {
        register();
        BookingWizardActivity wizard = bookNow();
        // Index 2 of the date carousel is taken as two days from today; the day string below
        // relies on that.
        centre((SnappingHorizontalCarouselView) wizard.findViewById(R.id.snappingCarouselViewDate), 2);
        // Continue stays disabled until the server's times for the new date have arrived.
        waitFor("the times of that date", () -> wizard.findViewById(R.id.buttonContinue).isEnabled());
        // The third time for that date is expected to read 7:30 PM in the sentence.
        centre((SnappingHorizontalCarouselView) wizard.findViewById(R.id.snappingCarouselTime), 2);

        // Full English weekday, two-digit day of month and short month name, matching how the
        // wizard prints the day.
        String day = DateTimeFormatter.ofPattern("EEEE dd MMM", Locale.ENGLISH).format(LocalDate.now().plusDays(2));
        String sentence = confirmPageSentence(wizard);
        assertTrue(sentence, sentence.contains(" on " + day + " at 7:30 PM for 2 people"));
    }

    @Test
    public void aLaterBookingDateStaysCentredWhenAllDatesArriveAndIsTheOneBooked() {
        register();
        Application app = RuntimeEnvironment.getApplication();
        RestaurantRequestQuery query = new RestaurantRequestQuery(app);
        // The query asks for a booking three days ahead, so the wizard must centre a later date
        // and not today.
        query.setDateAndTimeOfBooking(System.currentTimeMillis() + Duration.ofDays(3).toMillis());
        Intent intent = new Intent(app, RestaurantDetailActivity.class)
                .putExtra("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8", query)
                .putExtra("944f7202-5536-40f4-9705-09b499053692", "31");
        RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        waitFor("the deals", () -> findText(detail.getWindow().getDecorView(), "& 1 more") != null);
        detail.findViewById(R.id.buttonBookNow).performClick();
        BookingWizardActivity wizard = Robolectric.buildActivity(BookingWizardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // the date carousel slides back to the booking date, so the clock moves on with each step
        long end = System.currentTimeMillis() + 20000;
        // This cannot use waitFor, because the carousel slides back to the booking date only while
        // the shadow clock advances. Each pass moves the clock 16 ms and runs one task. The loop
        // stops when the looper is idle and more than one date is loaded, or after 20 s of real
        // time.
        while (System.currentTimeMillis() < end && !(shadowOf(Looper.getMainLooper()).isIdle()
                && wizard.findViewById(R.id.snappingCarouselViewDate) != null
                && ((SnappingHorizontalCarouselView) wizard.findViewById(R.id.snappingCarouselViewDate)).getAdapter().getCount() > 1)) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        String day = DateTimeFormatter.ofPattern("EEEE dd MMM", Locale.ENGLISH).format(LocalDate.now().plusDays(3));
        String sentence = confirmPageSentence(wizard);
        // The sentence must name the day three ahead and 5:30 PM, so the later date stayed centred
        // after all dates arrived.
        assertTrue(sentence, sentence.contains(" on " + day + " at 5:30 PM for 2 people"));
    }

    @Test
    public void closingTheWizardWhileAnotherDatesTimesLoadIgnoresTheirLateReply() {
        ActivityController<BookingWizardActivity> controller = bookNowController();
        // the times of the other date are asked for, and the reply comes only after the wizard has closed
        RequestQueue queue = YumtableClient.getInstance(controller.get()).getRequestQueue();
        // Stopping the queue holds the times request, so its reply can only be delivered after the
        // wizard is destroyed.
        queue.stop();
        centre((SnappingHorizontalCarouselView) controller.get().findViewById(R.id.snappingCarouselViewDate), 2);
        controller.pause().stop().destroy();
        boolean[] answered = new boolean[1];
        // The listener is added after destroy, and |= keeps the flag true once any finished
        // request has "availabletimes" in its URL.
        queue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("availabletimes"));
        queue.start();
        // The test asserts only that the late reply is delivered and handled; reaching the end
        // without an exception is the check.
        waitFor("the server's reply", () -> answered[0]);
    }

    /** Continues to the confirm page and reads its booking sentence. */
    private static String confirmPageSentence(BookingWizardActivity wizard) {
        wizard.findViewById(R.id.buttonContinue).performClick();
        waitFor("the confirm page", () -> wizard.findViewById(R.id.buttonConfirm) != null);
        // Confirm exists only on the confirm page, so waiting for it makes sure the sentence comes
        // from that page.
        return text(wizard.findViewById(R.id.frameLayoutFragmentPanel), R.id.textViewBookingDetail);
    }

    /** Opens a restaurant's detail the way the restaurant list does, with a new query (today, dinner, 2 people). */
    private static RestaurantDetailActivity openDetail(String restaurantId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RestaurantDetailActivity.class)
                .putExtra("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8", new RestaurantRequestQuery(app))
                .putExtra("944f7202-5536-40f4-9705-09b499053692", restaurantId);
        RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        // The "& 1 more" label appears only once the deals have loaded, so Book now and the label
        // can be tapped safely afterwards.
        waitFor("the deals", () -> findText(detail.getWindow().getDecorView(), "& 1 more") != null);
        return detail;
    }

    /** Taps Book now on Pasta Corner, which has four dinner times. */
    private static BookingWizardActivity bookNow() {
        return bookNowController().get();
    }

    private static ActivityController<BookingWizardActivity> bookNowController() {
        RestaurantDetailActivity detail = openDetail("31");
        detail.findViewById(R.id.buttonBookNow).performClick();
        // The detail page only records the started intent, so the wizard is built here from that
        // intent.
        return wizardController(shadowOf(detail).getNextStartedActivity());
    }

    private static BookingWizardActivity openWizard(Intent intent) {
        return wizardController(intent).get();
    }

    private static ActivityController<BookingWizardActivity> wizardController(Intent intent) {
        // Fails early if the tap started some other screen.
        assertEquals(BookingWizardActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BookingWizardActivity> controller = Robolectric.buildActivity(BookingWizardActivity.class, intent).setup();
        BookingWizardActivity wizard = controller.get();
        // The wizard is treated as ready only when the date carousel exists and holds more than
        // one date, so a lone initial entry is not enough.
        waitFor("the bookable dates", () -> wizard.findViewById(R.id.snappingCarouselViewDate) != null
                && ((SnappingHorizontalCarouselView) wizard.findViewById(R.id.snappingCarouselViewDate)).getAdapter().getCount() > 1);
        // Clearing the recorded starts means later lookups see only activities started by the
        // test's own taps, such as the share chooser or the login wizard.
        shadowOf(wizard).clearNextStartedActivities();
        return controller;
    }

    /** Centres an item as a swipe does; the carousel's scroll reposts itself until the clock has moved on. */
    private static void centre(SnappingHorizontalCarouselView carousel, int index) {
        carousel.setCenteredChildIndex(index);
        // Runs at most 100 frames of 16 ms, or 1.6 s of shadow clock, and stops as soon as the
        // main looper has nothing left to run.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String centredTime(Activity wizard) {
        SnappingHorizontalCarouselView times = (SnappingHorizontalCarouselView) wizard.findViewById(R.id.snappingCarouselTime);
        Adapter adapter = times.getAdapter();
        // The times must be visible, so the value read is the time the user actually sees centred.
        assertEquals(View.VISIBLE, ((View) times.getParent()).getVisibility());
        // The time adapter holds display strings, so the centred item can be compared directly
        // with the sentence.
        return (String) adapter.getItem(times.getCenteredChildIndex());
    }
}
