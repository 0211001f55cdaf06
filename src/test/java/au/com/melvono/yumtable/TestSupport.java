package au.com.melvono.yumtable;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app waits for the stand-in server's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test starts with the stand-in server listening, no client left from an earlier test (the
     * singleton keeps its first application and login) and Butterknife's clicks enabled (a click
     * blocks further ones until a looper turn that a test may end before).
     */
    public static void reset() {
        waitForServer();
        ReflectionHelpers.setStaticField(YumtableClient.class, "sYumtableClient", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Maven starts the stand-in server beside the tests; this waits until it listens where the app looks. */
    public static void waitForServer() {
        waitFor("the stand-in server", () -> {
            Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.yumtable_uri));
            try (Socket socket = new Socket(server.getHost(), server.getPort())) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
