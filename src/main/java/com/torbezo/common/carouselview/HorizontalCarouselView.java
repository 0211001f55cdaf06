package com.torbezo.common.carouselview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.torbezo.library.carouselview.R;

/**
 * CarouselView is an implementation of a HorizontalListView, that has
 * a marked selected item that is permanently centered in the widget. The actual 
 * index position is determined by its Adapter.
 * The centered item is kept centered during scrolling and when a child item is 
 * scrolled into the center spot a callback method can be invoked.
 *
 */
public class HorizontalCarouselView extends BaseHorizontalListView {

    /**
     * Parent height spec saved by onMeasure; measureScrapChild builds every child's height spec
     * from it.
     */
    private int mHeightMeasureSpec;
    /**
     * Width used for laying out a child whose measured width is 0, so the next child still
     * advances.
     */
    private int mMinimumViewWidth;
    /**
     * Set while children are filled or laid out, so a layoutChildren call arriving meanwhile is
     * skipped.
     */
    private boolean mBlockLayoutRequests = false;
    /**
     * Adapter count cached by setAdapter; stays -1 before that, which makes fillFromCenter do
     * nothing.
     */
    private int mListItemCount = -1;
    
    /**
     * Gap in pixels between neighbouring children; overridden by the styled attribute at index 2.
     */
    private int mDividerWidth = 25;
    /**
     * isEndless is true once the item count reaches this value.
     */
    private int mEndlessScrollingMinCount = 3;
    /**
     * -1 means no pending index; fillFromCenter centers this index when it creates the first
     * child.
     */
    private int mDelayedCenterIndex = -1;
    
    /** the listener that will be called when a new child is set as centered. */
    protected OnCenteredItemChangeListener mOnCenteredItemChangeListener;

    public HorizontalCarouselView(Context context) {
        super(context);
    }

    public HorizontalCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMinimumViewWidth = context.getResources().getDimensionPixelOffset(R.dimen.internal_carouselview_minimum_view_width);
        
