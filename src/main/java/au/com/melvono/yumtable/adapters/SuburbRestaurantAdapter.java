/*
 * Shows a list of SuggestionModel items as one text row each, filled from the item's display text.
 * getView reuses a recycled row when one is passed and reads its ViewHolder back from the view
 * tag. Otherwise it inflates the row layout, binds a new holder with ButterKnife and stores it in
 * the tag so later reuse can find it.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

public class SuburbRestaurantAdapter extends ArrayAdapter<SuggestionModel> {

    public SuburbRestaurantAdapter(Context context, List<SuggestionModel> suggestion) {
        // getView is overridden and inflates its own layout, so the layout id passed here is not
        // used by it.
        super(context, -1, suggestion);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuburbRestaurantAdapter.ViewHolder holder;
        if (convertView != null) {
            holder = SuburbRestaurantAdapter.ViewHolder.getViewHolder(convertView);
        } else {
            convertView = View.inflate(getContext(), R.layout.standard_listview_item_view, null);
            holder = new ViewHolder(convertView);
            holder.setViewHolder(convertView);
        }

        // A recycled row keeps its old text until this line overwrites it, so every path must
        // reach it.
        holder.mTextViewResult.setText(getItem(position).getDisplayText());
        return convertView;
    }

    static class ViewHolder {

        @InjectView(R.id.textViewCuisine)
        TextView mTextViewResult;


        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


        public void setViewHolder(View view) {
            view.setTag(this);
        }

        public static SuburbRestaurantAdapter.ViewHolder getViewHolder(View view) {
            return (ViewHolder) view.getTag();
        }
    }
}
