/*
 * Snaps the carousel so that the child whose horizontal center lies nearest the view's center ends
 * up centered. When a scroll finishes, the nearest child is found and handed to snapToView. The
 * superclass finish handling runs only if the scroll was aborted or snapToView reports false. A
 * fling is consumed here and turned into smoothScrollToX with the offset from the view center to
 * the nearest child center on one side. Every search reads the current children's left and right
 * edges, so results change with each layout.
 */
package com.torbezo.common.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link HorizontalCarouselView} that {@link View}s snap into the center of the screen after a scroll.
 */
public class SnappingHorizontalCarouselView extends HorizontalCarouselView {

    public SnappingHorizontalCarouselView(Context context) {
        super(context);
    }

    public SnappingHorizontalCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappingHorizontalCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCenteredItemChangeListener(OnCenteredItemChangeListener onCenteredItemChangeListener) {
        this.mOnCenteredItemChangeListener = onCenteredItemChangeListener;
    }

    /**
     * Returns the index of the item in the center of the screen.
     *
     * @return Index of the item that's centered on the screen.
     */
    public int getCenteredChildIndex() {
        // Holds -1 when there is no adapter, no items or no laid-out child; otherwise it holds the
        // adapter position stored in that child's layout params.
        int result = -1;

        View centeredChild = getNearestChildToCenter();

        if (null == centeredChild) {
            result = -1;

        } else {

            BaseHorizontalListView.LayoutParams layoutParams = (BaseHorizontalListView.LayoutParams) centeredChild.getLayoutParams();

            result = layoutParams.adapterPosition;

        }

        return result;
    }

    private View getNearestChildToCenter() {

        View closestChild = null;

        // With no adapter, no items or no children yet there is nothing to snap to, so null is
        // returned.
        if (null == getAdapter() || 0 == getAdapter().getCount() || 0 == getChildCount()) {

            closestChild = null;

        } else {

            // The search starts at the middle child and walks toward the center one child at a
            // time. It stops when the children run out (getChildAt returns null outside the child
            // range) or when the distance to the center changes sign or reaches zero. The smaller
            // absolute distance wins. Example with width 1000 (center 500): the middle child's
            // center is 700 (delta 200). The next child to the left has center 400 (distance
            // -100). Since 100 < 200 that child becomes closest, and because the sign flipped the
            // loop ends.
            int closestChildIndex = getChildCount() / 2;

            boolean haveFoundCenterMostChild = false;

            int viewCenter = getWidth() / 2;
            View currentChild = getChildAt(closestChildIndex);
            int currentChildCenter = (getChildRight(currentChild) + getChildLeft(currentChild)) / 2;
            int currentChildDeltaFromCenter = currentChildCenter - viewCenter;

            closestChild = currentChild;

            while (!haveFoundCenterMostChild) {

                currentChild = null;

                // A positive delta means the child sits right of center, so the walk moves left.
                // Zero or negative moves right.
                if (currentChildDeltaFromCenter > 0) {

                    if (--closestChildIndex < getChildCount()) {

                        currentChild = getChildAt(closestChildIndex);

                    }

                } else {

                    if (++closestChildIndex > 0) {
                        currentChild = getChildAt(closestChildIndex);
                    }
                }

                if (null == currentChild) {
                    haveFoundCenterMostChild = true;
                } else {

                    currentChildCenter = (getChildRight(currentChild) + getChildLeft(currentChild)) / 2;
                    int distanceToCenter = (currentChildCenter - viewCenter);
                    boolean isMovingInRightDirection = (currentChildDeltaFromCenter > 0 && distanceToCenter > 0) || (currentChildDeltaFromCenter < 0 && distanceToCenter < 0);

                    if (Math.abs(distanceToCenter) < Math.abs(currentChildDeltaFromCenter)) {
                        currentChildDeltaFromCenter = distanceToCenter;
                        closestChild = currentChild;
                    }

                    if (!isMovingInRightDirection) {
                        haveFoundCenterMostChild = true;
                    }

                }

            }
        }

        return closestChild;
    }

    private int getDistanceToNearestLeftChild() {

        int result = 0;

        if (0 == getChildCount()) {

            result = 0;

        } else {

            int viewCenter = getWidth() / 2;
            // Scans from the last child leftward until a child's center is at or left of the view
            // center. The result is that center minus the view center: zero or negative, or
            // positive if every child lies right of center.
            int index = getChildCount() - 1;
            int childCenter;

            do {
                View child = getChildAt(index);

                childCenter = (getChildRight(child) + getChildLeft(child)) / 2;
                index--;

            } while (childCenter > viewCenter && index >= 0);

            result = childCenter - viewCenter;
        }

        return result;
    }

    private int getDistanceToNearestRightChild() {
        int result = 0;

        if (0 == getChildCount()) {

            result = 0;

        } else {

            // Mirror of the left scan. It walks from the first child until a center is at or right
            // of the view center, giving zero or a positive offset, or a negative one if every
            // child lies left of center.
            int focusX = getWidth() / 2;
            int childCenter;
            int index = 0;
            int childCount = getChildCount();


            do {

                View child = getChildAt(index);

                childCenter = (getChildRight(child) + getChildLeft(child)) / 2;
                index++;

            } while (childCenter < focusX && index < childCount);

            result = childCenter - focusX;

        }

        return result;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        getNearestChildToCenter();

    }

    @Override
    protected void onScrollFinished(boolean isScrollAborted) {
        boolean result = false;

        // Check if scrolling was already aborted in superclass

        if (!isScrollAborted) {
            // Snapping is tried only after a completed scroll.
            View viewToCenter = getNearestChildToCenter();

            result = snapToView(viewToCenter);
        }

        if (!result) {
            super.onScrollFinished(isScrollAborted);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive velocityX scrolls toward the nearest child center left of the view center,
        // otherwise toward the right one. Returning true consumes the fling.
        if (velocityX > 0) {
            smoothScrollToX(getDistanceToNearestLeftChild());
        } else {
            smoothScrollToX(getDistanceToNearestRightChild());
        }

        return true;
    }


}
