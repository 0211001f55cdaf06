/*
 * Robolectric tests of the filter screen as the main screen starts it for a result. Each test taps
 * the filter menu, takes the recorded for-result intent and builds the filter activity from a
 * parcelled copy. It then changes choices, and done delivers the result back by hand. After that
 * the main list reloads asynchronously and is waited for. Cuisine is picked in a ListView panel
 * added under parentPanel, and the main looper is idled after each tap so the posted work runs
 * before the views are read.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import static au.com.melvono.yumtable.TableCriteriaActivityTest.centre;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.listed;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.parcelled;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.startMainScreen;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantFilterActivityTest {

    /** Taps the cuisine field and then the cuisine in the panel that slides up. */
    private static void pickCuisine(Activity filter, String cuisine) {
        filter.findViewById(R.id.textViewCuisine).performClick();
        // Idling lets the panel be added under parentPanel before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView panel = (ListView) ((ViewGroup) filter.findViewById(R.id.parentPanel)).getChildAt(0);
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            if (cuisine.equals(panel.getAdapter().getItem(i))) {
                // Every matching row is clicked. If no row matches, nothing is clicked and the
                // cuisine field keeps its old value.
                shadowOf(panel).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Done on the filter screen, and its result handed back to the main screen as Android does. */
    private static void done(YumTableActivity main, ShadowActivity.IntentForResult started, Activity filter) {
        // The done item must set RESULT_OK before the result is handed back.
        shadowOf(filter).clickMenuItem(R.id.menu_item_done);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not return results between activities, so the original start intent and
        // the parcelled result are passed to the main screen by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(filter).getResultIntent()));
    }

    @Test
    public void oneCuisineListsOnlyThatCuisine() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_filter);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(RestaurantFilterActivity.class, parcelled(started.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        pickCuisine(filter, "Italian");
        assertEquals("Italian", ((TextView) filter.findViewById(R.id.textViewCuisine)).getText().toString());
        // No children under parentPanel means the panel closed after the pick.
        assertEquals(0, ((ViewGroup) filter.findViewById(R.id.parentPanel)).getChildCount());
        done(main, started, filter);
        waitFor("the Italian restaurants", () -> listed(main).size() == 2);
        // The two names are compared as sets, so their order in the list is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Bella Cucina", "Pasta Corner")), new HashSet<>(listed(main)));
    }

    @Test
    public void theCuisinePanelStillWorksAfterTheScreenIsRecreated() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_filter);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<RestaurantFilterActivity> controller =
                Robolectric.buildActivity(RestaurantFilterActivity.class, parcelled(started.intent)).setup();
        controller.get().findViewById(R.id.textViewCuisine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated with the panel open. The panel is then read from the new
        // instance, so it must be rebuilt there.
        controller.recreate();
        ViewGroup panels = (ViewGroup) controller.get().findViewById(R.id.parentPanel);
        ListView panel = (ListView) panels.getChildAt(0);
        // The cast to ArrayAdapter is unchecked; getPosition returns -1 if "Italian" is absent.
        shadowOf(panel).performItemClick(((ArrayAdapter<String>) panel.getAdapter()).getPosition("Italian"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Italian", ((TextView) controller.get().findViewById(R.id.textViewCuisine)).getText().toString());
        assertEquals(0, panels.getChildCount());

        // Home closes a recreated panel rather than the screen.
        controller.get().findViewById(R.id.textViewCuisine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second recreation with the panel open checks that Home still closes the rebuilt panel.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        // Home must leave the screen running rather than finish it.
        assertFalse(controller.get().isFinishing());
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.parentPanel)).getChildCount());
    }

    @Test
    public void resetDropsTheCuisineAndSortByNameOrdersTheListAtThePriceChosen() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_filter);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(RestaurantFilterActivity.class, parcelled(started.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        pickCuisine(filter, "Thai");
        // Reset comes after the Thai pick, so the list that follows holds more than one cuisine.
        filter.findViewById(R.id.buttonReset).performClick();
        // centre moves each carousel to position 1; the resulting sort and price come from the
        // screen's options.
        centre(filter, R.id.snappingCarouselSortOptions, 1);
        centre(filter, R.id.snappingCarouselPrice, 1);
        done(main, started, filter);
        waitFor("the cheapest restaurants", () -> listed(main).size() == 3);
        // A list, not a set, is compared here, so the alphabetical order is checked.
        assertEquals(Arrays.asList("Pasta Corner", "Saigon Morning", "Spice Route"), listed(main));
    }
}
