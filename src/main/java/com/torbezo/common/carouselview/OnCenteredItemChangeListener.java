package com.torbezo.common.carouselview;

/**
 * Listener interface that calls a method from the parent CarouselView.
 *
 */
public interface OnCenteredItemChangeListener {
    /**
     * Called when the snapped view is already centered, with the adapter's item id and position.
     */
    public void onCenteredItemChange(BaseHorizontalListView parent, long itemId, int adapterPosition);
}
