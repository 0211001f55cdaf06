package au.com.melvono.yumtable.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import au.com.melvono.yumtable.R;

/**
 * Shows a rating as that many filled dots in a row, each as tall as the view.
 */
public class RatingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.orange_text_color));
    }

    public void setRating(int rating) {
        // Redraws only when the rating actually changes.
        if (rating != mRating) {
            mRating = rating;
            invalidate();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Dots are spaced by half a dot. For example, a 20 px high view draws rating 3 as dots
        // centred at 10, 35 and 60 px.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mRating; i++) {
            canvas.drawCircle(getPaddingLeft() + radius + i * 2.5f * radius, getPaddingTop() + radius, radius, mPaint);
        }
    }
}
