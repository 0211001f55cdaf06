package com.torbezo.common.carouselview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.torbezo.library.carouselview.R;

/**
 * Base for an adapter-backed, horizontally scrolling ViewGroup. It handles touch, flings, selector
 * drawing and item clicks, while subclasses place children in layoutChildren and react to scroll
 * direction.
 */
public abstract class BaseHorizontalListView extends ViewGroup implements
        GestureDetector.OnGestureListener {

    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;

    private Rect mSelectorRect;
    private Drawable mSelectorDrawable;
    private boolean mDrawSelectorOnTop = true;
    /**
     * -1 means nothing is selected. Otherwise this is an index among the current child views, not
     * an adapter position.
     */
    private int mSelectedIndex = -1;

    private ScrollerWrapper mScrollerWrapper;
    private GestureDetectorCompat mGestureDetector;
    private int mTouchSlop;
    /**
     * X of the last ACTION_DOWN, compared against the touch slop on each move.
     */
    private int mStartXPos = 0;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(BaseHorizontalListView parent, View item,
                                int position, long id);
    }

    public class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The view type this view was created for on the adapter.
         */
        public int viewType = 0;

        /**
         * The position in the adapter this view was last laid out for.
         */
        public int adapterPosition = AdapterView.INVALID_POSITION;

        /**
         * Set this boolean to force this view to be laid out again
         */
        public boolean requireMeasureOnLayout = false;

        public int childCenter = 0;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
        }

    }

    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Any data change drops every child view, so the subclass must rebuild them on the
            // next layout.
            resetList();
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            // The adapter is cleared before the reset, so later code sees no adapter rather than
            // invalidated data. Unregistered first, as setAdapter does for an adapter it replaces.
            mAdapter.unregisterDataSetObserver(this);
            mAdapter = null;
            resetList();
            super.onInvalidated();
        }
    }

    /**
     * Records whether the current scroll animation was ended by abortAnimation, so
     * onScrollFinished can tell an interrupted fling from one that ran out.
     */
    private class ScrollerWrapper {
        private ScrollerCompat mScroller;
        private boolean mIsAborted;

        public ScrollerCompat getScroller() {
            return mScroller;
        }

        public ScrollerWrapper(ScrollerCompat scroller) {
            mScroller = scroller;
        }

        public void fling(int startX, int startY, int velocityX, int velocityY,
                          int minX, int maxX, int minY, int maxY) {
            this.mIsAborted = false;
            this.mScroller.fling(startX, startY, velocityX, velocityY, minX,
                    maxX, minY, maxY);
        }

        public void startScroll(int startX, int startY, int dx, int dy) {
            this.mIsAborted = false;
            this.mScroller.startScroll(startX, startY, dx, dy);
        }

        public boolean getIsAborted() {
            return mIsAborted;
        }

        public void abortAnimation() {
            this.mIsAborted = true;
            this.mScroller.abortAnimation();
        }
    }

    public BaseHorizontalListView(Context context) {
        this(context, null, -1);
    }

    public BaseHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseHorizontalListView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // This runs before anything else, because it creates mSelectorRect, the scroller and the
        // gesture detector that later calls rely on.
        initHorizontalBaseListView();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HorizontalListView, 0, 0);
        // Indices 0 and 1 are positions in the HorizontalListView styleable and must match its
        // attribute order. Without the attribute, the on-top flag becomes false, overriding the
        // field's initial true.
        mSelectorDrawable = a.getDrawable(R.styleable.HorizontalListView_carouselListSelector);
        mDrawSelectorOnTop = a.getBoolean(R.styleable.HorizontalListView_carouselDrawSelectorOnTop, false);
        a.recycle();

    }

    /**
     * Sets a drawable as the selector for this list view
     *
     * @param resourceId A drawable resource id as the selector
     */
    public void setSelectorDrawable(int resourceId) {
        setSelectorDrawable(getContext().getResources().getDrawable(resourceId));
    }

    /**
     * Sets a drawable as the selector for this list view
     *
     * @param drawable A drawable as the selector
     */
    public void setSelectorDrawable(Drawable drawable) {
        mSelectorDrawable = drawable;
    }

    /**
     * @param onTop When true, the selector will be drawn over the selected item. Otherwise the
     *              selector is drawn behind the selected item. Defaults to false.
     */
    public void setDrawSelectorOnTop(boolean onTop) {
        mDrawSelectorOnTop = onTop;
    }

    /**
     * Sets the listener that receives click events.
     *
     * @param onItemClickListener The OnItemClickListener that will receive
     *                            callbacks when items are clicked.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Plays the click sound and sends the accessibility event only when a listener exists. Returns
     * true only when a listener received the click.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;

        if (mOnItemClickListener != null) {

            playSoundEffect(SoundEffectConstants.CLICK);
            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
            mOnItemClickListener.onItemClick(this, view, position, id);
            handled = true;
        }

        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // If we're not drawing the selector on top, draw it before dispatching draw.
        if (!mDrawSelectorOnTop) {
            drawSelector(canvas);
        }

        super.dispatchDraw(canvas);

        // If we're drawing the selector on top, draw it after drawing the children
        if (mDrawSelectorOnTop) {
            drawSelector(canvas);
        }
    }

    /**
     * Selection means the child's index, its pressed state, and its hit rect reused as the
     * selector bounds. Deselection empties the rect, which hides the selector.
     */
    private void toggleSelectedViewState(View v, boolean isSelected) {
        if (isSelected) {
            mSelectedIndex = indexOfChild(v);
            v.setPressed(true);
            v.getHitRect(mSelectorRect);
        } else {
            v.setPressed(false);
            mSelectedIndex = -1;
            mSelectorRect.setEmpty();
        }
        invalidate();
    }

    /**
     * Draws the selector on top of other view elements
     *
     * @param canvas Canvas to draw the selector on.
     */
    private void drawSelector(Canvas canvas) {
        // If no selector was set, fall back to the default one.
        if (mSelectorDrawable == null) {
            // The default drawable is loaded on the first draw and kept in the field, so later
            // draws reuse it.
            mSelectorDrawable = getContext().getResources().getDrawable(
                    R.drawable.internal_carouselview_bg_list_selector);
        }

        if (!mSelectorRect.isEmpty()) {
            // Set the position of the selector to the bounds of the selected
            // view.
            final Drawable selector = mSelectorDrawable;
            selector.setBounds(mSelectorRect);
            selector.draw(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event first. Its result only decides whether an up or
        // cancel still needs cleanup here.
        boolean handled = mGestureDetector.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartXPos = (int) ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the finger has moved horizontally past the touch slop, ancestors stop
            // intercepting for the rest of this gesture.
            if (Math.abs(mStartXPos - ev.getX()) > mTouchSlop) {
                // this is needed because of the following scenario, user has
                // ScrollView, inside it is a HorizontalListView, inside we have
                // horizontally scrollable views, in this case, we have to
                // disable the ScrollViews scrolling if it is already not set
                // before
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if ((ev.getAction() == MotionEvent.ACTION_UP)
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // An unhandled up or cancel means no tap or fling took over. The scroll is therefore
            // reported finished, not aborted, here, and any pressed highlight is cleared. After a
            // fling, the scroll runnable reports the finish instead.
            if (!handled) {
                scrollFinished(false);
                if (!mSelectorRect.isEmpty()) {
                    toggleSelectedViewState(getChildAt(mSelectedIndex), false);
                    mSelectorRect.setEmpty();
                    invalidate();
                }
            }
        }
        // Always consumes the event so this view receives the whole gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When this view's bounds change, every child is marked for remeasure before the subclass
        // lays them out.
        if (changed) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).forceLayout();
            }
        }
        this.layoutChildren();
    }

    /**
     * To be called by implementations of the base control when they want to
     * reset the list.
     */
    protected void resetList() {
        // Removes children without requesting another layout pass, then redraws. A pressed child
        // goes with them, so its selection is dropped too.
        mSelectedIndex = -1;
        mSelectorRect.setEmpty();
        this.removeAllViewsInLayout();
        invalidate();
    }

    protected abstract void layoutChildren();

    private void scrollLeft() {
        onScrollLeft();
    }

    private void scrollRight() {
        onScrollRight();
    }

    private void scrollFinished(boolean aborted) {
        onScrollFinished(aborted);
    }

    protected abstract void onScrollLeft();

    protected abstract void onScrollRight();

    protected abstract void onScrollFinished(boolean aborted);

    protected void abortScroll() {
        mScrollerWrapper.abortAnimation();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private void initHorizontalBaseListView() {
        setClickable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        setAlwaysDrawnWithCacheEnabled(true);

        mDataSetObserver = new AdapterDataSetObserver();
        mScrollerWrapper = new ScrollerWrapper(ScrollerCompat.create(getContext()));
        mGestureDetector = new GestureDetectorCompat(getContext(), this);

        mSelectorRect = new Rect();
        mSelectorRect.setEmpty();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter adapter) {
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        // A null adapter clears the view. The previous adapter's observer is unregistered first so
        // its changes no longer reset this view.
        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    private View getHitChild(int x, int y) {
        // calculate the true x,y location in case the list is scrolled.
        x += getScrollX();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            Rect hitRect = new Rect();
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    // #######onGestureListener callBacks start here

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching down stops any running fling and marks it aborted, so the scroll runnable
        // reports onScrollFinished(true).
        mScrollerWrapper.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (mOnItemClickListener != null) {
            View hitChild = getHitChild(Math.round(e.getX()),
                    Math.round(e.getY()));
            if (hitChild != null) {
                toggleSelectedViewState(hitChild, true);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mOnItemClickListener != null) {
            final View hitChild = getHitChild(Math.round(e.getX()),
                    Math.round(e.getY()));
            if (hitChild != null) {
                toggleSelectedViewState(hitChild, true);
                // The tap shows the selector for 100 ms, while the click itself is delivered at
                // once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleSelectedViewState(hitChild, false);
                        invalidate();
                    }
                }, 100);
                LayoutParams params = (LayoutParams) hitChild
                        .getLayoutParams();
                // The click uses the adapter position the subclass stored during layout, not the
                // child index.
                int position = params.adapterPosition;
                long id = getAdapter().getItemId(position);
                performItemClick(hitChild, position, id);
                return true;

            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Dragging cancels any pressed highlight.
        if (mSelectedIndex != -1) {
            toggleSelectedViewState(getChildAt(mSelectedIndex), false);
        }
        // A positive distanceX raises scrollX and calls onScrollLeft, and a negative one calls
        // onScrollRight. Zero calls neither.
        scrollBy(Math.round(distanceX), 0);
        if (distanceX < 0) {
            scrollRight();
        } else if (distanceX > 0) {
            scrollLeft();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Velocity is negated so that a leftward swipe (negative velocity) raises scrollX,
        // matching onScroll. Vertical travel is fixed at 0, and the range is bounded by
        // getMinFlingX and getMaxFlingX.
        mScrollerWrapper.fling(getScrollX(), getScrollY(),
                Math.round(-velocityX), 0, getMinFlingX(), getMaxFlingX(), 0,
                0);
        post(mScrollRunnable);
        return true;
    }

    // ######Private runnables

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollerWrapper.getScroller().computeScrollOffset()) {
                int oldX = getScrollX();

                // For example, old 100 and current 140 give deltaX -40 and call onScrollLeft, the
                // same direction onScroll uses for a rising scrollX.
                int deltaX = oldX - mScrollerWrapper.getScroller().getCurrX();
                scrollTo(mScrollerWrapper.getScroller().getCurrX(), 0);
                if (deltaX < 0) {
                    scrollLeft();
                } else if (deltaX > 0) {
                    scrollRight();
                }

                // The runnable reposts itself until the scroller stops, then reports the finish
                // once with the aborted flag.
                post(mScrollRunnable);
            } else {
                scrollFinished(mScrollerWrapper.getIsAborted());
            }
        }
    };

    /**
     * dx is relative to the current scrollX.
     */
    public void smoothScrollToX(int dx) {
        mScrollerWrapper.startScroll(getScrollX(), 0, dx, 0);
        post(mScrollRunnable);
    }

    /**
     * Default fling bounds are ±10000 px of scrollX, and subclasses override them to fit their
     * content.
     */
    protected int getMaxFlingX() {
        return 10000;
    }

    protected int getMinFlingX() {
        return -10000;
    }
}
