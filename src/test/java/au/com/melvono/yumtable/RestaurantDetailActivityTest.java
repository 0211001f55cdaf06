/*
 * Robolectric tests that drive the restaurant detail screen in two ways. One opens it from the
 * main list: a row is tapped and the intent the main screen started is fed into a new activity.
 * The other builds it straight from an intent while the app-wide Volley request queue is stopped,
 * so its requests stay pending through a lifecycle change. Results arrive asynchronously, so every
 * check on loaded data first polls through TestSupport.waitFor. The queue is the single instance
 * held by YumtableClient, and each test that calls loadingDetail starts it again before waiting.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import static au.com.melvono.yumtable.TableCriteriaActivityTest.listed;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.parcelled;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.startMainScreen;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailActivityTest {

    /** Taps the restaurant's row on the main screen and opens the detail screen it starts. */
    private static Activity openFromList(String name) {
        YumTableActivity main = startMainScreen();
        ListView list = (ListView) main.findViewById(R.id.listViewRestaurants);
        // The row is found by name through listed(main), so the name must be in the list;
        // otherwise indexOf gives -1.
        shadowOf(list).performItemClick(listed(main).indexOf(name));
        // Robolectric records a started activity instead of launching it, so the intent is taken
        // from the shadow, passed through parcelled, and a new activity is built from it. setup()
        // runs create, start and resume.
        Activity detail = Robolectric.buildActivity(RestaurantDetailActivity.class,
                parcelled(shadowOf(main).getNextStartedActivity())).setup().get();
        // Visibility alone does not show which restaurant loaded, so the wait also checks that the
        // name field holds the requested name.
        waitFor(name, () -> detail.findViewById(R.id.relativeLayoutMain).getVisibility() == View.VISIBLE
                && name.equals(text(detail, R.id.textViewRestaurantName)));
        return detail;
    }

    /**
     * The id must belong to a TextView in the activity; a missing id ends in a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDealsForTheQueryDateAndMealAndLoadsASimilarRestaurantOnTap() {
        Activity detail = openFromList("Bella Cucina");
        assertEquals("Newtown 2042 | Italian | $$$", text(detail, R.id.textViewSuburbTypeAndPriceCategory));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageViewAmexCard).getVisibility());

        // today's dinner deals, each with its time slots
        SnappingHorizontalCarouselView deals = (SnappingHorizontalCarouselView) detail.findViewById(R.id.snappingCarouselViewDeals);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < deals.getAdapter().getCount(); i++) {
            // Each card is built through the adapter with no recycled view, so the carousel need
            // not lay out. For example, "25% off food 3 5:30 PM" is the deal text, then 3 slots,
            // then the text of the first slot.
            View card = deals.getAdapter().getView(i, null, deals);
            ViewGroup slots = (ViewGroup) card.findViewById(R.id.linearLayoutTimeSlots);
            // getChildAt(0) expects every card to have at least one time slot.
            cards.add(((TextView) card.findViewById(R.id.textViewDealText)).getText() + " " + slots.getChildCount()
                    + " " + ((TextView) slots.getChildAt(0)).getText());
        }
        assertEquals(Arrays.asList("25% off food 3 5:30 PM", "15% off the bill 2 8:30 PM"), cards);

        ViewGroup similar = (ViewGroup) detail.findViewById(R.id.linearLayoutSimilar);
        // Similar restaurants load after the details, so the wait needs exactly two entries before
        // tapping the second.
        waitFor("the similar restaurants", () -> similar.getChildCount() == 2);
        similar.getChildAt(1).performClick();
        // The name is read from the same activity, so tapping a similar restaurant reloads this
        // screen in place rather than opening another.
        waitFor("Pasta Corner", () -> "Pasta Corner".equals(text(detail, R.id.textViewRestaurantName)));
        assertEquals("Glebe 2037 | Italian | $", text(detail, R.id.textViewSuburbTypeAndPriceCategory));
        // it takes Visa only
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageViewAmexCard).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageViewVisaCard).getVisibility());
    }

    private static RequestQueue queue() {
        return YumtableClient.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
    }

    /** The detail screen of Pasta Corner for a new query (today, dinner, 2 people); its requests wait until the queue starts again. */
    private static ActivityController<RestaurantDetailActivity> loadingDetail() {
        TestSupport.reset();
        // With the queue stopped, the screen's requests queue up but get no response until a test
        // starts it again.
        queue().stop();
        Application app = RuntimeEnvironment.getApplication();
        // Both extras are keyed by fixed strings. SearchActivityTest reads the second key from the
        // intent the search screen starts.
        Intent intent = new Intent(app, RestaurantDetailActivity.class)
                .putExtra("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8", new RestaurantRequestQuery(app))
                .putExtra("944f7202-5536-40f4-9705-09b499053692", "31");
        return Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup();
    }

    private static void waitForPastaCorner(ActivityController<RestaurantDetailActivity> controller) {
        // This wait uses scrollViewContainer, whereas openFromList waits on relativeLayoutMain.
        waitFor("the details", () -> controller.get().findViewById(R.id.scrollViewContainer).getVisibility() == View.VISIBLE
                && "Pasta Corner".equals(text(controller.get(), R.id.textViewRestaurantName)));
    }

    @Test
    public void leavingTheAppWhileTheDetailsLoadShowsThemOnReturn() {
        ActivityController<RestaurantDetailActivity> controller = loadingDetail();
        // The screen is stopped before the queue restarts, so responses become available while it
        // is in the background.
        controller.pause().stop();
        queue().start();
        // The wait passes only if the restarted screen shows details that arrived while it was
        // stopped.
        controller.restart().resume();
        waitForPastaCorner(controller);
    }

    @Test
    public void turningTheDeviceBeforeTheDetailsArriveStillShowsThem() {
        ActivityController<RestaurantDetailActivity> controller = loadingDetail();
        // recreate() replaces the activity, and controller.get() then returns the new instance.
        // waitForPastaCorner reads it afresh on each poll.
        controller.recreate();
        // The queue restarts only after recreation, so the requests made by the first instance are
        // answered once it is gone.
        queue().start();
        waitForPastaCorner(controller);
    }

    @Test
    public void aMenuRowDownloadsTheMenuIntoTheCacheFolderAndOpensIt() throws Exception {
        Activity detail = openFromList("Bella Cucina");
        ViewGroup menus = (ViewGroup) detail.findViewById(R.id.linearLayoutMenu);
        assertEquals(3, menus.getChildCount());
        assertEquals("Wine List", ((TextView) menus.getChildAt(2)).getText().toString());
        menus.getChildAt(2).performClick();

        // A lambda cannot assign a local variable, so a one-element array holds the intent it
        // captures.
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in the array.
        waitFor("the menu viewer", () -> (view[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        File pdf = new File(view[0].getData().getPath());
        // The path is the cache directory joined by plain string concatenation with the resource
        // string, so that string carries its own separator.
        assertEquals(new File(detail.getExternalCacheDir() + detail.getString(R.string.pdf_menu_directory)), pdf.getParentFile());
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF reads without decoding
        // errors before the header and text checks.
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF") && content.contains("Wine List"));
        waitFor("the progress to hide", () -> detail.findViewById(R.id.linearLayoutProgress).getVisibility() == View.GONE);
    }
}
