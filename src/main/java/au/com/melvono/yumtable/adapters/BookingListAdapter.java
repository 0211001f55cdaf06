/*
 * Shows bookings as list rows. getView inflates booking_list_item_view only when no view is
 * recycled and keeps its views in a ViewHolder stored in the view's tag. The rows are filled from
 * the BookingModel at that position and its RestaurantDetailModel, with the restaurant image
 * loaded through YumtableClient's image loader.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Locale;

public class BookingListAdapter extends ArrayAdapter<BookingModel> {

	static class  ViewHolder {

		@InjectView(R.id.networkImageViewRestaurantPreview)
        NetworkImageView mNetworkImageViewRestaurantPreview;

		@InjectView(R.id.textViewRestaurantName)
        TextView mTextViewRestaurantName;

        @InjectView(R.id.textViewSuburb)
		TextView mTextViewSuburb;

        @InjectView(R.id.textViewDealTag)
		TextView mTextViewDealTag;

        @InjectView(R.id.textViewStatus)
        TextView mTextViewStatus;

		/**
		 * Valid only for views built by the constructor below, which stores the holder as the tag.
		 */
		public static ViewHolder getViewHolder(View view) {
			return (ViewHolder) view.getTag();
		}

		ViewHolder(View view) {
            ButterKnife.inject(this, view);
            view.setTag(this);
		}
	}
	
	public BookingListAdapter(Context context, List<BookingModel> listBooking) {
		// -1 is passed as the resource because getView inflates its own layout and never calls the
		// superclass getView.
		super(context, -1, listBooking);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;
		
		if(view == null) {

			view = View.inflate(getContext(), R.layout.booking_list_item_view, null);

            viewHolder = new ViewHolder(view);

		} else {
			
			viewHolder = ViewHolder.getViewHolder(view);
		}
		
		BookingModel model = getItem(position);
		RestaurantDetailModel detailModel = model.getDetailModel();

        // suburb text
        String suburbText = String.format(Locale.ENGLISH, "%s  |  %s%s  |  %s",
                model.getUserReadableBookingDate(getContext()),
                model.getQuantity(), getContext().getString(R.string.people),
                model.getUserReadableBookingTime(getContext()));

        viewHolder.mTextViewSuburb.setText(suburbText);

        // image
        viewHolder.mNetworkImageViewRestaurantPreview.setDefaultImageResId(R.drawable.placeholder_cutlery_small);
		viewHolder.mNetworkImageViewRestaurantPreview.setImageUrl(detailModel.getFullImageUrl(), YumtableClient.getInstance(getContext()).getImageLoader());

		viewHolder.mTextViewRestaurantName.setText(detailModel.getName());

        // Both branches set the visibility, because a recycled row may carry the previous
        // booking's state. INVISIBLE keeps the tag's space in the row.
        if(model.getDiscount() != null && model.getDiscount().length() > 0 ) {
            viewHolder.mTextViewDealTag.setVisibility(View.VISIBLE);
            viewHolder.mTextViewDealTag.setText(model.getDiscount());
        } else {
            viewHolder.mTextViewDealTag.setVisibility(View.INVISIBLE);
        }

		viewHolder.mTextViewStatus.setText(model.getBookingStatus());

		return view;
	}
}
