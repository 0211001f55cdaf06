/*
 * Builds compact rows for restaurants listed as similar. getView reuses the holder stored in a
 * recycled row's tag, or inflates a new row and creates a holder for it. It then writes the name,
 * deal tag, first cuisine, suburb line, price, a small image and a rating. Row ids come from each
 * model's numeric id and are reported as stable.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.RatingView;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuburbModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Locale;

public class SimilarRestaurantAdapter extends ArrayAdapter<RestaurantModel> {

    /**
     * Index of the single cuisine the row shows.
     */
    private static final int INITIAL_POSITION = 0;

    private Context mContext;
    private ArrayList<RestaurantModel> mItems;

    public SimilarRestaurantAdapter(Context context, ArrayList<RestaurantModel> items) {
        super(context, -1, items);
        mContext = context;
        mItems = items;
    }

    @Override
    public boolean hasStableIds() {
        // True holds because getItemId returns the restaurant's own id rather than its position,
        // so the id follows the restaurant when the list order changes.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The id must parse as a long: "17" gives 17, and non-numeric text throws
        // NumberFormatException.
        return Long.parseLong(mItems.get(position).getId());
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (recycledView != null) {
            // Relies on recycled views having been made by this adapter, whose ViewHolder
            // constructor stored the holder in the tag.
            viewHolder = ViewHolder.getViewHolder(recycledView);
        } else {
            // Inflated with no parent, so layout params on the XML root are not applied.
            recycledView = View.inflate(mContext, R.layout.similar_item_view, null);
            viewHolder = new ViewHolder(recycledView);
        }

        RestaurantModel restaurantModel = mItems.get(position);
        viewHolder.mName.setText(mItems.get(position).getName());

        // The tag is visible only when a deal exists and its value is above zero. INVISIBLE keeps
        // the tag's space in the row.
        if (restaurantModel.getBestDiscountDeal() != null && restaurantModel.getBestDiscountValue() > 0) {
            viewHolder.mTextViewDealTag.setVisibility(View.VISIBLE);
            viewHolder.mTextViewDealTag.setText(restaurantModel.getBestDiscountValueString(getContext()));
            viewHolder.mTextViewDealTag.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
        } else {
            viewHolder.mTextViewDealTag.setVisibility(View.INVISIBLE);
        }

        // Only the first cuisine is shown; an empty list clears the text of a recycled row.
        if (restaurantModel.getCuisines().size() > 0) {
            viewHolder.mTextViewRestaurantType.setText(restaurantModel.getCuisines().get(INITIAL_POSITION));
        } else {
            viewHolder.mTextViewRestaurantType.setText("");
        }

        SuburbModel suburbModel = restaurantModel.getAddressModel().getSuburbModel();
        // Upper-casing follows the device locale. For example, suburb "Hillview" with postcode
        // "9999" displays as "HILLVIEW 9999".
        String suburbName = suburbModel.getSuburbName().toUpperCase(Locale.getDefault());
        String postcode = restaurantModel.getAddressModel().getSuburbModel().getPostcode();
        String address = String.format("%s %s", suburbName, postcode);
        viewHolder.mAddress.setText(address);

        viewHolder.mTextViewPriceCategory.setText(restaurantModel.getAverageMealCost());
        // The small placeholder shows until the image arrives. Setting the URL on every bind moves
        // a recycled row to this restaurant's image.
        viewHolder.mRoundNetworkImageView.setDefaultImageResId(R.drawable.placeholder_cutlery_small);
        viewHolder.mRoundNetworkImageView.setImageUrl(restaurantModel.getFullImageUrl(),
                YumtableClient.getInstance(mContext).getImageLoader());

        // If getRating returns a fractional value, the cast truncates it, so 4.8 is passed as 4.
        viewHolder.mImageViewRating.setRating((int) (restaurantModel.getRating()));

        return recycledView;
    }

    static class ViewHolder {
        @InjectView(R.id.textViewRestaurantName)
        TextView mName;
        @InjectView(R.id.textViewRestaurantAddress)
        TextView mAddress;
        @InjectView(R.id.networkImageViewRestaurantPreview)
        NetworkImageView mRoundNetworkImageView;
        @InjectView(R.id.textViewDealTag)
        TextView mTextViewDealTag;
        @InjectView(R.id.textViewRestaurantTags)
        TextView mTextViewRestaurantType;
        @InjectView(R.id.imageViewRating)
        RatingView mImageViewRating;
        @InjectView(R.id.textViewPriceCategory)
        TextView mTextViewPriceCategory;

        /**
         * Keeps the holder in the view's tag for getViewHolder to retrieve when the row is
         * recycled.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            view.setTag(this);
        }

        public static ViewHolder getViewHolder(View view) {
            return (ViewHolder) view.getTag();
        }
    }
}
