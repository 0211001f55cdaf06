/*
 * A Volley NetworkImageView that draws its image shifted vertically by an offset; setOffset
 * changes the offset and redraws.
 */
package au.com.melvono.yumtable.library;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class OffsetNetworkImageView extends NetworkImageView {

    private int mOffset;

    public OffsetNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OffsetNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffsetNetworkImageView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // save and restore bracket the translation so it applies only to this view's own drawing.
        canvas.save();
        // A positive offset moves the image down, so 30 draws it 30 pixels lower. The view's
        // bounds and layout stay unchanged.
        canvas.translate(0, mOffset);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setOffset(final int offset) {
        // Invalidates only when the value changes, so repeated calls with the same offset trigger
        // no redraw.
        if (offset != mOffset) {
            mOffset = offset;
            invalidate();
        }
    }
}
