/*
 * Binds the account fragment's form fields, newsletter row, save button and refresh layout to
 * their views by id, and each lookup throws if its view is missing. The newsletter row and the
 * save button also get click listeners that call setCheckboxNewsletter and save on the fragment.
 * DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the main thread.
 * reset nulls every bound field, so the fragment holds no views once its view is gone.
 */
package au.com.melvono.yumtable.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AccountInfoFragment$$ViewInjector {
    /**
     * The target is final so the anonymous click listeners below can call back into it.
     */
    public static void inject(ButterKnife.Finder finder, final AccountInfoFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.editTextFirstName, "field 'mEditTextFirstName'");
        target.mEditTextFirstName = (EditText) view;
        view = finder.findRequiredView(source, R.id.editTextLastName, "field 'mEditTextLastName'");
        target.mEditTextLastName = (EditText) view;
        view = finder.findRequiredView(source, R.id.editTextEmail, "field 'mEditTextEmail'");
        target.mEditTextEmail = (EditText) view;
        view = finder.findRequiredView(source, R.id.editTextPhone, "field 'mEditTextPhone'");
        target.mEditTextPhone = (EditText) view;
        view = finder.findRequiredView(source, R.id.editTextPostcode, "field 'mEditTextPostcode'");
        target.mEditTextPostcode = (EditText) view;
        view = finder.findRequiredView(source, R.id.checkboxNewsletter, "field 'mCheckboxNewsletter'");
        target.mCheckboxNewsletter = (CheckBox) view;
        // The view is cast to RelativeLayout, so the layout must use that type for this id, or the
        // cast throws ClassCastException.
        view = finder.findRequiredView(source, R.id.linearLayoutNewsletter, "field 'mLinearLayoutNewsletter' and method 'setCheckboxNewsletter'");
        target.mLinearLayoutNewsletter = (RelativeLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.setCheckboxNewsletter();
                    }
                });
        // Debouncing limits rapid taps, and save itself also cancels any earlier update it
        // started.
        view = finder.findRequiredView(source, R.id.buttonSave, "field 'mButtonSave' and method 'save'");
        target.mButtonSave = (Button) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.save();
                    }
                });
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    }

    /**
     * The fragment calls this from onDestroyView; after that, any use of these fields throws
     * NullPointerException.
     */
    public static void reset(AccountInfoFragment target) {
        target.mEditTextFirstName = null;
        target.mEditTextLastName = null;
        target.mEditTextEmail = null;
        target.mEditTextPhone = null;
        target.mEditTextPostcode = null;
        target.mCheckboxNewsletter = null;
        target.mLinearLayoutNewsletter = null;
        target.mButtonSave = null;
        target.mSwipeRefreshLayout = null;
    }
}
