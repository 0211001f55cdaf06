/*
 * Builds a single-line search field, puts it in the action bar in place of the title, and adds
 * SearchFragment with the query from the intent extra on first creation. The field's text listener
 * is attached only in onPostCreate, once the fragment is ready. After re-creation the fragment
 * manager brings the fragment back, so it is found by its container id and not kept in a field.
 */
package au.com.melvono.yumtable;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import au.com.melvono.yumtable.fragments.SearchFragment;
import au.com.melvono.yumtable.library.HomeAsUpActivity;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

/**
 * Hosts SearchFragment and owns the search field in the action bar. Every change of the text goes
 * to SearchFragment.refreshList; the fragment replies under R.string.restaurant_request_model.
 */
public class SearchActivity extends HomeAsUpActivity {

    private EditText mEditTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Created with the action bar's themed context so the field takes the bar's styling rather
        // than the content area's.
        mEditTextSearch = new EditText(actionBar.getThemedContext());
        mEditTextSearch.setSingleLine();
        mEditTextSearch.setHint(R.string.title_search);
        // MATCH_PARENT width stretches the field over the room the bar has left beside the home
        // button.
        actionBar.setCustomView(mEditTextSearch, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));

        // On re-creation the fragment manager restores SearchFragment itself, so adding it again
        // would put a second copy in the same container.
        if (savedInstanceState == null) {
            RestaurantRequestQuery query = getIntent().getParcelableExtra("310cdb3d-b1a1-4452-b87a-754bc282cb95");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, SearchFragment.newInstance(query))
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Added here, after onStart has taken the fragment through onActivityCreated, where
        // refreshList gets its handler.
        final SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text goes out on each edit, deletions included, not just the
                // changed part.
                fragment.refreshList(s.toString());
            }
        });
        // Focus moves to the field so typing goes straight into it.
        mEditTextSearch.requestFocus();
    }
}
