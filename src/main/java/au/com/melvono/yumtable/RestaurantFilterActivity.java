package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import au.com.melvono.yumtable.fragments.RestaurantFilterFragment;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import java.util.ArrayList;

/**
 * Hosts RestaurantFilterFragment with the query and the cuisines of the listed restaurants. The
 * fragment handles home and Done itself and replies under R.string.restaurant_request_model.
 */
public class RestaurantFilterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            RestaurantRequestQuery query = getIntent().getParcelableExtra("8063d8f5-25ac-4737-9e63-d1b2e6b5a87e");
            ArrayList<String> cuisines = getIntent().getStringArrayListExtra("6c19438c-79aa-4f6a-9753-a3cb4586b9d8");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, RestaurantFilterFragment.newInstance(query, cuisines))
                    .commit();
        }
    }
}
