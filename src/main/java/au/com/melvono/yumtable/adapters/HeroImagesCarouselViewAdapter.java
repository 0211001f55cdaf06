/*
 * Fills a carousel with remote images, one per URL string in the list. Each cell reuses a recycled
 * view when one is passed in, then hands its URL to a NetworkImageView that loads through the
 * shared client's image loader.
 */
package au.com.melvono.yumtable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class HeroImagesCarouselViewAdapter extends ArrayAdapter<String> {

    public HeroImagesCarouselViewAdapter(Context context, List<String> objects) {
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YumtableClient yumtableClient = YumtableClient.getInstance(getContext());

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.hero_image_preview, parent, false);
        }

        NetworkImageView networkImageView = (NetworkImageView) convertView
                .findViewById(R.id.networkImageViewPreview);

        // The placeholder shows until the download finishes. Setting the URL on every bind
        // switches a reused cell over to its new image.
        networkImageView.setDefaultImageResId(R.drawable.placeholder_cutlery_big);
        networkImageView.setImageUrl(getItem(position), yumtableClient.getImageLoader());

        return convertView;
    }

}
