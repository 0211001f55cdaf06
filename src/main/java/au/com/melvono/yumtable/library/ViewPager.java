package au.com.melvono.yumtable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. setCurrentItem changes pages either way, and while
 * paging is off the touches reach the page itself (for example a map).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean mPageable = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageable(boolean pageable) {
        mPageable = pageable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPageable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPageable && super.onTouchEvent(ev);
    }
}
