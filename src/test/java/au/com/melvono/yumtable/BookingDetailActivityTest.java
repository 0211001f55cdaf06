/*
 * Robolectric tests of the booking detail screen, opened from the bookings list with the helpers
 * of BookingListFragmentTest, which register a user and book directly on the server. Tapping a
 * list row starts the detail activity for a result. Robolectric only records that start, so each
 * test builds the detail activity from the captured intent itself. To make the list reload, a test
 * hands the result back through receiveResult. Cancellation and receipt download are checked
 * through the dialogs and the view intent the screen produces.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static au.com.melvono.yumtable.BookingListFragmentTest.book;
import static au.com.melvono.yumtable.BookingListFragmentTest.bookingList;
import static au.com.melvono.yumtable.BookingListFragmentTest.openBookings;
import static au.com.melvono.yumtable.BookingListFragmentTest.register;
import static au.com.melvono.yumtable.BookingListFragmentTest.text;
import static au.com.melvono.yumtable.BookingListFragmentTest.waitForRow;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        BookingListFragmentTest.reset();
    }

    @Test
    public void cancelCancelsOnTheServerAndTheListReloadsWithTheNewStatus() throws Exception {
        // Books two people at the restaurant with id "15", so the list will hold exactly the one
        // row that openRow waits for.
        book(register(), "15", 2);
        YumTableActivity main = openBookings();
        ShadowActivity.IntentForResult opened = openRow(main);
        // Robolectric does not start the recorded activity, so it is built here from the captured
        // intent.
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, opened.intent).setup().get();
        assertEquals("Bella Cucina", text(detail.getWindow().getDecorView(), R.id.textViewRestaurantName));

        // The cancel tap opens a confirmation dialog, and its positive button sends the
        // cancellation.
        detail.findViewById(R.id.textViewCancelBooking).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The latest dialog is the outcome dialog once the response arrives. Its content view is
        // checked for null first, because the dialog showing before it may have no content view.
        waitFor("the cancellation", () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && "Your booking has been cancelled.".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Closing the outcome dialog finishes the screen with RESULT_OK, which is what tells the
        // list to reload.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The result is handed back to the list's activity by hand, standing in for the return
        // from the detail screen.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded status", () -> "Cancelled".equals(text(waitForRow(main, "Bella Cucina"), R.id.textViewStatus)));
        // a cancelled booking offers no cancel
        detail = Robolectric.buildActivity(BookingDetailActivity.class, openRow(main).intent).setup().get();
        // The row is reopened with a new intent, because the reloaded booking is now cancelled and
        // the screen should hide the cancel option.
        assertEquals(View.GONE, detail.findViewById(R.id.textViewCancelBooking).getVisibility());
    }

    @Test
    public void aCancellationStillOutWhenTheScreenStopsShowsItsOutcomeOnReturn() throws Exception {
        book(register(), "15", 2);
        ActivityController<BookingDetailActivity> detail = Robolectric.buildActivity(BookingDetailActivity.class, openRow(openBookings()).intent).setup();
        detail.get().findViewById(R.id.textViewCancelBooking).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The screen stops and resumes while the cancellation is still out. The outcome dialog
        // must still appear, and the cancel view must be enabled again afterwards.
        detail.pause().stop().restart().start().resume();
        waitFor("the cancellation", () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && "Your booking has been cancelled.".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertTrue(detail.get().findViewById(R.id.textViewCancelBooking).isEnabled());
    }

    @Test
    public void receiptDownloadSavesThePdfAndOpensIt() throws Exception {
        book(register(), "15", 3);
        YumTableActivity main = openBookings();
        final BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, openRow(main).intent).setup().get();
        // Earlier recorded starts are cleared, so the peek below can only see the activity that
        // the download launches.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.textViewDownloadReceipt).performClick();
        waitFor("the receipt", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent's data is a local file. Reading its bytes confirms the receipt was saved
        // on disk, not merely linked.
        byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
        // ISO-8859-1 maps each byte to one character, so the check for the PDF header works on the
        // raw bytes.
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF"));
    }

    private static ShadowActivity.IntentForResult openRow(YumTableActivity main) {
        waitForRow(main, "Bella Cucina");
        ListView list = (ListView) bookingList(main).getView().findViewById(R.id.listViewRestaurants);
        // The tapped view comes from the adapter rather than from the list's laid-out children, so
        // the tap works even before layout. Position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The start that the row tap recorded is taken from the activity's queue and returned with
        // its intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookingDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }
}
