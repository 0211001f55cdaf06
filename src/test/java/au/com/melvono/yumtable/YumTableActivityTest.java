package au.com.melvono.yumtable;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.melvono.yumtable.data.PreferenceStore;

import static au.com.melvono.yumtable.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YumTableActivityTest {

    @Before
    public void setUp() {
        TestSupport.waitForServer();
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveAppFirstLaunch();
    }

    @Test
    public void launcherListsTheServersRestaurantsForTheDefaultLocation() {
        YumTableActivity activity = Robolectric.buildActivity(YumTableActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listViewRestaurants);
        waitFor("the restaurant list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }
}
