/*
 * Holds one process-wide instance that owns the Volley request queue, an image loader with its
 * bitmap cache, and a preference store for the access token. Model and request code reach the
 * network and the session through getInstance. The instance keeps the application context, so a
 * passed-in Activity is not held by the singleton. The postcode lives only in memory and is gone
 * when the process ends, while the token is persisted through the preference store.
 */
package au.com.melvono.yumtable.yumtablesdk;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import au.com.melvono.yumtable.yumtablesdk.internal.BitmapImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class YumtableClient {

    private static YumtableClient sYumtableClient;

    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private String mPostcode;
    private YumtableLibPreferenceStore mPreferenceStore;

    /**
     * The first call creates the instance, and later calls ignore their context argument.
     */
    public static YumtableClient getInstance(Context context) {
        if (sYumtableClient == null) {
            sYumtableClient = new YumtableClient(context);
        }
        return sYumtableClient;
    }

    private YumtableClient(Context context) {
        mContext = context.getApplicationContext();
        mPreferenceStore = new YumtableLibPreferenceStore(mContext);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        if (mImageLoader == null) {
            // The image loader sends its fetches through this same queue and keeps bitmaps in the
            // given ImageCache.
            mImageLoader = new ImageLoader(mRequestQueue, new BitmapImageCache());
        }
    }

    /**
     * Cancels every queued or running request whose tag equals tag; the model methods tag each
     * request with the UUID they return, so that id works here.
     */
    public void cancelRequests(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    public Context getContext() {
        return mContext;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Read from string resources on each call, so the base address comes from the build's
     * resources.
     */
    public Uri getServerUri() {
        return Uri.parse(mContext.getString(R.string.yumtable_uri));
    }

    public Uri getIdentityUri() {
        return Uri.parse(mContext.getString(R.string.identity_uri));
    }

    public void saveAccessToken(String token) {
        mPreferenceStore.saveAccessToken(token);
    }

    public String getAccessToken() {
        return mPreferenceStore.getAccessToken();
    }

    /**
     * True only when a non-empty token is stored.
     */
    public boolean isUserLoggedIn() {
        return mPreferenceStore.isUserLoggedIn();
    }

    public void logout() {
        mPreferenceStore.resetUserToken();
    }

    public Location getDefaultLocation() {
        return mPreferenceStore.getDefaultLocation();
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String postcode) {
        this.mPostcode = postcode;
    }
}
