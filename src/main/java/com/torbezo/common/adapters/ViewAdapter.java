package com.torbezo.common.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter over a fixed list of views, each shown as it was added. Its rows are never
 * recycled, so each view only ever stands at its own position.
 */
public class ViewAdapter extends BaseAdapter {

    private final List<View> mViews = new ArrayList<>();
    private final List<Boolean> mEnabled = new ArrayList<>();

    /**
     * Adds a row that can be tapped.
     */
    public void addView(View view) {
        addView(view, true);
    }

    /**
     * Adds a row; enabled false makes it a row that cannot be tapped (a heading).
     */
    public void addView(View view, boolean enabled) {
        mViews.add(view);
        mEnabled.add(enabled);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViews.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        return mEnabled.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !mEnabled.contains(false);
    }
}
