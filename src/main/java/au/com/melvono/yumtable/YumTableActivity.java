/*
 * The main screen: a navigation drawer, a toolbar and a booking bar above a container whose
 * fragment is swapped between restaurants, bookings, account and help. A drawer selection closes
 * the drawer and, after a short delay, reaches switchFragments. Each switch replaces the
 * container, shows the booking bar only for restaurants and records mIntendedSelectedPosition.
 * mFragment tracks the current content and mRestaurantsFragment the latest restaurants fragment;
 * the booking bar hands that fragment's query to TableCriteriaActivity. Results from that screen
 * and from the login wizard return through onActivityResult, which reapplies the drawer selection,
 * while the logout and find-table callbacks go back to the restaurants.
 */
package au.com.melvono.yumtable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import au.com.melvono.yumtable.data.PreferenceStore;
import au.com.melvono.yumtable.fragments.AccountInfoFragment;
import au.com.melvono.yumtable.fragments.BookingListFragment;
import au.com.melvono.yumtable.fragments.HelpAndSupportFragment;
import au.com.melvono.yumtable.fragments.NavigationDrawerFragment;
import au.com.melvono.yumtable.fragments.RestaurantListFragment;
import au.com.melvono.yumtable.fragments.RestaurantsFragment;
import au.com.melvono.yumtable.fragments.RestaurantsMapFragment;
import au.com.melvono.yumtable.library.BookingBarView;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.library.LocationAwareActivity;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class YumTableActivity extends LocationAwareActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks, AccountInfoFragment.LogoutListener,
        BookingListFragment.FindTableListener {

	/**
	 * Request codes that onActivityResult compares to tell the criteria screen's result from the
	 * login wizard's; the two must differ.
	 */
	private static int TABLE_FILTER_REQUEST_CODE = 0x65;
    private static int LOGIN_REQUEST_CODE = 0x6D;
    /**
     * Delay in milliseconds between closing the drawer and running the fragment switch.
     */
    private static int ACTIVITY_LAUNCH_DELAY = 300;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Current content fragment. The switch methods test its type so they don't replace a fragment
     * with one of the same kind, and onAttachFragment also overwrites it.
     */
    private Fragment mFragment;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Latest restaurants fragment. The booking bar takes its query from it and criteria results
     * refresh it, even while another fragment is shown.
     */
    private RestaurantsFragment mRestaurantsFragment;
    /**
     * Holds the view with the navigation_drawer id, which is what DrawerLayout opens, closes and
     * tests.
     */
    private View mFragmentContainerView;

    /**
     * Created at the end of onCreate. It posts the delayed fragment switches, and onDestroy clears
     * it.
     */
    private Handler mHandler;

    /**
     * Drawer row to reselect after any activity result. It changes only when a switch actually
     * happens, so a login cancelled from the restaurants leaves it at 0.
     */
    private int mIntendedSelectedPosition = 0;

    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    @InjectView(R.id.linearLayoutBookingBar)
    BookingBarView mLinearLayoutBookingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yumtable_activity_view);
        // Must follow setContentView, because injection finds the toolbar and booking bar in the
        // inflated layout, and setSupportActionBar below needs mToolbar.
        ButterKnife.inject(this);

		GoogleAnalyticsUtilities.getTracker(this);
		
        setSupportActionBar(mToolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mFragmentContainerView = findViewById(R.id.navigation_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Home-as-up shows the toggle's indicator. Taps on it arrive in onOptionsItemSelected as
        // android.R.id.home.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle keeps the indicator in step with the drawer and invalidates the options menu
        // once the drawer settles open or closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Sync the toggle indicator once the drawer layout has been laid out.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Registering the toggle lets it receive the drawer's slide, open and close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Built on every create, so mRestaurantsFragment is not null before the booking bar can be
        // clicked, even after a restore.
        mRestaurantsFragment = RestaurantsFragment.newInstance(this);
        mFragment = mRestaurantsFragment;

        // First start only. After a restore the manager has already put back the container's
        // fragment, and replacing it would discard that content.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mFragment)
                    .commit();
            // The walkthrough opens over this screen when PreferenceStore reports a first launch.
            if (new PreferenceStore(this).isFirstLaunch()) {
                startActivity(new Intent(this, WalkThroughActivity.class));
            }
        } else {
            // The restored content stays the current fragment, gets back the listeners kept only
            // in fields, and has the booking bar only when it is the restaurants.
            mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (mFragment instanceof RestaurantsFragment) {
                mRestaurantsFragment = (RestaurantsFragment) mFragment;
            } else {
                mLinearLayoutBookingBar.setVisibility(View.GONE);
            }
            if (mFragment instanceof BookingListFragment) {
                ((BookingListFragment) mFragment).registerFindTableListener(this);
            } else if (mFragment instanceof AccountInfoFragment) {
                ((AccountInfoFragment) mFragment).registerLogoutListener(this);
            }
        }

        // The booking bar starts with the current date in the user_readable_date_format pattern.
        // Locale.ENGLISH keeps month and day names in English whatever the device language.
        mLinearLayoutBookingBar.setDateText(new SimpleDateFormat(getString(R.string.user_readable_date_format), Locale.ENGLISH).format(System.currentTimeMillis()));

        // Created on the main thread, so the switches it posts run on that thread.
        mHandler = new Handler();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here. The item still goes to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                toggleDrawer();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Toggles the navigation drawer. */
    private void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public boolean isDrawerOpen() {
        // The null check covers calls made before onCreate has found the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Called when 'mLinearLayoutBookingBar' is clicked
     * Starts the filter by category and suburb activity
     */
    @OnClick(R.id.linearLayoutBookingBar)
    public void startTableFilterActivity() {
        // launch a modal activity
        Intent filterByCategorySuburbIntent = new Intent(this, TableCriteriaActivity.class);
        // The current restaurant query goes to the criteria screen under a fixed key, which
        // TableCriteriaActivity must read with the same string.
        RestaurantRequestQuery requestQuery = mRestaurantsFragment.getRequestQuery();
        filterByCategorySuburbIntent.putExtra("10ed87d2-f4df-44fb-8b59-aea1ebb17b5a", requestQuery);

        // for result
        startActivityForResult(filterByCategorySuburbIntent, TABLE_FILTER_REQUEST_CODE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every fragment the manager attaches, so mFragment follows the most recently
        // attached one.
        mFragment = fragment;
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned query updates the booking bar even when the result is not OK, but only
        // RESULT_OK reloads the restaurants. A filter result without the extra matches neither
        // branch.
        if (requestCode == TABLE_FILTER_REQUEST_CODE && data != null && data.hasExtra(getString(R.string.restaurant_request_model))) {
            RestaurantRequestQuery requestQuery = data.getParcelableExtra(getString(R.string.restaurant_request_model));
            mLinearLayoutBookingBar.initFromQuery(requestQuery);
            if (resultCode == Activity.RESULT_OK) {
                mRestaurantsFragment.refreshData(requestQuery);
            }
        } else if(requestCode == LOGIN_REQUEST_CODE) {
            // login success, switch to restaurant list
            if(resultCode == Activity.RESULT_OK) {
                switchToRestaurantFragment();
            }
        }
        // Runs for every result. For example, after a login cancelled from the restaurants it
        // selects row 0 again.
        mNavigationDrawerFragment.setSelectedPosition(mIntendedSelectedPosition);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position) {
        // update the main content by replacing fragments
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        // The fragment switch is delayed so the drawer starts closing before the transaction runs.
        // It can then run after the activity stops, so the switches commit allowing state loss.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchFragments(position);
            }
        }, ACTIVITY_LAUNCH_DELAY);
    }

    /**
     * Drawer rows: 0 restaurants, 1 bookings, 2 account, 3 help. Any other position does nothing.
     */
    private void switchFragments(int position) {

        if(position == 0) {
            onSwitchToRestaurantsIndex();

        } else if(position == 1) {

            onSwitchToBookingIndex(position);

        } else if(position == 2) {

            onSwitchToAccountIndex(position);

        } else if(position == 3) {

            onSwitchToHelpAndSupportIndex(position);
        }
    }

    private void onSwitchToHelpAndSupportIndex(int position) {
        // If help is already showing, there is no transaction and the intended position stays as
        // it was.
        if (! (  mFragment instanceof HelpAndSupportFragment) ) {

            mLinearLayoutBookingBar.setVisibility(View.GONE);
            mFragment = HelpAndSupportFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mFragment)
                    .commitAllowingStateLoss();

            mIntendedSelectedPosition = position;
        }
    }

    private void onSwitchToAccountIndex(int position) {
        // A logged-out user gets the login wizard instead. On RESULT_OK onActivityResult switches
        // to the restaurants, not the account screen, and the intended position stays unchanged.
        if(YumtableClient.getInstance(this).isUserLoggedIn()) {
            mLinearLayoutBookingBar.setVisibility(View.GONE);
            mFragment = AccountInfoFragment.newInstance();
            ((AccountInfoFragment) mFragment).registerLogoutListener(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mFragment)
                    .commitAllowingStateLoss();

            mIntendedSelectedPosition = position;
        } else {
            Intent loginIntent = new Intent(this, LoginWizardActivity.class);
            startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
        }
    }

    private void onSwitchToBookingIndex(int position) {
        if (! ( mFragment instanceof BookingListFragment)) {
            mLinearLayoutBookingBar.setVisibility(View.GONE);
            mFragment = BookingListFragment.newInstance();
            ((BookingListFragment) mFragment).registerFindTableListener(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mFragment)
                    .commitAllowingStateLoss();

            mIntendedSelectedPosition = position;
        }
    }

    private void onSwitchToRestaurantsIndex() {
        // Any of the three restaurant fragment types counts as already showing the restaurants, so
        // none is replaced.
        if (  ! ( mFragment instanceof RestaurantsFragment || mFragment instanceof RestaurantListFragment || mFragment instanceof RestaurantsMapFragment )   ) {
            switchToRestaurantFragment();
        }
    }

    @Override
    public void onLogout() {
        // Stored customer details are cleared before the screen returns to the restaurants.
        PreferenceStore p = new PreferenceStore(this);
        p.resetCustomerDetails();
        switchToRestaurantFragment();
    }

    /**
     * Shared by logout, login success and row 0. It shows the booking bar, puts a new restaurants
     * fragment in the container, refreshes the drawer options and then selects row 0.
     */
    private void switchToRestaurantFragment() {
        mLinearLayoutBookingBar.setVisibility(View.VISIBLE);
        mRestaurantsFragment = RestaurantsFragment.newInstance(this);
        mFragment = mRestaurantsFragment;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mFragment)
                .commitAllowingStateLoss();

        mIntendedSelectedPosition = 0;
        mNavigationDrawerFragment.refreshNavigationOptions();
        mNavigationDrawerFragment.setSelectedPosition(mIntendedSelectedPosition);
    }

    @Override
    public void onFindTableClicked() {
        mLinearLayoutBookingBar.setVisibility(View.VISIBLE);
        mRestaurantsFragment = RestaurantsFragment.newInstance(this);
        mFragment = mRestaurantsFragment;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mFragment)
                .commit();

        mIntendedSelectedPosition = 0;
        mNavigationDrawerFragment.setSelectedPosition(mIntendedSelectedPosition);
    }

    @Override
    protected void onDestroy() {
        // A switch still pending must not run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Drawer options are refreshed on every resume, for example when returning from the login
        // wizard.
        mNavigationDrawerFragment.refreshNavigationOptions();
        super.onResume();
    }
}
