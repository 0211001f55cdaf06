/*
 * Fetches the customer resource from the main server as a raw JSON object, authorised with the
 * client's stored access token. It builds on Volley's JsonObjectRequest, so the listener receives
 * the parsed body with no model mapping.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAuthRequest extends JsonObjectRequest {

    private YumtableClient mYumtableClient;

    public FacebookAuthRequest(YumtableClient yumtableClient,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {

        // With a null request body, JsonObjectRequest's constructor uses GET. The URL joins the
        // same server URI and customer_uri resource that CustomerRequest uses.
        super(getPathString(yumtableClient), null, listener, errorListener);

        mYumtableClient = yumtableClient;
    }

    private static String getPathString(YumtableClient yumtableClient) {
        return String.format(Locale.ENGLISH,
                "%s%s",
                yumtableClient.getServerUri().toString(),
                yumtableClient.getContext().getString(R.string.customer_uri));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // Only the Authorization header is supplied, and the token is read when Volley sends the
        // request.
        headers.put("Authorization", "Bearer " + mYumtableClient.getAccessToken());
        return headers;
    }
}
