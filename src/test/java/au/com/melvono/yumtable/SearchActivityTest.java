/*
 * Robolectric tests of the search screen, where the query is typed into the EditText that serves
 * as the action bar's custom view. Suggestions load asynchronously into one ListView that mixes
 * section headings with entries. Picking a suburb finishes the screen with a result that is handed
 * to the main screen by hand. Picking a restaurant starts the detail screen and keeps search open.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;

import static au.com.melvono.yumtable.TableCriteriaActivityTest.listed;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.parcelled;
import static au.com.melvono.yumtable.TableCriteriaActivityTest.startMainScreen;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Setting the text is what starts the search; this returns without waiting for suggestions.
     */
    private static ActionBarActivity search(ShadowActivity.IntentForResult started, String text) {
        ActionBarActivity search = Robolectric.buildActivity(SearchActivity.class, parcelled(started.intent)).setup().get();
        ((EditText) search.getSupportActionBar().getCustomView()).setText(text);
        return search;
    }

    private static String row(ListView list, int position) {
        // Rows are built through the adapter with no recycled view. Heading rows are read from
        // textViewHeading and others from textViewCuisine.
        View view = list.getAdapter().getView(position, null, list);
        TextView heading = (TextView) view.findViewById(R.id.textViewHeading);
        return ((TextView) (heading != null ? heading : view.findViewById(R.id.textViewCuisine))).getText().toString();
    }

    @Test
    public void typedTextFillsBothSectionsAndASuburbPickReloadsTheListForIt() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActionBarActivity search = search(started, "ur");
        ListView list = (ListView) search.findViewById(R.id.listView);
        // Item 4 is the first restaurant entry, so once it is a SuggestionModel both sections have
        // been filled.
        waitFor("the suggestions", () -> list.getAdapter().getItem(4) instanceof SuggestionModel);
        assertEquals(Arrays.asList("Current Location", "Suburb", "Surry Hills, NSW 2010", "Restaurants", "Harbour Grill, Surry Hills"),
                Arrays.asList(row(list, 0), row(list, 1), row(list, 2), row(list, 3), row(list, 4)));

        // Position 2 is the suburb entry. Picking it sets RESULT_OK and finishes the screen.
        shadowOf(list).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());
        // The result is returned by hand, as in RestaurantFilterActivityTest.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(search).getResultIntent()));
        waitFor("the Surry Hills restaurants", () -> listed(main).size() == 2);
        assertTrue(listed(main).containsAll(Arrays.asList("Harbour Grill", "Spice Route")));
    }

    @Test
    public void textTypedJustBeforeLeavingIsSearchedOnReturnAndNotAfterTheScreenHasGone() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, parcelled(started.intent)).setup();
        EditText field = (EditText) controller.get().getSupportActionBar().getCustomView();
        field.setText("ur");
        controller.pause().stop();
        // Text typed before leaving must still yield suggestions once the screen resumes.
        controller.start().resume();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        waitFor("the suggestions", () -> list.getAdapter().getItem(4) instanceof SuggestionModel);

        field.setText("spice");
        // The text changes and the screen is destroyed straight away, so any delayed search would
        // fire after it has gone.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        // No assertion follows, so this checks only that the 1.5-second delay passes without
        // error.
        waitFor("the search delay to pass", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aRestaurantPickOpensItsDetailAndNoMatchShowsTheWarning() {
        YumTableActivity main = startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActionBarActivity search = search(started, "spice");
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitFor("the suggestions", () -> list.getAdapter().getCount() == 4);
        // Row 3 of the four is tapped and must start the detail screen.
        shadowOf(list).performItemClick(3);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The string extra uses the same key as the intent built in RestaurantDetailActivityTest,
        // and the search screen stays open.
        assertEquals("23", detail.getStringExtra("944f7202-5536-40f4-9705-09b499053692"));
        assertFalse(search.isFinishing());

        ((EditText) search.getSupportActionBar().getCustomView()).setText("zzz");
        // Text that matches nothing must make the warning view visible.
        View warning = search.findViewById(R.id.textViewWarning);
        waitFor("the warning", () -> warning.getVisibility() == View.VISIBLE);
    }
}
