/*
 * Robolectric tests for the login wizard. They cover sign-up, email login, password reset, the
 * Facebook path and how the wizard closes. openLoginFromDrawer builds YumTableActivity, taps
 * drawer row 2 and builds the wizard from the intent that tap started for a result. It stores both
 * the main activity and that intent in fields, which returnToMain and the second wizards built
 * later depend on, so it must run first. Pages are found as the fragment in the wizard's panel.
 * Some tests also query the booking server over HTTP through server to prove that nothing was
 * sent.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.ForgetPasswordFragment;
import au.com.melvono.yumtable.fragments.LoginSplashFragment;
import au.com.melvono.yumtable.fragments.LoginWizardFragment;
import au.com.melvono.yumtable.fragments.SignUpWizardFragment;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginWizardActivityTest {

    private YumTableActivity mMain;
    /**
     * Kept so a result can be sent back to YumTableActivity and a second wizard can be opened with
     * the same intent.
     */
    private Intent mLoginIntent;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Stores the first-launch flag before any YumTableActivity is built.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
    }

    @Test
    public void signUpFromTheDrawerLogsInAndTheDrawerShowsAccount() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        Fragment signUp = openPage(wizard, R.id.buttonSignUp, SignUpWizardFragment.class);
        String email = uniqueEmail();
        fillSignUp(signUp, email, "0412345678", "secret9");
        click(signUp, R.id.buttonSignUp);
        waitFor("the wizard to close", wizard::isFinishing);

        // A successful sign-up closes the wizard with RESULT_OK, which YumTableActivity receives
        // when returnToMain forwards it.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(email, new PreferenceStore(wizard).getUserEmail());
        returnToMain(wizard);
        // Once logged in, the drawer's row 2 reads Account instead of Login.
        assertEquals("Account", drawerRow(2));
    }

    @Test
    public void aSignUpStillOutWhenTheScreenStopsLogsInOnReturn() {
        ActivityController<LoginWizardActivity> controller = Robolectric.buildActivity(LoginWizardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWizardActivity.class)).setup();
        Fragment signUp = openPage(controller.get(), R.id.buttonSignUp, SignUpWizardFragment.class);
        fillSignUp(signUp, uniqueEmail(), "0412345678", "secret9");
        signUp.getView().findViewById(R.id.buttonSignUp).performClick();
        // The sign-up request is still out while the screen pauses and stops. Its success must
        // still close the wizard after return.
        controller.pause().stop().restart().start().resume();
        waitFor("the wizard to close", controller.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void signUpWithABadMobileOrAShortPasswordShowsTheErrorAndSendsNothing() throws Exception {
        LoginWizardActivity wizard = openLoginFromDrawer();
        Fragment signUp = openPage(wizard, R.id.buttonSignUp, SignUpWizardFragment.class);
        // Each row lists a mobile, a password, the field expected to show the error, and that
        // error's string. A 9-digit mobile fails in the first row, and a 5-character password
        // fails in the second.
        Object[][] cases = {{"041234567", "secret9", R.id.editTextMobile, R.string.empty_mobile},
                {"0412345678", "abc12", R.id.editTextPassword, R.string.empty_password}};
        for (Object[] bad : cases) {
            String email = uniqueEmail();
            fillSignUp(signUp, email, (String) bad[0], (String) bad[1]);
            click(signUp, R.id.buttonSignUp);
            // The error is read as a String so a missing error shows up as "null" in the failure
            // message.
            assertEquals(wizard.getString((Integer) bad[3]), String.valueOf(field(signUp, (Integer) bad[2]).getError()));
            assertTrue(signUp.getView().findViewById(R.id.buttonSignUp).isEnabled());
            // Waits 300 ms of real time, so a request the click might have sent has time to reach
            // the server.
            Thread.sleep(300);
            // Asking for a token with the unique email and bad password returns null only if no
            // account was created, which proves no sign-up was sent.
            assertNull("nothing is sent for " + email, server("POST", "/identity/token", "username=" + email + "&password=" + bad[1], null));
        }
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        Fragment login = openPage(wizard, R.id.buttonEmailLogin, LoginWizardFragment.class);
        field(login, R.id.editTextEmail).setText("ann@example.com");
        field(login, R.id.editTextPassword).setText("wrong1");
        click(login, R.id.buttonLogin);
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The user name or password is incorrect.", dialog.getContentView().getText().toString());
        // Negative dismisses the error dialog; the wrong password must leave the user logged out.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(YumtableClient.getInstance(wizard).isUserLoggedIn());

        field(login, R.id.editTextPassword).setText("secret1");
        click(login, R.id.buttonLogin);
        waitFor("the wizard to close", wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("ann@example.com", new PreferenceStore(wizard).getUserEmail());
        returnToMain(wizard);
        assertEquals("Account", drawerRow(2));

        LoginWizardActivity again = Robolectric.buildActivity(LoginWizardActivity.class, mLoginIntent).setup().get();
        // A second wizard opened with the same intent pre-fills the email that last logged in.
        assertEquals("ann@example.com", field(openPage(again, R.id.buttonEmailLogin, LoginWizardFragment.class), R.id.editTextEmail).getText().toString());
    }

    @Test
    public void theWizardOpensOnOneSplashPage() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        waitForPage(wizard, LoginSplashFragment.class);
        // Idles another 200 ms, so a second screen log would have time to appear before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String splash = ": " + wizard.getString(R.string.auth_selection_screen);
        // Counts Analytics log entries ending with ": " and the splash screen's name, and expects
        // exactly one.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(item -> item.msg.endsWith(splash)).count());
    }

    @Test
    public void homeOnTheLoginPageShowingCloseClosesTheWizard() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        openPage(wizard, R.id.buttonEmailLogin, LoginWizardFragment.class);
        // On the login page, home acts as close: the wizard finishes with RESULT_CANCELED.
        shadowOf(wizard).clickMenuItem(android.R.id.home);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }

    @Test
    public void forgottenPasswordChecksTheEmailSendsItAndGoesBackToTheLoginPage() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        Fragment login = openPage(wizard, R.id.buttonEmailLogin, LoginWizardFragment.class);
        click(login, R.id.textViewForgetPassword);
        Fragment forgot = waitForPage(wizard, ForgetPasswordFragment.class);
        // An address with nothing after the "@" must fail the local check: the field shows an
        // error and no dialog opens.
        field(forgot, R.id.editTextEmail).setText("ann@");
        click(forgot, R.id.buttonSubmit);
        assertNotNull(field(forgot, R.id.editTextEmail).getError());
        assertNull(ShadowDialog.getLatestDialog());

        field(forgot, R.id.editTextEmail).setText("ann@example.com");
        click(forgot, R.id.buttonSubmit);
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(wizard.getString(R.string.further_instructions), dialog.getContentView().getText().toString());
        // Dismissing the instructions dialog takes the wizard back to the login page.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitForPage(wizard, LoginWizardFragment.class);
    }

    @Test
    public void aResetStillOutWhenTheScreenStopsShowsItsAnswerOnReturn() {
        ActivityController<LoginWizardActivity> controller = Robolectric.buildActivity(LoginWizardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWizardActivity.class)).setup();
        click(openPage(controller.get(), R.id.buttonEmailLogin, LoginWizardFragment.class), R.id.textViewForgetPassword);
        Fragment forgot = waitForPage(controller.get(), ForgetPasswordFragment.class);
        field(forgot, R.id.editTextEmail).setText("ann@example.com");
        forgot.getView().findViewById(R.id.buttonSubmit).performClick();
        controller.pause().stop().restart().start().resume();
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(controller.get().getString(R.string.further_instructions), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // After the reply arrives on return, Submit is usable again.
        assertTrue(forgot.getView().findViewById(R.id.buttonSubmit).isEnabled());
    }

    @Test
    public void aNewFacebookUserCompletesEmailAndMobileAndIsLoggedInThenIsLoggedInAtOnce() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        ShadowActivity.IntentForResult verify = startFacebookLogin(wizard);
        RegistrationModel model = verify.intent.getParcelableExtra("3dac14cf-193f-42da-bc40-3d0f81e54cd4");
        // A new Facebook user lacks some registration details, so the wizard asks for them before
        // finishing.
        assertFalse(model.hasCompleteRegistrationDetails());

        FacebookVerificationActivity verification = Robolectric.buildActivity(FacebookVerificationActivity.class, verify.intent).setup().get();
        String email = uniqueEmail();
        ((EditText) verification.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) verification.findViewById(R.id.editTextMobile)).setText("0498765432");
        verification.findViewById(R.id.buttonComplete).performClick();
        waitFor("the verification to finish", verification::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());

        // Forwarding the verification's RESULT_OK makes the wizard finish at once with RESULT_OK
        // as well.
        shadowOf(wizard).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(email, new PreferenceStore(wizard).getUserEmail());

        // The same Facebook user again: complete details, so no verification.
        LoginWizardActivity again = Robolectric.buildActivity(LoginWizardActivity.class, mLoginIntent).setup().get();
        // The same user now has complete details, so the Facebook tap finishes the wizard without
        // a verification screen.
        click(waitForPage(again, LoginSplashFragment.class), R.id.buttonFacebook);
        waitFor("the second login", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void leavingTheFacebookVerificationLogsOutAndReenablesTheButtons() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        ShadowActivity.IntentForResult verify = startFacebookLogin(wizard);
        // The user is already logged in while verification is pending, which is why leaving it
        // must log out.
        assertTrue(YumtableClient.getInstance(wizard).isUserLoggedIn());
        FacebookVerificationActivity verification = Robolectric.buildActivity(FacebookVerificationActivity.class, verify.intent).setup().get();
        verification.onBackPressed();
        assertTrue(verification.isFinishing());

        // Forwards the result code the verification actually set when back was pressed.
        shadowOf(wizard).receiveResult(verify.intent, shadowOf(verification).getResultCode(), null);
        assertFalse(wizard.isFinishing());
        assertFalse(YumtableClient.getInstance(wizard).isUserLoggedIn());
        // The Facebook button must be enabled again so the user can retry.
        assertTrue(currentPage(wizard).getView().findViewById(R.id.buttonFacebook).isEnabled());
    }

    @Test
    public void backOnTheLoginPageClosesTheWizardAndLeavesTheUserLoggedOutOnTheRowShownBefore() {
        LoginWizardActivity wizard = openLoginFromDrawer();
        openPage(wizard, R.id.buttonEmailLogin, LoginWizardFragment.class);
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        returnToMain(wizard);
        ListView drawer = (ListView) mMain.findViewById(R.id.navigation_drawer);
        // After a cancelled login the drawer's checked row goes back to position 0, the row that
        // was shown before.
        assertEquals(0, drawer.getCheckedItemPosition());
        assertEquals("Login", drawerRow(2));
        assertFalse(YumtableClient.getInstance(mMain).isUserLoggedIn());
    }

    private LoginWizardActivity openLoginFromDrawer() {
        mMain = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        assertEquals("Login", drawerRow(2));
        ListView drawer = (ListView) mMain.findViewById(R.id.navigation_drawer);
        // Row 2 is Login while logged out; position and id are both 2.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // peek waits without consuming the start, and get then takes it off the list.
        waitFor("the login wizard", () -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
        mLoginIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(LoginWizardActivity.class.getName(), mLoginIntent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginWizardActivity.class, mLoginIntent).setup().get();
    }

    /** Taps Facebook on the splash page; a new Facebook user is sent to the verification screen. */
    private static ShadowActivity.IntentForResult startFacebookLogin(LoginWizardActivity wizard) {
        click(waitForPage(wizard, LoginSplashFragment.class), R.id.buttonFacebook);
        waitFor("the verification screen", () -> shadowOf(wizard).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(FacebookVerificationActivity.class.getName(), verify.intent.getComponent().getClassName());
        return verify;
    }

    private void returnToMain(Activity wizard) {
        // Sends the wizard's own result code to YumTableActivity, as the system would when the
        // wizard closes.
        shadowOf(mMain).receiveResult(mLoginIntent, shadowOf(wizard).getResultCode(), null);
    }

    private String drawerRow(int position) {
        ListView drawer = (ListView) mMain.findViewById(R.id.navigation_drawer);
        // The drawer adapter holds the row labels as strings.
        return (String) drawer.getAdapter().getItem(position);
    }

    /** Taps a button of the splash page and waits for the page it leads to. */
    private static Fragment openPage(LoginWizardActivity wizard, int button, Class<?> page) {
        // Every page is reached from the splash page, so the splash must be showing before its
        // button is tapped.
        click(waitForPage(wizard, LoginSplashFragment.class), button);
        return waitForPage(wizard, page);
    }

    private static Fragment waitForPage(LoginWizardActivity wizard, Class<?> page) {
        // Waits until the panel holds the wanted page and that page has a view, because field and
        // click read through getView.
        waitFor(page.getSimpleName(), () -> page.isInstance(currentPage(wizard)) && currentPage(wizard).getView() != null);
        return currentPage(wizard);
    }

    private static Fragment currentPage(LoginWizardActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.frameLayoutFragmentPanel);
    }

    private static void fillSignUp(Fragment signUp, String email, String mobile, String password) {
        field(signUp, R.id.editTextFirstName).setText("Nina");
        field(signUp, R.id.editTextLastName).setText("Ng");
        field(signUp, R.id.editTextEmail).setText(email);
        field(signUp, R.id.editTextMobile).setText(mobile);
        field(signUp, R.id.editTextPostcode).setText("2042");
        field(signUp, R.id.editTextPassword).setText(password);
    }

    private static EditText field(Fragment page, int id) {
        return (EditText) page.getView().findViewById(id);
    }

    private static void click(Fragment page, int id) {
        View view = page.getView().findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idles the main looper so work posted by the click runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String uniqueEmail() {
        // nanoTime differs between calls within one run, so each sign-up uses an email that no
        // earlier test used.
        return "u" + System.nanoTime() + "@example.com";
    }

    /** Asks the stand-in server directly; the body of a 2xx answer, else null. */
    static String server(String method, String path, String body, String token) throws Exception {
        // Only the authority of the configured URI is used; the request always goes over http, to
        // the given path.
        Uri uri = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.yumtable_uri));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + uri.getAuthority() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // Output is enabled only when a body is given, so a request without a body is sent
            // with none.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status outside 200 to 299 gives null: 400 / 100 is 4, while 204 / 100 is 2 and
        // returns an empty body.
        if (connection.getResponseCode() / 100 != 2) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
