/*
 * Robolectric tests of the account screen, reached through the navigation drawer and run against
 * the server reached through the shared server helper. Each test starts from a newly registered
 * user whose token is already saved in the client, so the app opens logged in. The tests drive the
 * screen through the drawer's third row. They check the outcome in two places: on the server, by
 * calling it directly with the same token, and in the app's stored preferences. Two tests pause or
 * destroy the activity while a request is still out, to check that its result is still handled.
 */
package au.com.melvono.yumtable;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.AccountInfoFragment;
import au.com.melvono.yumtable.fragments.RestaurantsFragment;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;
import au.com.melvono.yumtable.yumtablesdk.request.CustomerRequest;

import static au.com.melvono.yumtable.LoginWizardActivityTest.server;
import static au.com.melvono.yumtable.LoginWizardActivityTest.uniqueEmail;
import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {

    private YumTableActivity mMain;
    private String mEmail;
    private String mToken;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // This is the same call the booking helpers use to skip the walkthrough, so the activity
        // opens straight to the main screens.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
        // A user of this test alone, logged in as a login leaves the app.
        mEmail = uniqueEmail();
        // The register response carries the access token in its Token field. A fresh address from
        // uniqueEmail keeps each test's account apart on the server.
        mToken = new JSONObject(server("POST", "/identity/api/account/register", "{\"Email\":\"" + mEmail
                + "\",\"Password\":\"secret9\",\"ConfirmPassword\":\"secret9\",\"FirstName\":\"Ava\",\"LastName\":\"Lee\","
                + "\"Mobile\":\"0411111111\"}", null)).getString("Token");
        // Saving the token before any activity is built makes the app start logged in. openAccount
        // relies on this, because the drawer's row 2 reads "Account" only when a user is logged
        // in.
        YumtableClient.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken(mToken);
    }

    @Test
    public void accountShowsTheServersDetailsAndSaveChangesTheServersCustomer() throws Exception {
        Fragment account = openAccount();
        field(account, R.id.editTextFirstName).setText("Avery");
        field(account, R.id.editTextPhone).setText("0422222222");
        // The save button doubles as the finished signal: the wait below treats it being enabled
        // again as the save having come back.
        account.getView().findViewById(R.id.buttonSave).performClick();
        waitFor("the save", () -> account.getView().findViewById(R.id.buttonSave).isEnabled());

        // Reading the customer back from the server proves the edit reached the server, not just
        // the text fields. The next line checks the app's stored copy as well.
        JSONObject contact = new JSONObject(server("GET", "/yumtable/customer", null, mToken)).getJSONObject("ContactDetails");
        assertEquals("Avery", contact.getString("FirstName"));
        assertEquals("0422222222", contact.getString("Mobile"));
        assertEquals("Avery", new PreferenceStore(mMain).getCustomerDetails().getFirstName());
    }

    @Test
    public void aSaveStillOutWhenTheScreenStopsFinishesOnReturn() throws Exception {
        // The test keeps its own controller instead of using openAccount, so it can drive the
        // lifecycle itself.
        ActivityController<YumTableActivity> controller = Robolectric.buildActivity(YumTableActivity.class).setup();
        Fragment account = tapAccountRow(controller.get());
        waitFor("the account", () -> mEmail.equals(field(account, R.id.editTextEmail).getText().toString()));
        field(account, R.id.editTextFirstName).setText("Avery");
        account.getView().findViewById(R.id.buttonSave).performClick();
        // The stop and restart happen while the save is still out. The test passes only if the
        // save's result still re-enables the button and the server holds the new name.
        controller.pause().stop().restart().start().resume();
        waitFor("the save", () -> account.getView().findViewById(R.id.buttonSave).isEnabled());
        assertEquals("Avery", new JSONObject(server("GET", "/yumtable/customer", null, mToken)).getJSONObject("ContactDetails").getString("FirstName"));
    }

    @Test
    public void aFetchThatFailsAfterTheUserHasLeftIsIgnored() {
        // This replaces the token saved in setUp with one the server does not know, so the account
        // fetch comes back as a failure.
        YumtableClient.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken("a-token-the-server-forgot");
        ActivityController<YumTableActivity> left = Robolectric.buildActivity(YumTableActivity.class).setup();
        tapAccountRow(left.get());
        boolean[] failed = new boolean[1];
        // The listener flags any finished CustomerRequest, whether it succeeded or failed. The
        // wait below therefore only needs that request to finish after the activity is gone.
        YumtableClient.getInstance(left.get()).getRequestQueue().<CustomerModel>addRequestFinishedListener(request -> failed[0] |= request instanceof CustomerRequest);
        // Destroying the activity before the response arrives means the failure is delivered with
        // the user already gone. The test asserts nothing beyond the failed request finishing.
        left.pause().stop().destroy();
        waitFor("the failure", () -> failed[0]);
    }

    @Test
    public void logOutClearsTheTokenAndCustomerAndReturnsToTheRestaurantsWithLogin() {
        openAccount();
        mMain.findViewById(R.id.menu_item_logout).performClick();
        // Idling the main looper runs the queued logout work, including the fragment swap, before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(YumtableClient.getInstance(mMain).isUserLoggedIn());
        assertFalse(new PreferenceStore(mMain).isUserEmailAvailable());
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RestaurantsFragment);
        // After logout the drawer's row 2 reads "Login" where openAccount expects "Account".
        assertEquals("Login", ((ListView) mMain.findViewById(R.id.navigation_drawer)).getAdapter().getItem(2));
    }

    /** Taps the drawer's Account row and waits until the screen shows the server's details. */
    private Fragment openAccount() {
        // Stores the activity in mMain, because the tests read it after openAccount returns.
        mMain = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        ListView drawer = (ListView) mMain.findViewById(R.id.navigation_drawer);
        assertEquals("Account", drawer.getAdapter().getItem(2));
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Both parts of the check matter. The container must hold the account fragment, and its
        // email field must show this test's address, which only happens once the server fetch has
        // landed.
        waitFor("the account", () -> mMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountInfoFragment
                && mEmail.equals(field(mMain.getSupportFragmentManager().findFragmentById(R.id.container), R.id.editTextEmail).getText().toString()));
        Fragment account = mMain.getSupportFragmentManager().findFragmentById(R.id.container);
        // This is the first name given at registration in setUp, before any edit.
        assertEquals("Ava", field(account, R.id.editTextFirstName).getText().toString());
        return account;
    }

    /** Taps the drawer's Account row and runs the main looper only until the account screen has sent its fetch. */
    private static Fragment tapAccountRow(YumTableActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // The looper runs one task at a time and stops the moment the fragment appears. Later
        // tasks, such as the fetch's response, stay queued for the caller to run.
        while (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountInfoFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static EditText field(Fragment page, int id) {
        // A cast of findViewById's result. If no view has the id, it yields null and the caller's
        // getText throws.
        return (EditText) page.getView().findViewById(id);
    }
}
