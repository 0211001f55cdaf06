/*
 * Loads one image at a time through a Volley ImageLoader and hands each loaded container to a
 * listener. The current request is kept so that a new URL cancels the old one. loadImageUrl
 * records the URL and loader and starts the load; an empty URL only cancels the current request.
 */
package au.com.melvono.yumtable.library;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageContainerLoader {

    private String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    private OnImageContainerLoadedListener mImageContainerLoadedListener;


    public NetworkImageContainerLoader(OnImageContainerLoadedListener listener) {
        mImageContainerLoadedListener = listener;
    }

    public void loadImageUrl(final String url, final ImageLoader imgLoader) {
        mUrl = url;
        mImageLoader = imgLoader;
        // With a null loader the URL is only recorded and no load starts.
        if (mImageLoader != null) {
            loadImageIfNecessary();
        }
    }

    private void loadImageIfNecessary() {


        // An empty URL cancels the pending request, so a stale image is not reported to the
        // listener later.
        if (mUrl.equals("") || TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
        } else {

            if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
                // if the url to be loaded != the url of the imagecontainer, cancel the old request
                // since it is no longer needed.

                if (!mImageContainer.getRequestUrl().equals(mUrl)) {
                    mImageContainer.cancelRequest();
                }
            }

            // ImageLoader.get may call onResponse right away with isImmediate true, either from
            // cache or with a null bitmap while the request is queued. It calls it again when the
            // load finishes, so the listener must handle both calls.
            ImageLoader.ImageContainer newContainer =
                    mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            mImageContainerLoadedListener.onImageContainerLoaded(response, isImmediate);
                        }
                    });

            // The newest container replaces the old one whatever its URL. Loading the same URL
            // again therefore issues a new get without cancelling the earlier request.
            mImageContainer = newContainer;
        }
    }

    public interface OnImageContainerLoadedListener {
        public void onImageContainerLoaded(final ImageLoader.ImageContainer imageContainer, boolean isImmediate);
    }
}