        // The TypedArray must be recycled after reading, which happens below.
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView, 0, 0);
        // index 2: divider width, index 3: minimum item count for endless scrolling
        mDividerWidth = attributesArray.getDimensionPixelOffset(R.styleable.HorizontalListView_carouselSpacing, mDividerWidth);
        mEndlessScrollingMinCount = attributesArray.getInt(R.styleable.HorizontalListView_carouselWrapMinCount, mEndlessScrollingMinCount);
        attributesArray.recycle();
    }
    

    /**
     * Will take a view that should be centered in this CarouselView and will scroll it
     * into a centered position.
     *
     * @param view is a child view of this CarouselView. Currently displayed.
     */
    protected boolean snapToView(View view) {
        // The listener fires only when the view is already exactly centered; otherwise a scroll
        // starts and true is returned.
        if (view != null) {
            int scrollDistance = measureDistanceToCenter(view);
            
            if (scrollDistance != 0) {
                smoothScrollToX(scrollDistance);
                return true;
            } else if (mOnCenteredItemChangeListener != null) {
                BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) view.getLayoutParams(); 
                int adapterPosition = params.adapterPosition;
                mOnCenteredItemChangeListener.onCenteredItemChange(this, getAdapter().getItemId(adapterPosition), adapterPosition);
            }
        }
        return false;
    }

    /*
     * Returns the number of pixels the view needs to be scrolled so the center
     * of the view would be at the center of this CarouselView.
     */
    private int measureDistanceToCenter(View targetChild) {
        // Example: width 1000, child on screen at 600..800 gives 700 - 500 = 200, so a positive
        // value means the child sits right of center.
        int viewCenter = getWidth() / 2;
        int targetChildCenter = (getChildRight(targetChild) + getChildLeft(targetChild)) / 2;
        return targetChildCenter - viewCenter;
    }

    /**
     * Will layout all the child views so the centered child will be in the center of the 
     * HorizontalCarouselView and all the children to the right and left will back fill up to 
     * either end of this View.
     */
    @Override
    protected void layoutChildren() {
        // A call that finds the flag set skips layout and clears the flag, so only one nested call
        // is swallowed.
        if (!mBlockLayoutRequests) {
            try {
                mBlockLayoutRequests = true;
                // Redraw is requested before children change, so the new positions are drawn.
                invalidate();
                
                // With no adapter or no items all children are dropped instead of filled.
                if (getAdapter() == null || getAdapter().getCount() == 0) {
                    resetList();
                } else {
                    // Order matters: children are created first, then positioned outward from the
                    // center, then those off screen are removed.
                    fillFromCenter();
                    layoutFromCenterOutwards();
                    cleanUpChildren();
                } 
            } finally {

                mBlockLayoutRequests = false;
            }
        } else {
            mBlockLayoutRequests = false;
        }
    }
    
    /**
     * Will layout the entire CarouselView (called from layoutChildren). It will start in the center of the View, and do the 
     * center most child then go right and left laying out all the children.
     */
    private void layoutFromCenterOutwards() {
        View centerChild = getCenterMostChild();
        if (centerChild != null) {
            int halfWidth = getWidth() / 2; 
            int currentScrollX = getScrollX();
            // Distances of the child's edges from the screen center in content coordinates (half
            // width plus scroll).
            int difToLeft = Math.abs(centerChild.getLeft() - halfWidth - currentScrollX);
            int difToRight = Math.abs(centerChild.getRight() - halfWidth - currentScrollX);
            
            // correctly measure all the children even the ones that didn't need to be.
            int childCount = getChildCount();
            // Wrap-width children were measured against the width at creation time and are
            // measured again before positioning.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
                if (params.requireMeasureOnLayout) {
                    measureScrapChild(child);
                }
            }
    
            // equal distances mean the center child is exactly centered on screen
            
            if (difToLeft == difToRight) {
                // The child straddles the center evenly, so it is centered and both sides are
                // built from it.
                layoutChildCenter(centerChild);
                layoutAllLeftChildren(centerChild);
                layoutAllRightChildren(centerChild);
            } else if (difToLeft < difToRight) {
    			// default values for one child on the screen
                View leftChild = getChildAt(indexOfChild(centerChild) - 1);
                View rightChild = centerChild;
                // getChildAt returns null for index -1, so the else branch means the center child
                // is the first child.
                if (leftChild != null) {
                    // there are atleast two children on the screen
                    layoutChildRight(leftChild.getRight(), rightChild);
                    layoutChildLeft(rightChild.getLeft(), leftChild);
                    layoutAllLeftChildren(leftChild);
                    layoutAllRightChildren(rightChild);
                } else {
                    // there is only one child on the screen                                
                    layoutChildRight(rightChild.getLeft(), rightChild);
                    layoutAllRightChildren(rightChild);
                }
            } else {
                // default values for one child on the screen
                View leftChild = centerChild;
                View rightChild = getChildAt(indexOfChild(centerChild) + 1);
                // getChildAt returns null past the last index, so the else branch means the center
                // child is the last child.
                if (rightChild != null) {
                    // there are atleast two children on the screen
                    layoutChildRight(leftChild.getRight(), rightChild);
                    layoutChildLeft(rightChild.getLeft(), leftChild);
                    layoutAllLeftChildren(leftChild);
                    layoutAllRightChildren(rightChild);
                } else {
                    // there is only one child on the screen
                    layoutChildLeft(leftChild.getRight(), leftChild);
                    layoutAllLeftChildren(leftChild);
                }
            }
        }
    }
    
    /**
     * @return the child view that is closest to the center of the entire view.
     */
    private View getCenterMostChild() {
        // With no children this is null, the loop is skipped and null is returned, which
        // layoutFromCenterOutwards checks.
        View leftChild = getChildAt(0);
        int halfWidth = getWidth() / 2;

        int childCount = getChildCount();
        for (int i = 1; i < childCount; i++) {
            View rightChild = getChildAt(i);
            int leftDistFromCenter = Math.abs(getChildCenter(leftChild) - halfWidth);
            int rightDistFromCenter = Math.abs(getChildCenter(rightChild) - halfWidth);
            // Strict comparison: on a tie the walk moves on to the right neighbour.
            if (leftDistFromCenter < rightDistFromCenter) {
                return leftChild;
            } else {
                leftChild = rightChild;
            }
        }
        // Reached when no child is strictly closer than its right neighbour; then the last child
        // is the closest.
        leftChild = getChildAt(childCount - 1);
        return leftChild;
    }

    @Override
    protected void onScrollLeft() {
        try {
            // Blocks layoutChildren while the new children are added on the right and the left
            // ones are culled.
            mBlockLayoutRequests = true;
            if (isEndless()) {
                fillRightEndless();
            } else {
                fillRight();
            }
            cullLeft();
        } finally {
            mBlockLayoutRequests = false;
        }
    }

    @Override
    protected void onScrollRight() {
        try {
            // Mirrors onScrollLeft: fill on the left, cull on the right, with layout requests
            // blocked meanwhile.
            mBlockLayoutRequests = true;
        } finally {
            if (isEndless()) {
                fillLeftEndless();
            } else {
                fillLeft();
            }
            cullRight();
            mBlockLayoutRequests = false;
        }
    }
    
    /*
     * Helper methods
     */
    
    /**
     * @param child
     * @return the left modified to the current scroll so we can correctly determine on screen position.
     */
    protected int getChildLeft(View child) {
        // Converts content coordinates to on-screen coordinates.
        return child.getLeft() - getScrollX();
    }
    
    /**
     * @param child
     * @return the right modified to the current scroll so we can correctly determine on screen position.
     */
    protected int getChildRight(View child) {
        return child.getRight() - getScrollX();
    }

    @Override
    protected void onScrollFinished(boolean isScrollAborted) {
        // Folds the accumulated scroll into child positions once scrolling stops.
        normalizeListScroll();
    }
    
    /**
     * will remove all the inconsistency in child positions accumulated over scrolling.
     * This is done onScrollFinished.
     */
    private void normalizeListScroll() {
        // Example: scrollX 300 moves a child at 1200..1400 to 900..1100, then scroll resets to 0,
        // so nothing moves on screen.
        int scrollX = getScrollX();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // move the child back to single screen coordinates
            child.layout(child.getLeft() - scrollX, child.getTop(), child.getRight() - scrollX, child.getBottom());
        }
        scrollTo(0, 0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Reset and count are taken here, so later changes to the adapter's count are not
        // reflected in fill bounds or isEndless.
        super.setAdapter(adapter);
        resetList();
        mListItemCount = adapter == null ? 0 : adapter.getCount();
        abortScroll();

        
        // Posted so the layout request runs on a later message-loop turn, not inside this call.
        post(new Runnable() {            
            @Override
            public void run() {
                requestLayout();
            }
        });
    }
    
    public void setMinEndlessScrollCount(int minViewCount) {
        // Read on each isEndless call; no relayout is triggered here.
        mEndlessScrollingMinCount = minViewCount;
    }
 
    public void setCenteredChildIndex(int index) {
    	// Wait for the adapter to be set.
        if (getAdapter() == null || getAdapter().getCount() == 0 || index >= getAdapter().getCount() || getWidth() == 0) {
            mDelayedCenterIndex  = index;
            return;
        }
        
        // Guarantees a first child, so getChildAt(0) below is not null.
        if (getChildCount() == 0) {
            fillFromCenter();
        }
        
        View childToBeCentered = null;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();

            if (index == params.adapterPosition) {
                // we found the child without having to layout any more children.
                childToBeCentered = child;
                break;
            }
        }
        
        if (childToBeCentered == null) {
            // Adapter positions of the leftmost and rightmost attached children.
            int firstPosition = ((BaseHorizontalListView.LayoutParams) getChildAt(0).getLayoutParams()).adapterPosition;
            int lastPosition = ((BaseHorizontalListView.LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams()).adapterPosition;
            
            if (isEndless()) {
                // Compares plain index differences, not wrap-around distance; ties fill to the
                // right.
                if (Math.abs(firstPosition - index) < Math.abs(lastPosition - index)) {
                    childToBeCentered = fillLeftEndlessToIndex(index);
                } else {
                    childToBeCentered = fillRightEndlessToIndex(index);
                }
            } else {
                // Without wrapping, an index below the first position can only be on the left.
                if (index < firstPosition) {
                    childToBeCentered = fillLeftToIndex(index);
                } else {
                    childToBeCentered = fillRightToIndex(index);
                }
            }
        }
        
        if (childToBeCentered != null) {
            // Culling follows the snap so children pushed off screen by the fill are removed.
            snapToView(childToBeCentered);
            cleanUpChildren();
        } else {
            // Reached only when there are no children to fill from.
            throw new IllegalStateException("Item was not found in adapter");
        }
    }

    /**
     * Fills the CarouselView starting from the center child. When there are no children yet,
     * the child for the index passed to {@link #setCenteredChildIndex(int)} (or the first item)
     * is created and laid out in the center.
     * The CarouselView will be setup as a non-endless list when the number of items in the Adapter is
     * below a minimum. This value is determined by the {@link #mEndlessScrollingMinCount}.
     */
    private void fillFromCenter() {
        // Nothing happens before setAdapter (count -1) or for an empty adapter.
        if (mListItemCount > 0) {
            int childCount = getChildCount();
            if (childCount == 0) {
                // we have to create the first child in the adapter, then create the right and left.
                int adapterIndex = mDelayedCenterIndex == -1 ? 0 : mDelayedCenterIndex;
                mDelayedCenterIndex = -1;
                View centerChild = createAndSetupChild(adapterIndex, 0);

                // we need to ensure we layout the center child so the fill methods work correctly.
                layoutChildCenter(centerChild);
            } 
            
            // The center child is laid out before filling because the fills position new children
            // from its edges.
            if (isEndless()) {
                fillLeftEndless();
                fillRightEndless();
            } else {
                fillLeft();
                fillRight();
            }
            
            
            // childCount was read before the first child was created, so only the initial fill
            // posts an extra full layout.
            if (childCount == 0) {
                post(new Runnable() {            
                    @Override
                    public void run() {
                        forceLayout();
                        requestLayout();
                    }
                });
            }
        }
    }
    
    /**
     * @return True if this instance of the view is endless scrolling.
     */
    public boolean isEndless() {
        // Example with a minimum of 3: 3 items wrap around, 2 items do not.
        return mListItemCount >= mEndlessScrollingMinCount;
    }
    
    /**
     * @param child
     * @return the horizontal center of the child adjusted to the current scroll.
     */
    private int getChildCenter(View child) {
        // Horizontal midpoint in content coordinates, shifted to on-screen coordinates.
        int childCenter = (child.getRight() - child.getLeft()) / 2 + child.getLeft();
        return childCenter - getScrollX();
    }
    
    /**
     * Assumes the the view passed to it is currently layed out in this ListView. The method will layout all Views to the right of that view. When redrawing everything it should
     * be called on the center child view. 
     * Measuring is skipped if possible since it was already handled on creation.
     * If this method was called on a child that is not layed out it will not have the correct result.
     * @param child
     */
    private void layoutAllRightChildren(View child) {
        int childCount = getChildCount();
        int childIndex = indexOfChild(child);
        
        // use the already layed out child to get the starting point for laying out the rest of the children
        int prevRight = child.getRight();
        
        // Each child is placed after the one before it, so the loop must run left to right.
        for (int i = childIndex + 1; i < childCount; i++) {
            View currentChild = getChildAt(i);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) currentChild.getLayoutParams();  
            if (params.requireMeasureOnLayout) {
                measureScrapChild(currentChild);
            }
            layoutChildRight(prevRight, currentChild);
            prevRight = currentChild.getRight();
        }
    }
    
    /**
     * Assumes the the view passed to it is currently layed out in this ListView. The method will layout all Views to the left of that view. When redrawing everything it should
     * be called on the center child view. 
     * Measuring is skipped if possible since it was already handled on creation.
     * If this method was called on a child that is not layed out it will not have the correct result.
     * @param child
     */
    private void layoutAllLeftChildren(View child) {
        int childIndex = indexOfChild(child);
        int prevLeft = child.getLeft();
        
        // Runs right to left so each child is placed against the child just placed.
        for (int i = childIndex - 1; i >= 0; i--) {
            View currentChild = getChildAt(i);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) currentChild.getLayoutParams();  
            if (params.requireMeasureOnLayout) {
                measureScrapChild(currentChild);
            }
            layoutChildLeft(prevLeft, currentChild);
            prevLeft = currentChild.getLeft();
        }
    }
    
    /**
     * Will layout a single child to the left of the passed left position, separated by the divider width.
     * @param prevChildLeft - the Left position of the child to the right of the one we will layout.
     * @param child - the view to be layed out.
     */
    private void layoutChildLeft(int prevChildLeft, View child) {
        // Top is always 0; height is the child's measured height.
        int width = child.getMeasuredWidth() == 0 ? mMinimumViewWidth : child.getMeasuredWidth();
        // Example: previous left 500, divider 25, width 200 gives 275..475.
        child.layout(prevChildLeft - mDividerWidth - width, 0, prevChildLeft - mDividerWidth, child.getMeasuredHeight());
    }
    
    /**
     * Will layout a single child to the right of the passed right position, separated by the divider width.
     * @param prevChildRight - the right position of the child to the left of the one we will layout.
     * @param child - the view to be layed out.
     */
    private void layoutChildRight(int prevChildRight, View child) {
        int width = child.getMeasuredWidth() == 0 ? mMinimumViewWidth : child.getMeasuredWidth();
        // Example: previous right 500, divider 25, width 200 gives 525..725.
        child.layout(prevChildRight + mDividerWidth, 0, prevChildRight + mDividerWidth + width, child.getMeasuredHeight());
    }
    
    /**
     * Will layout the view as the center child of the view (child enters right at the center of the screen)
     * @param child - center child view
     */
    private void layoutChildCenter(View child) {
        int width = child.getMeasuredWidth() == 0 ? mMinimumViewWidth : child.getMeasuredWidth();
        int halfWidth = getWidth() / 2;
        // Integer halving drops a pixel for odd widths: width 201 at half 500 gives 400..600.
        child.layout(halfWidth - width / 2, 0, halfWidth + width / 2, child.getMeasuredHeight());
    }
    
    /**
     * This method will fill the CarouselView to the right of the right most child view.
     * If no items exist in Adapter it will finish as soon as possible.
     */ 
    private void fillRight() {
        if (getChildCount() != 0) {
            View child = getChildAt(getChildCount() - 1);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = params.adapterPosition + 1;

            // Stops after adding a child whose left edge is past the right edge, so one off-screen
            // child remains.
            while (child.getLeft() - getScrollX() < getWidth() && position < mListItemCount) {
                int prevChildRight = child.getRight();
                // Index -1 appends the child at the end.
                child = createAndSetupChild(position++, -1);
                layoutChildRight(prevChildRight, child);
            }
        }
    }

    /**
     * This method will fill the CarouselView to the right of the right most child view
     * up to the index passed to it.
     * @param index of the item in the adapter that should be the last item created.
     * @return View at the index passed.
     */ 
    private View fillRightToIndex(int index) {
        View returnChild;
        if (getChildCount() == 0) {
            returnChild = null; 
        } else {
            View child = getChildAt(getChildCount() - 1);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = params.adapterPosition + 1;

            // Creates children up to and including index regardless of the screen edge.
            while (position <= index && position < mListItemCount) {
                int prevChildRight = child.getRight();
                child = createAndSetupChild(position++, -1);
                layoutChildRight(prevChildRight, child);
            }
            // Returns the last child even if the count limit stopped the loop before index.
            returnChild = getChildAt(getChildCount() - 1);
        }
        return returnChild;
    }
    
    /**
     * This method will fill the CarouselView to the right of the right most child view,
     * wrapping around to the start of the adapter, until the visible area is filled.
     */ 
    private void fillRightEndless() {
        if (getChildCount() != 0) {
            View child = getChildAt(getChildCount() - 1);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            // Wraps to the start: with 5 items, last position 4 gives 0.
            int position = Math.abs((params.adapterPosition + 1) % mListItemCount);
            
            // No count limit here; only the screen edge ends the loop.
            while (child.getLeft() - getScrollX() < getWidth()) {
                int prevChildRight = child.getRight();
                child = createAndSetupChild(position, getChildCount());
                layoutChildRight(prevChildRight, child);
                position = Math.abs((position + 1) % mListItemCount);
            }
        }
    }
    

    /**
     * This method will fill the CarouselView to the right of the right most child view
     * continuously scrolling until the index passed to it can be reached.
     * @param index of the item in the adapter that should be the last item created.
     * @return View at the index passed.
     */ 
    private View fillRightEndlessToIndex(int index) {
        View returnChild;
        if (getChildCount() == 0) {
            returnChild = null;
        } else {
            View child = getChildAt(getChildCount() - 1);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = Math.abs((params.adapterPosition + 1) % mListItemCount);
            
            // If the last child already holds index, no child is added and it is returned.
            int lastChildPosition = ((BaseHorizontalListView.LayoutParams) child.getLayoutParams()).adapterPosition;
            
            // index must lie in 0..mListItemCount-1, otherwise this loop never ends.
            while (lastChildPosition != index) {
                int prevChildRight = child.getRight();
                child = createAndSetupChild(position, getChildCount());
                layoutChildRight(prevChildRight, child);
                lastChildPosition = position;
                position = Math.abs((position + 1) % mListItemCount);
            }
            returnChild = getChildAt(getChildCount() - 1);
        }
        return returnChild;
    }
    
    
    /**
     * This method will fill the CarouselView to the left of the left most child view.
     * If no items exist in Adapter it will finish as soon as possible.
     */ 
    private void fillLeft() {
        if (getChildCount() != 0) {
            View child = getChildAt(0);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = params.adapterPosition - 1;

            // Keeps prepending while the leftmost child's right edge is still on screen.
            while (child.getRight() - getScrollX() > 0 && position >= 0) {
                int prevChildLeft = child.getLeft();
                // Index 0 prepends, so the new child becomes the leftmost.
                child = createAndSetupChild(position, 0);
                layoutChildLeft(prevChildLeft, child);
params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
                position = params.adapterPosition - 1;
            }
        }
    }

    /**
     * This method will fill the CarouselView to the left of the left most child view
     * up to the index passed to it.
     * @param index of the item in the adapter that should be the last item created.
     * @return View at the index passed.
     */ 
    private View fillLeftToIndex(int index) {
        View returnChild;
        
        if (getChildCount() == 0) {
            returnChild = null; 
        } else {
            View child = getChildAt(0);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = params.adapterPosition - 1;
            while (position >= index && position >= 0) {
                int prevChildLeft = child.getLeft();
                child = createAndSetupChild(position, 0);
                layoutChildLeft(prevChildLeft, child);
params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
                position = params.adapterPosition - 1;
            }
            returnChild = getChildAt(0);
        }
        return returnChild;
    }
    
    /**
     * This method will fill the CarouselView to the left of the left most child view,
     * wrapping around to the end of the adapter, until the visible area is filled.
     */ 
    private void fillLeftEndless() {
        if (getChildCount() != 0) {
            View child = getChildAt(0);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            int position = params.adapterPosition - 1;
            // Wraps to the end: position 0 continues with the last adapter item.
            if (position == -1) {
                position = mListItemCount - 1;
            }
            
            while (child.getRight() - getScrollX() > 0) {
                int prevChildLeft = child.getLeft();
                child = createAndSetupChild(position, 0);
                layoutChildLeft(prevChildLeft, child);
                position = position - 1;
                if (position == -1) {
                    position = mListItemCount - 1;
                }
            }
        }
    }
    
    /**
     * This method will fill the CarouselView to the left of the left most child view
     * continuously scrolling until the index passed to it can be reached.
     * @param index of the item in the adapter that should be the last item created.
     * @return View at the index passed.
     */ 
    private View fillLeftEndlessToIndex(int index) {
        View returnChild;
        if (getChildCount() == 0) {
            returnChild = null;
        } else {
            View child = getChildAt(0);
BaseHorizontalListView.LayoutParams params = (BaseHorizontalListView.LayoutParams) child.getLayoutParams();
            
            int lastChildPosition = params.adapterPosition;
            int position = params.adapterPosition - 1;
            if (position == -1) {
                position = mListItemCount - 1;
            }
            
            // index must lie in 0..mListItemCount-1, otherwise this loop never ends.
            while (lastChildPosition != index) {
                int prevChildLeft = child.getLeft();
                child = createAndSetupChild(position, 0);
                layoutChildLeft(prevChildLeft, child);
                lastChildPosition = position;
                position = position - 1;
                if (position == -1) {
                    position = mListItemCount - 1;
                }
            }
            
            returnChild = getChildAt(0);
        }
        return returnChild;
    }
    
    
    /**
     * Will clean up all children that are currently out of view.
     */
    private void cleanUpChildren() {
        cullLeft();
        cullRight();
    }
    
    /**
     * will remove the children that are too far to the left and out of view,
     * keeping one off-screen child next to the visible ones.
     */
    private void cullLeft() {
        int childCount = getChildCount();
        int overFlowIndex = -1;
        // Scans from the right for the last child starting left of the screen; child 0 is never
        // tested.
        for (int i = childCount - 1; i > 0; i--) {
            View child = getChildAt(i);
            if (child.getLeft() - getScrollX() < 0) {
                overFlowIndex = i - 1;
                break;
            }
        }
        // Example: that child at index 4 gives removal of children 0..2, keeping 3 and 4.
        if (overFlowIndex > 0) {
            super.removeViews(0, overFlowIndex);
        }
    }

    /**
     * will remove the children that are too far to the right and out of view,
     * keeping one off-screen child next to the visible ones.
     */
    private void cullRight() {
        int childCount = getChildCount();
        int overFlowIndex = childCount;

        // Finds the first child that starts right of the screen and keeps it as a spare.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getLeft() - getScrollX() > getWidth()) {
                overFlowIndex = i + 1;
                break;
            }
        }

        // Example: 6 children with the first off-screen one at index 3 removes children 4 and 5.
        if (overFlowIndex < childCount) {
            super.removeViews(overFlowIndex, childCount - overFlowIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Saved before measuring so measureScrapChild below uses the current spec.
        mHeightMeasureSpec = heightMeasureSpec;
        
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
       
        int childWidth = 0;
        int childHeight = 0;
        
        // Only the first child sizes a wrap-content carousel; with no children its size counts as
        // 0.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            measureScrapChild(child);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }
        
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ) {
            // Unspecified width is the child width plus fading edge and horizontal padding.
            width = childWidth + getHorizontalFadingEdgeLength() + getPaddingLeft() + getPaddingRight();
        } 
        
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = Math.max(getSuggestedMinimumHeight(), childHeight);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // With no children this gives a height of 0.
            height = Math.min(MeasureSpec.getSize(heightMeasureSpec), childHeight);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
    
    private void measureScrapChild(View child) {        
        LayoutParams p = (LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = generateDefaultLayoutParams();
            child.setLayoutParams(p);
        }
        int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), p.height);
        int childWidthMeasureSpec;
        // Positive width is exact, -1 (MATCH_PARENT) takes the view width, and anything else is
        // capped by it.
        if (p.width > 0) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY);
        } else if (p.width == LayoutParams.MATCH_PARENT) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        } else {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
            // Flagged so layout passes measure this child again against the current width.
            p.requireMeasureOnLayout = true;
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    
    private View createAndSetupChild(int positionInAdapter, int positionInParent) {
        // convertView is always null, so the adapter builds a new view for each call.
        View child = getAdapter().getView(positionInAdapter, null, this);
        
        LayoutParams layoutParams;
        // Foreign or missing params are replaced so adapterPosition can be stored.
        if (child.getLayoutParams() == null) {
            layoutParams = generateDefaultLayoutParams();
        } else if (!(child.getLayoutParams() instanceof LayoutParams)) {
            layoutParams = new LayoutParams(child.getLayoutParams());
        } else {
            layoutParams = (LayoutParams) child.getLayoutParams();
        }
        
        // Every position lookup in this class reads this field.
        layoutParams.adapterPosition = positionInAdapter;
        // Adds without requesting another layout pass.
        addViewInLayout(child, positionInParent, layoutParams, true);
        
        // Measured right away so the layout methods can read its measured width.
        measureScrapChild(child);
        return child;
    }

}
