package au.com.melvono.yumtable.yumtablesdk.internal;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for the client's ImageLoader. It holds up to an eighth of the memory the
 * process may use, counted in kilobytes.
 */
public class BitmapImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapImageCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
