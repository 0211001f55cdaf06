/*
 * Robolectric tests of the table-criteria screen, on its own and as the main screen's booking bar
 * opens it. Intents and results pass through parcelled(), so each screen reads its extras as it
 * would on a device. The WorkerThreadFilter shadow makes the suburb box filter on a background
 * thread, so tests pump the main looper with waitFor until suggestions or lists arrive. centre()
 * likewise advances the clock one frame at a time until a carousel settles. startMainScreen resets
 * the shared client and then waits for all six restaurants.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.common.carouselview.SnappingHorizontalCarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The shadow below replaces Filter.filter for any Filter used while these tests run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TableCriteriaActivityTest.WorkerThreadFilter.class)
public class TableCriteriaActivityTest {

    /** Filters on Android's own worker thread, as a device does: the suburb filter waits there for the server. */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
        @RealObject
        Filter mFilter;

        /**
         * Calls through to Filter's own method, which filters on a background thread and posts the
         * results back to the main looper. Suggestions therefore appear only after that looper
         * runs.
         */
        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, mFilter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /** The main screen as the launcher opens it, once it lists the six seeded restaurants. */
    static YumTableActivity startMainScreen() {
        TestSupport.reset();
        // Records the first launch as done, so the main screen does not treat this run as a first
        // launch.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
        YumTableActivity main = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        // The list loads asynchronously, and setup() returns before it arrives. The looper is
        // pumped until the adapter holds six rows.
        waitFor("the restaurant list", () -> listed(main).size() == 6);
        return main;
    }

    /** Names of the restaurants the main screen lists. */
    static List<String> listed(YumTableActivity main) {
        List<String> names = new ArrayList<>();
        Adapter adapter = ((ListView) main.findViewById(R.id.listViewRestaurants)).getAdapter();
        // The adapter is null until the first load finishes. The loop then returns an empty list
        // instead of throwing, and waitFor simply polls again.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((RestaurantModel) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The intent as another activity receives it on a device: written to a parcel and read back. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts at the current position, so the parcel must be rewound after writing or
        // the read would find nothing.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unmarshalled lazily. This class loader lets app Parcelables such as
        // RestaurantRequestQuery be found when a screen reads them.
        copy.setExtrasClassLoader(TableCriteriaActivityTest.class.getClassLoader());
        return copy;
    }

    /**
     * Asks the adapter for a fresh view at the centred index, passing nothing to reuse. It
     * therefore reports the adapter's text for that item, for example "Dinner" on a new query's
     * type carousel.
     */
    static String centred(Activity activity, int carouselId) {
        SnappingHorizontalCarouselView carousel = (SnappingHorizontalCarouselView) activity.findViewById(carouselId);
        return ((TextView) carousel.getAdapter().getView(carousel.getCenteredChildIndex(), null, carousel)).getText().toString();
    }

    /**
     * Scrolls a carousel to an item, as a swipe does. Its scroll runnable reposts itself until the
     * scroller ends, so the clock moves a frame per task until the carousel reports the item centred.
     */
    static void centre(Activity activity, int carouselId, int index) {
        SnappingHorizontalCarouselView carousel = (SnappingHorizontalCarouselView) activity.findViewById(carouselId);
        // Held in an array so the lambda can write to it. The value -1 means no centring has been
        // reported yet.
        int[] centred = {-1};
        carousel.setOnCenteredItemChangeListener((view, id, position) -> centred[0] = position);
        carousel.setCenteredChildIndex(index);
        // At 16 ms a frame, 2000 turns allow 32 s of clock time. Each turn runs the next queued
        // task, which is the carousel's reposted scroll step.
        for (int i = 0; i < 2000 && centred[0] != index; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Detached so later centring in the test cannot write into this array.
        carousel.setOnCenteredItemChangeListener(null);
        assertEquals(index, centred[0]);
    }

    @Test
    public void theScreenLeftBeforeItsFirstLayoutSavesItsStateAndThenShowsTheQuery() {
        TestSupport.reset();
        // A fresh query, under the same extra key the main screen uses to send its query.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableCriteriaActivity.class)
                .putExtra("10ed87d2-f4df-44fb-8b59-aea1ebb17b5a", new RestaurantRequestQuery(RuntimeEnvironment.getApplication()));
        // Stopping before visible() means nothing has been laid out yet.
        ActivityController<TableCriteriaActivity> controller = Robolectric.buildActivity(TableCriteriaActivity.class, intent).create().start().resume();
        // State is saved inside this window, before the first layout. The screen must still show
        // the query once it appears.
        controller.saveInstanceState(new Bundle());
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dinner", centred(controller.get(), R.id.snappingCarouselViewType));
    }

    @Test
    public void doneSetsTheBookingBarAndReloadsTheListForTheChosenSuburbPartyAndMeal() {
        YumTableActivity main = startMainScreen();
        main.findViewById(R.id.linearLayoutMealType).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TableCriteriaActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity criteria = Robolectric.buildActivity(TableCriteriaActivity.class, parcelled(started.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a new query opens on Dinner for 2 people, today
        assertEquals("Dinner", centred(criteria, R.id.snappingCarouselViewType));
        assertEquals("2", centred(criteria, R.id.snappingCarouselViewNumberOfPeople));
        // The date carousel offers ten entries.
        assertEquals(10, ((SnappingHorizontalCarouselView) criteria.findViewById(R.id.snappingCarouselViewDate)).getAdapter().getCount());

        AutoCompleteTextView suburb = (AutoCompleteTextView) criteria.findViewById(R.id.autoCompleteTextViewSuburb);
        suburb.setText("gleb");
        // Filtering runs on the worker thread. For "gleb" the adapter fills with two suggestions.
        waitFor("the suburb suggestions", () -> suburb.getAdapter().getCount() == 2);
        suburb.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down's list is held in AutoCompleteTextView's private popup field, so it is
        // read by reflection.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(suburb, "mPopup")).getListView();
        // The second suggestion is the one the reopened screen later shows as "Glebe, NSW 2037".
        shadowOf(dropDown).performItemClick(1);
        // Index 1 of the type carousel and index 2 of the people carousel return to the main
        // screen as "Lunch" and "4 people".
        centre(criteria, R.id.snappingCarouselViewType, 1);
        centre(criteria, R.id.snappingCarouselViewNumberOfPeople, 2);
        shadowOf(criteria).clickMenuItem(R.id.menu_item_done);

        assertTrue(criteria.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(criteria).getResultCode());

        // The reply goes back against the original request intent, and it is parcelled as well.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(criteria).getResultIntent()));
        assertEquals("Lunch", ((TextView) main.findViewById(R.id.textViewMealType)).getText().toString());
        // Runs of spaces are collapsed, so the check does not depend on the spacing between the
        // number and the word.
        assertEquals("4 people", ((TextView) main.findViewById(R.id.textViewNumberOfPeople)).getText().toString().replaceAll(" +", " "));
        // The new query reloads the list from the server. Two restaurants match the chosen suburb.
        waitFor("the Glebe restaurants", () -> listed(main).size() == 2);
        assertTrue(listed(main).contains("Pasta Corner") && listed(main).contains("Saigon Morning"));

        // the booking bar opens the screen again on the criteria now in use
        main.findViewById(R.id.linearLayoutDate).performClick();
        // The date part of the bar starts the screen again, and its intent carries the query now
        // in use.
        criteria = Robolectric.buildActivity(TableCriteriaActivity.class, parcelled(shadowOf(main).getNextStartedActivity())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lunch", centred(criteria, R.id.snappingCarouselViewType));
        assertEquals("4", centred(criteria, R.id.snappingCarouselViewNumberOfPeople));
        assertEquals("Glebe, NSW 2037", ((TextView) criteria.findViewById(R.id.autoCompleteTextViewSuburb)).getText().toString());
    }
}
