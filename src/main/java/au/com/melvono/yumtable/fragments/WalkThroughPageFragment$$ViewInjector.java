/*
 * Binds the walkthrough page's three views from an inflated layout onto the fragment's fields, and
 * reset clears the same fields. ButterKnife.inject(this, rootView) in the fragment reaches inject
 * here, so each of the three IDs must be present in the layout.
 */
package au.com.melvono.yumtable.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;

public class WalkThroughPageFragment$$ViewInjector {
    /**
     * findRequiredView fails with the given field description when an ID is absent, so a layout
     * missing any of these views stops the injection.
     */
    public static void inject(ButterKnife.Finder finder, final au.com.melvono.yumtable.fragments.WalkThroughPageFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textViewHeading, "field 'mTextViewHeading'");
        target.mTextViewHeading = (TextView) view;
        view = finder.findRequiredView(source, R.id.textViewEasyDescription, "field 'mTextViewEasyDescription'");
        target.mTextViewEasyDescription = (TextView) view;
        view = finder.findRequiredView(source, R.id.imageViewAppPreview, "field 'mImageViewAppPreview'");
        target.mImageViewAppPreview = (ImageView) view;
    }

    public static void reset(au.com.melvono.yumtable.fragments.WalkThroughPageFragment target) {
        target.mTextViewHeading = null;
        target.mTextViewEasyDescription = null;
        target.mImageViewAppPreview = null;
    }
}
