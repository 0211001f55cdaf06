/*
 * Suggests suburbs in a dropdown. SuburbFilter fetches SuggestionModel entries for the typed text,
 * publishResults copies them into mItems, and getCount and getItem read mItems instead of
 * ArrayAdapter's own list. The first row has its own view type with an orange layout.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	/**
	 * Backing list. The superclass list is never filled, so getCount and getItem are overridden to
	 * read this one.
	 */
	private List<SuggestionModel> mItems;
	private Context mContext;
	private SuburbFilter mSuburbFilter;
    
    public AutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        
        mItems = new ArrayList<SuggestionModel>();
        mContext = context;
        mSuburbFilter = new SuburbFilter();
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int index) {
        // The text shown for a row is the model's toString.
        return mItems.get(index).toString();
    }
    
    @Override
    public int getViewTypeCount() {
    	// Type 0 is the first row and type 1 the rest, so a recycled view is only handed back for
    	// a row of the same type.
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	int viewType = 1;
    	switch (position) {
		case 0:
			viewType = 0;
			break;
			
		default:
			viewType = 1;
			break;
		}
    	return viewType;
    }
    
    public SuggestionModel getObject(int index) {
        return mItems.get(index);
    }
    
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

    	if(itemView == null) {
    		
    		// the first item in the list uses a differently coloured layout
    		switch (getItemViewType(position)) {
    		case 0:
    			itemView=View.inflate(mContext, R.layout.autocomplete_list_item_orange_view, null);
    			break;
    			
    		default:
    			itemView=View.inflate(mContext, R.layout.autocomplete_list_item_view, null);
    			break;
    		}
    	}

    	// ArrayAdapter writes getItem(position) into the row. With this constructor the inflated
    	// row must itself be a TextView.
    	return super.getView(position, itemView, parent);
    }
        
    private class SuburbFilter extends Filter {

    	/**
    	 * Filter runs this on a worker thread. A null constraint returns empty results whose
    	 * values are null, so publishResults keeps the current items.
    	 */
    	protected FilterResults performFiltering(CharSequence constraint) {

    		FilterResults results = new FilterResults();
    		// Leaving the default behaviour when constraint is null
    		if(constraint != null) 
    			results = getSuburbFilterResults(constraint.toString());

    		return results;
    	}

    	private FilterResults getSuburbFilterResults(String constraint) {

        	List<SuggestionModel> searchResults = SuggestionModel.getSuburbSuggestionList(mContext, constraint);

        	FilterResults filterResults = new FilterResults();
        	filterResults.values = searchResults;
        	filterResults.count = searchResults.size();

        	return filterResults;
    	}

    	@SuppressWarnings("unchecked")
    	protected void publishResults(CharSequence contraint, FilterResults results) {

    		// if we obtained some results from the search
    		if(results.values != null) {

        		// Any non-null result replaces the items, an empty list included.
        		mItems.clear();
        		mItems.addAll((List<SuggestionModel>)results.values);
    		}

    		// if we have some results, notify the changes
    		if (results != null && results.count > 0) {

    			notifyDataSetChanged();
    		} 
    		else 
    			notifyDataSetInvalidated();
    	}
    }

	@Override
	public Filter getFilter() {
		return mSuburbFilter;
	}
}
