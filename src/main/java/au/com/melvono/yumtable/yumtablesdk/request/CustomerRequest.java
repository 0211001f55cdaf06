package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.ContentValues;
import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yumtable customer get request object that uses access token to authenticate.
 */
public class CustomerRequest extends ParserRequest<CustomerModel> {

    /**
     * Each instance carries its own token rather than reading it from the client, so the caller
     * chooses which token authenticates the request.
     */
    private String mToken;

    /**
     * Get customer details base on customer access token.
     *
     * @param token          customer token
     * @param yumtableClient sdk instance
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public CustomerRequest(YumtableClient yumtableClient,
                           String token,
                           Response.Listener<CustomerModel> listener,
                           Response.ErrorListener errorListener) {
        // A GET with no body, using the same customer path as the update overload.
        super(Method.GET,
                yumtableClient,
                yumtableClient.getServerUri(),
                getCustomerPathString(yumtableClient),
                listener,
                errorListener);

        mToken = token;
    }

    /**
     * Update customer's details. e.g. email, mobile
     *
     * @param token          customer token
     * @param yumtableClient sdk instance
     * @param contentValues  fields require change
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public CustomerRequest(YumtableClient yumtableClient,
                           String token,
                           ContentValues contentValues,
                           Response.Listener<CustomerModel> listener,
                           Response.ErrorListener errorListener) {
        // Same path as the GET, but sent as a POST with a JSON body built from contentValues.
        super(Method.POST,
                yumtableClient,
                yumtableClient.getServerUri(),
                getCustomerPathString(yumtableClient),
                buildRequestBody(contentValues),
                listener,
                errorListener);

        mToken = token;
    }

    private static String getCustomerPathString(YumtableClient client) {
        Context context = client.getContext();
        return context.getString(R.string.customer_uri);
    }

    /**
     * A null ContentValues gives a null body. Every value is sent as a string via getAsString, and
     * null values put into a JSONObject leave the key out.
     */
    private static String buildRequestBody(ContentValues accountValues) {
        String jsonString = null;
        if (accountValues != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : accountValues.keySet()) {
                    jsonObject.put(key, accountValues.getAsString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonString = jsonObject.toString();
        }
        return jsonString;
    }

    @Override
    protected CustomerModel parseResponse(JSONObject jsonObject) throws JSONException {
        return new CustomerModel(jsonObject);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // Uses the token given to the constructor, not the one stored in the client.
        headers.put("Authorization", "Bearer " + mToken);
        return headers;
    }
}
