/*
 * An EditText with a left-hand drawable that switches between a selected and an unselected image
 * depending on whether the field holds text. The two drawables and an initial selected flag come
 * from XML attributes read in initParams. After that, onTextChanged picks the drawable on every
 * text change.
 */
package au.com.melvono.yumtable.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import au.com.melvono.yumtable.R;

public class DrawableToggleEditText extends EditText {

    public Drawable mSelectedDrawable;
    public Drawable mUnselectedDrawable;

    /**
     * Read only from the toggleSelected attribute and used only for the first drawable. Later the
     * drawable follows the text length, not this flag.
     */
    private boolean mSelected;

    /**
     * Created from code without attributes, both drawables stay null until the public fields are
     * assigned.
     */
    public DrawableToggleEditText(Context context) {
        super(context);
    }

    public DrawableToggleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(attrs);
    }

    public DrawableToggleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(attrs);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public DrawableToggleEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(attrs);
    }

    private void initParams(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DrawableToggleEditText);
        // getIndexCount and getIndex visit only attributes actually set in XML. Unset drawables
        // stay null, and a null drawable shows nothing.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // The case values are indices within the DrawableToggleEditText styleable.
                case R.styleable.DrawableToggleEditText_toggleDrawableSelected:
                    mSelectedDrawable = typedArray.getDrawable(attr);
                    break;
                case R.styleable.DrawableToggleEditText_toggleDrawableUnselected:
                    mUnselectedDrawable = typedArray.getDrawable(attr);
                    break;
                case R.styleable.DrawableToggleEditText_toggleSelected:
                    mSelected = typedArray.getBoolean(attr, false);
                    break;
            }
        }

        // Sets the starting state, so with toggleSelected true the selected drawable shows before
        // any text is typed.
        setCompoundDrawablesWithIntrinsicBounds(mSelected ? mSelectedDrawable : mUnselectedDrawable, null, null, null);
        // The TypedArray is returned to the system here and must not be read afterwards.
        typedArray.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Any non-empty text, even one character, shows the selected drawable. Clearing the field
        // back to length 0 shows the unselected one.
        setCompoundDrawablesWithIntrinsicBounds(text.length() > 0 ? mSelectedDrawable : mUnselectedDrawable, null,
                null, null);
    }
}
