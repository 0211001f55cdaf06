package com.torbezo.common.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter that shows its pieces one after the other. Pieces are addressed by the index they
 * were added at, and every change in a piece refreshes the whole list.
 * <p>
 * Each piece's view types follow those of the pieces before it. A ListView reads
 * getViewTypeCount once, in setAdapter, so a piece that replaces another must not bring more view
 * types than the one it replaces.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mAdapters = new ArrayList<>();

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mAdapters.add(adapter);
        adapter.registerDataSetObserver(mDataSetObserver);
        notifyDataSetChanged();
    }

    public void replaceAdapter(int index, ListAdapter adapter) {
        mAdapters.get(index).unregisterDataSetObserver(mDataSetObserver);
        mAdapters.set(index, adapter);
        adapter.registerDataSetObserver(mDataSetObserver);
        notifyDataSetChanged();
    }

    public ListAdapter getAdapter(int index) {
        return mAdapters.get(index);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                // Rows that must not be recycled keep their negative type.
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter.isEnabled(position);
            }
            position -= adapter.getCount();
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter adapter : mAdapters) {
            if (!adapter.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }
}
