/*
 * Reads the signed-in account's details from the identity service and passes the reply JSON
 * through unchanged. It is authorised with whatever token the client holds when it is sent, which
 * is why FacebookTokenRequest saves the new token before queuing this request. That request also
 * waits on it through a RequestFuture.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This returns facebook account details.
 */
public class FacebookAccountInfoRequest extends ParserRequest<JSONObject> {

    /**
     * Get the account details using the stored access token.
     *
     * @param yumtableClient sdk instance
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public FacebookAccountInfoRequest(YumtableClient yumtableClient,
                                      Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        super(Method.GET,
                yumtableClient,
                yumtableClient.getIdentityUri(),
                getPathString(yumtableClient),
                listener,
                errorListener);
    }

    private static String getPathString(YumtableClient client) {
        return client.getContext().getString(R.string.identity_account_uri);
    }

    @Override
    protected JSONObject parseResponse(JSONObject jsonObject) throws JSONException {
        // No mapping happens here. Callers read fields from the raw object, as
        // FacebookTokenRequest does when it builds a RegistrationModel.
        return jsonObject;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read from the client at send time, not captured in the constructor.
        headers.put("Authorization", "Bearer " + getYumtableClient().getAccessToken());
        return headers;
    }
}
