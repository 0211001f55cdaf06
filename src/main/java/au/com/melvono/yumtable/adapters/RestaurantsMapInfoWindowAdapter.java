/*
 * Supplies the custom info window for restaurant map markers. Each marker's title holds the index
 * of its restaurant in the model list. getInfoWindow inflates a fresh view, binds the restaurant's
 * details, and either shows a cached bitmap or starts loading one. When a load completes, the
 * listener stores the bitmap and later re-shows the window; that calls getInfoWindow again, which
 * now finds the bitmap. The selected marker and its bitmap are the state these steps share.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.NetworkImageContainerLoader;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuburbModel;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Locale;

public class RestaurantsMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private List<RestaurantModel> mModels;

    /**
     * The marker whose image is cached in mRestaurantImage. Selecting a different marker clears
     * the cache so the previous restaurant's image is not reused.
     */
    private Marker mSelectedMarker;
    private Bitmap mRestaurantImage;

    @InjectView(R.id.imageViewRestaurantPreview)
    ImageView mImageViewRestaurantPreview;
    @InjectView(R.id.textViewRestaurantName)
    TextView mTextViewRestaurantName;
    @InjectView(R.id.textViewRestaurantAddress)
    TextView mTextViewRestaurantAddress;
    @InjectView(R.id.textViewDealTag)
    TextView mTextViewDealTag;
    @InjectView(R.id.textViewPriceCategory)
    TextView mTextViewPriceCategory;
    private Handler mHandler;
    private NetworkImageContainerLoader mRestaurantImageLoader;

    public RestaurantsMapInfoWindowAdapter(Context context, List<RestaurantModel> models) {
        mContext = context;
        mModels = models;
        // Bound to the Looper of the constructing thread, so the delayed re-show runs there. The
        // constructor must therefore run on a thread that has a Looper.
        mHandler = new Handler();
        // mLoadedListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        mRestaurantImageLoader = new NetworkImageContainerLoader(mLoadedListener);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Calling equals on the marker also covers the first call, when mSelectedMarker is still
        // null.
        if (!marker.equals(mSelectedMarker)) {
            mSelectedMarker = marker;
            mRestaurantImage = null;
        }

        View view = View.inflate(mContext, R.layout.map_marker_info_view, null);
        ButterKnife.inject(this, view);

        // The title must be a decimal index within the list: "2" selects the third restaurant, and
        // any other text throws NumberFormatException.
        RestaurantModel model = mModels.get(Integer.valueOf(marker.getTitle()));

        // The placeholder goes in first and is replaced below if a bitmap is already cached.
        mImageViewRestaurantPreview.setImageResource(R.drawable.placeholder_cutlery_small);
        mTextViewRestaurantName.setText(model.getName());

        if (mRestaurantImage == null) {
            // Starts an asynchronous load. The window is returned with the placeholder and rebuilt
            // once mLoadedListener fires.
            mRestaurantImageLoader.loadImageUrl(model.getFullImageUrl(),
                    YumtableClient.getInstance(mContext).getImageLoader());
        } else {
            mImageViewRestaurantPreview.setImageBitmap(mRestaurantImage);
        }

        SuburbModel suburbModel = model.getAddressModel().getSuburbModel();
        String suburbName = suburbModel.getSuburbName().toUpperCase(Locale.getDefault());
        String postcode = model.getAddressModel().getSuburbModel().getPostcode();
        String address = String.format("%s %s", suburbName, postcode);
        mTextViewRestaurantAddress.setText(address);

        mTextViewPriceCategory.setText(model.getAverageMealCost());

        if (model.getBestDiscountDeal() != null && model.getBestDiscountValue() > 0) {
            mTextViewDealTag.setVisibility(View.VISIBLE);
            mTextViewDealTag.setText(model.getBestDiscountValueString(mContext));
            mTextViewDealTag.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
        } else {
            mTextViewDealTag.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map consults this only when getInfoWindow returns null, which it does not do here.
        return null;
    }

    private NetworkImageContainerLoader.OnImageContainerLoadedListener mLoadedListener =
            new NetworkImageContainerLoader.OnImageContainerLoadedListener() {
                @Override
                public void onImageContainerLoaded(ImageLoader.ImageContainer container, boolean immediate) {
                    mRestaurantImage = container.getBitmap();

                    // The map shows an info window as a static snapshot of the returned view, so
                    // calling showInfoWindow again is what rebuilds it with the new bitmap. The
                    // isInfoWindowShown check skips this if the window was closed during the 500
                    // ms wait.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSelectedMarker.isInfoWindowShown()) {
                                mSelectedMarker.showInfoWindow();
                            }
                        }
                    }, 500L);
                }
            };
}
