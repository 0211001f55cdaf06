/*
 * Base for the SDK's API requests: it builds the full URL from a server root, a path and optional
 * query parameters, applies a shared retry policy, and turns the raw response into a typed result
 * through the subclass hook parseResponse. Volley calls parseNetworkResponse on its worker thread,
 * and a charset or JSON failure there becomes a ParseError sent to the error listener instead of
 * an exception. Subclasses reach the client through getYumtableClient.
 */
package au.com.melvono.yumtable.yumtablesdk.internal;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.Nullable;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserRequest<T> extends JsonRequest<T> {

    /**
     * Under DefaultRetryPolicy this gives a 15 s first timeout and two retries, each adding
     * timeout times the multiplier: 15 s, then 45 s, then 135 s, so three attempts in all.
     */
    private static final int MAX_TRY = 2;
    private static final float BACK_OFF_MULTIPLIER = 2f;
    private static final int DEFAULT_TIMEOUT = 15000;

    private YumtableClient mYumtableClient;

    /**
     * Resolves the path against the client's configured server address, may add query parameters,
     * and sends no body.
     */
    public ParserRequest(int method, YumtableClient yumtableClient, String path, @Nullable ContentValues params, Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, buildUri(yumtableClient.getServerUri(), path, params), null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, MAX_TRY, BACK_OFF_MULTIPLIER));
        mYumtableClient = yumtableClient;
    }

    /**
     * These forms take an explicit root and never add query parameters; they differ only in the
     * body: none, a serialised JSONObject, or a raw string.
     */
    public ParserRequest(int method, YumtableClient yumtableClient, Uri serverRoot, @Nullable String path,  Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, buildUri(serverRoot, path, null), null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, MAX_TRY, BACK_OFF_MULTIPLIER));
        mYumtableClient = yumtableClient;
    }

    /**
     * jsonObject must be non-null, since toString is called on it in the super call.
     */
    public ParserRequest(int method, YumtableClient yumtableClient, Uri serverRoot, @Nullable String path, JSONObject jsonObject, Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, buildUri(serverRoot, path, null), jsonObject.toString(), listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, MAX_TRY, BACK_OFF_MULTIPLIER));
        mYumtableClient = yumtableClient;
    }


    public ParserRequest(int method, YumtableClient yumtableClient, Uri serverRoot, @Nullable String path, String json, Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, buildUri(serverRoot, path, null), json, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, MAX_TRY, BACK_OFF_MULTIPLIER));
        mYumtableClient = yumtableClient;
    }

    protected YumtableClient getYumtableClient() {
        return mYumtableClient;
    }

    /**
     * The path is joined by plain string concatenation, so a root ending in /api with path /orders
     * gives /api/orders and no slash is added or removed; a null path means the root alone. Each
     * parameter is then added as an encoded query pair in the key order of the ContentValues.
     */
    private static String buildUri(Uri root, @Nullable String path, @Nullable ContentValues params) {
        String temp = path != null ? root.toString() + path : root.toString();
        Uri.Builder builder = Uri.parse(temp).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.getAsString(key));
            }
        }
        return builder.toString();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // In case it is an array
            if (json.startsWith("[")) {
                // JSONObject cannot parse a top-level array, so it is wrapped under the key data;
                // Android's org.json accepts the unquoted key and = as separator, and subclasses
                // read the array back with getJSONArray("data").
                json = "{data =" + json + "}";
            }
            // Volley's cache entry is built from the response headers.
            result = Response.success(parseResponse(new JSONObject(json)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * Runs on the network thread with the parsed body; throwing JSONException fails the request
     * with a ParseError.
     */
    protected abstract T parseResponse(JSONObject jsonObject) throws JSONException;
}
