package au.com.melvono.yumtable;

import android.os.Bundle;

import au.com.melvono.yumtable.fragments.RestaurantDetailsFragment;
import au.com.melvono.yumtable.library.HomeAsUpActivity;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

/**
 * Hosts RestaurantDetailsFragment for a restaurant id and the query it was found with. The
 * fragment reports every menu item as handled, so home is handled here, before it.
 */
public class RestaurantDetailActivity extends HomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            RestaurantRequestQuery query = getIntent().getParcelableExtra("2f50e7e7-72fc-476e-ab7a-0be2c0b0a5e8");
            String restaurantId = getIntent().getStringExtra("944f7202-5536-40f4-9705-09b499053692");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, RestaurantDetailsFragment.newInstance(restaurantId, query))
                    .commit();
        }
    }
}
