package com.torbezo.common.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ListAdapter of a number of empty rows that cannot be tapped. It holds a slot of a MergeAdapter
 * until the real adapter replaces it.
 */
public class PlaceHolderAdapter extends BaseAdapter {

    private final int mCount;

    public PlaceHolderAdapter(int count) {
        mCount = count;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A bare View measures to zero height in a list.
        return new View(parent.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Never recycled, so no empty row is handed to the adapter that later takes this slot.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
