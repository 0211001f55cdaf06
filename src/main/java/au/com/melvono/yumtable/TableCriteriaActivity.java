/*
 * Shows TableCriteriaFragment full screen with up enabled, handing it the query from the intent
 * extra only on first creation.
 */
package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import au.com.melvono.yumtable.fragments.TableCriteriaFragment;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

/**
 * Hosts TableCriteriaFragment for the query YumTableActivity sends. The fragment handles home and
 * Done itself and replies under R.string.restaurant_request_model.
 */
public class TableCriteriaActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up is only made visible here; this class does not handle the home item, so the
        // fragment's own menu handling decides what it does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            RestaurantRequestQuery query = getIntent().getParcelableExtra("10ed87d2-f4df-44fb-8b59-aea1ebb17b5a");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, TableCriteriaFragment.newInstance(query))
                    .commit();
        }
    }
}
