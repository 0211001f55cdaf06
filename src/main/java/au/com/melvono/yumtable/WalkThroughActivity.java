/*
 * Inflates the pager layout, records the first launch through PreferenceStore, and fills the pager
 * with one WalkThroughPageFragment per position, PAGE_NUMBER_TYPE_COUNT pages in all.
 */
package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.WalkThroughPageFragment;
import au.com.melvono.yumtable.library.HomeAsUpActivity;

/**
 * Pages through the walkthrough. Shown by YumTableActivity on the first launch and from Help and
 * support; once shown, the first launch is over.
 */
public class WalkThroughActivity extends HomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthrough_activity_view);
        // Saved as soon as the screen is created, so the flag is set even if the user leaves
        // before paging.
        new PreferenceStore(this).saveAppFirstLaunch();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerWalkThrough);
        // FragmentPagerAdapter keeps its pages in the activity's fragment manager and calls
        // getItem only for positions that have no page yet, so after re-creation the restored
        // pages are reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WalkThroughPageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return WalkThroughPageFragment.PAGE_NUMBER_TYPE_COUNT;
            }
        });
    }
}
