/*
 * Robolectric tests for the help and support page, which is opened from the navigation drawer of
 * YumTableActivity. openHelp builds the main activity, taps drawer row 3 and waits for the help
 * fragment. Each test then taps one entry and checks the activity or toast it produces: the FAQ
 * web view with its title and URL, or a support email intent, with and without an app able to send
 * it.
 */
package au.com.melvono.yumtable;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.HelpAndSupportFragment;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportFragmentTest {

    /**
     * Set by openHelp; the tests read the activities started by this instance.
     */
    private YumTableActivity mMain;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Stores the first-launch flag before openHelp builds YumTableActivity.
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
    }

    @Test
    public void faqOpensTheWebViewWithItsUrlAndTitle() {
        click(openHelp(), R.id.textViewFAQ);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("FAQ", web.getSupportActionBar().getTitle().toString());
        // The shadow WebView records the last URL passed to it, so this checks that the FAQ
        // address was loaded.
        assertEquals(web.getString(R.string.faq_url), shadowOf(findWebView(web)).getLastLoadedUrl());
    }

    @Test
    public void emailStartsAMailToSupportWithTheVersionAndDevice() throws Exception {
        click(openHelp(), R.id.textViewEmail);
        Intent mail = shadowOf(mMain).getNextStartedActivity();
        String version = mMain.getPackageManager().getPackageInfo(mMain.getPackageName(), 0).versionName;

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertNotNull("the manifest names a version", version);
        // The version comes from the package manager, so the subject stays correct when the
        // manifest's versionName changes.
        assertEquals("Android support - v" + version, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Android version: " + Build.VERSION.RELEASE));
    }

    @Test
    public void emailWithoutAMailAppShowsTheSupportAddress() {
        Fragment help = openHelp();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which simulates a device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(help, R.id.textViewEmail);
        assertEquals("No email app found. Please write to us at support@example.com", ShadowToast.getTextOfLatestToast());
    }

    private Fragment openHelp() {
        mMain = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        ListView drawer = (ListView) mMain.findViewById(R.id.navigation_drawer);
        // Row 3 of the drawer is help and support; position and id are both 3.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        waitFor("help and support", () -> mMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpAndSupportFragment);
        assertEquals(mMain.getString(R.string.help_support), mMain.getSupportActionBar().getTitle().toString());
        return mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static WebView findWebView(WebViewActivity web) {
        // The web view is taken to be the only child of the activity's content view.
        return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Running the main looper until idle carries out any work posted by the click before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
