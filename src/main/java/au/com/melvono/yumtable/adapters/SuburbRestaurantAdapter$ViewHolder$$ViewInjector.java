/*
 * Binds the row holder's single text field to the row's textViewCuisine view, throwing through
 * findRequiredView when that view is missing, and clears the field again on reset.
 */
package au.com.melvono.yumtable.adapters;

import android.view.View;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class SuburbRestaurantAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SuburbRestaurantAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textViewCuisine, "field 'mTextViewResult'");
        target.mTextViewResult = (TextView) view;
    }

    public static void reset(SuburbRestaurantAdapter.ViewHolder target) {
        target.mTextViewResult = null;
    }
}
