/*
 * Turns restaurant models into card views for a list. getView reuses the holder stored in a
 * recycled card's tag, or inflates a new card and creates a holder for it. It then writes the
 * name, deal tag, availability text, first cuisine, suburb line, price and image into the card.
 * Item ids come from parsing each model's id, and the adapter reports them as stable.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.OffsetNetworkImageView;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuburbModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;
import java.util.Locale;

public class RestaurantsListAdapter extends ArrayAdapter<RestaurantModel> {

    /**
     * Index of the cuisine shown on the card. It also serves as the size threshold, so the cuisine
     * list must have more than 0 entries.
     */
    private static final int DISPLAY_TAG = 0;
    private Context mContext;
    private List<RestaurantModel> mItems;

    public RestaurantsListAdapter(Context context, List<RestaurantModel> items) {
        super(context, -1, items);
        mContext = context;
        mItems = items;
    }

    @Override
    public boolean hasStableIds() {
        // True only holds because getItemId returns the restaurant's own id rather than its
        // position, so the id follows the restaurant if the order changes.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The model id must be a decimal number within long range: "42" gives 42, and any other
        // text throws NumberFormatException.
        return Long.parseLong(mItems.get(position).getId());
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (recycledView != null) {
            // Relies on the recycled view having been made here, so its tag holds the ViewHolder
            // that the holder's constructor stored.
            viewHolder = ViewHolder.getViewHolder(recycledView);
        } else {
            // Inflated with no parent, so layout params on the XML root are not applied.
            recycledView = View.inflate(mContext, R.layout.restaurant_card_view, null);
            viewHolder = new ViewHolder(recycledView);
        }

        final RestaurantModel restaurantModel = mItems.get(position);

        viewHolder.mName.setText(restaurantModel.getName());

        // The tag shows only when a deal exists and its value is positive. INVISIBLE, unlike GONE,
        // keeps the tag's space in the layout.
        if (restaurantModel.getBestDiscountDeal() != null && restaurantModel.getBestDiscountValue() > 0) {
            viewHolder.mTextViewDealTag.setVisibility(View.VISIBLE);
            viewHolder.mTextViewDealTag.setText(restaurantModel.getBestDiscountValueString(getContext()));
            viewHolder.mTextViewDealTag.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
        } else {
            viewHolder.mTextViewDealTag.setVisibility(View.INVISIBLE);
        }

        // Checks only that a deal exists, so a deal worth 0 still reads as seats available while
        // its tag stays hidden.
        if (restaurantModel.getBestDiscountDeal() != null) {
            viewHolder.mTextViewSeatsAvailable.setText(getContext().getString(R.string.seats_available));
        } else {
            viewHolder.mTextViewSeatsAvailable.setText(getContext().getString(R.string.view_availability));
        }

        // Only the first cuisine is shown; an empty list clears the label of a recycled card.
        if (restaurantModel.getCuisines().size() > DISPLAY_TAG) {
            viewHolder.mTextViewRestaurantType.setText(restaurantModel.getCuisines().get(DISPLAY_TAG));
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

        // The placeholder shows while the image loads through the shared loader. Setting the URL
        // on every bind moves a recycled card to this restaurant's image.
        viewHolder.mNetworkImageView.setDefaultImageResId(R.drawable.placeholder_cutlery_big);
        viewHolder.mNetworkImageView.setImageUrl(restaurantModel.getFullImageUrl(),
                YumtableClient.getInstance(mContext).getImageLoader());

        return recycledView;
    }

    static class ViewHolder {
        @InjectView(R.id.textViewRestaurantName)
        TextView mName;
        @InjectView(R.id.textViewRestaurantAddress)
        TextView mAddress;
        @InjectView(R.id.networkImageViewRestaurantPreview)
        OffsetNetworkImageView mNetworkImageView;
        @InjectView(R.id.textViewDealTag)
        TextView mTextViewDealTag;
        @InjectView(R.id.textViewRestaurantTags)
        TextView mTextViewRestaurantType;
        @InjectView(R.id.textViewPriceCategory)
        TextView mTextViewPriceCategory;
        @InjectView(R.id.textViewSeatsAvailable)
        TextView mTextViewSeatsAvailable;

        /**
         * Stores itself in the view's tag so that getViewHolder can recover it when the card is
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
