/*
 * A single test that waits for the server, then launches the main screen with a launcher intent.
 * If that start records another activity, the test builds it as the walkthrough and finishes it.
 * It waits for rows and for the image of every row on screen, then prints the toolbar, booking bar
 * and rows. Finally it draws the window's decor view into a bitmap and writes a PNG. Native
 * graphics mode and the fixed screen qualifiers make the drawing real pixels at a known size.
 */
package au.com.melvono.yumtable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README, "Start"): launches the manifest's launcher against the stand-in server, closes
 * the first-launch walkthrough, prints what the main screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The server must be up before the activity's first requests are sent.
        TestSupport.waitForServer();
        YumTableActivity activity = Robolectric.buildActivity(YumTableActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent walkthrough = shadowOf(activity).getNextStartedActivity();
        // When no activity was started, the walkthrough did not open and this step is skipped.
        if (walkthrough != null) {
            WalkThroughActivity pages = Robolectric.buildActivity(WalkThroughActivity.class, walkthrough).setup().get();
            System.out.println("Walkthrough (first launch): " + text(pages.getWindow().getDecorView(), R.id.textViewHeading) + ", closed");
            pages.finish();
        }

        final ListView list = (ListView) activity.findViewById(R.id.listViewRestaurants);
        // A non-null adapter with at least one child means rows have been laid out.
        waitFor("the first restaurants", () -> list.getAdapter() != null && list.getChildCount() > 0);
        waitFor("the restaurant images", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.networkImageViewRestaurantPreview);
                // Only rows on screen are checked; an image with no BitmapDrawable has not yet
                // received its picture.
                if (!(image.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });

        View screen = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Booking bar: " + text(screen, R.id.textViewDate) + " | " + text(screen, R.id.textViewMealType)
                + " | " + text(screen, R.id.textViewNumberOfPeople));
        // The adapter count covers all loaded restaurants, while the child count covers only the
        // laid-out rows.
        System.out.println("Restaurants (" + list.getAdapter().getCount() + ", " + list.getChildCount() + " on screen):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.textViewRestaurantName) + " - " + text(row, R.id.textViewRestaurantAddress)
                    + " - " + text(row, R.id.textViewRestaurantTags) + " - " + text(row, R.id.textViewDealTag));
        }

        // The bitmap matches the decor view's size, which comes from the configured qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target", "screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * This takes a View rather than an Activity, so the same lookup serves both rows and the decor
     * view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
