/*
 * Updates a customer's profile with a PUT to the customer path plus an id, and parses the reply
 * into a customer model. The nested JSON body is read from a Bundle. Each string resource serves
 * as both the Bundle key to read and the JSON key to write, so callers must fill the Bundle under
 * those same strings. getHeaders adds the client's access token as a bearer token.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.Context;
import android.os.Bundle;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCustomerInfoRequest extends ParserRequest<CustomerModel> {

    public UpdateCustomerInfoRequest(String customerId, YumtableClient client, Bundle parameters,
                                     Response.Listener<CustomerModel> listener, Response.ErrorListener errorListener) {
        // The id in the path comes from customerId, while the id in the body is read from the
        // Bundle; nothing here checks that they match.
        super(Request.Method.PUT, client, client.getServerUri(),
                getPathString(client, customerId), buildJSONRequestBody(client, parameters),
                listener, errorListener);
    }

    /**
     * Joins the customer path, a slash and the id as given, so id "42" ends the path with "/42".
     */
    private static String getPathString(YumtableClient client, String id) {
        return String.format(Locale.ENGLISH, "%s/%s"
                , client.getContext().getString(R.string.customer_uri), id);
    }

    /**
     * Builds the body as an identity list array, a contact object, an address object wrapping a
     * suburb object with the postcode, a subscribed flag and a customer id. An absent subscribed
     * entry becomes false, the Bundle.getBoolean default.
     */
    private static JSONObject buildJSONRequestBody(YumtableClient client, Bundle parameters) {
        Context context = client.getContext();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // The Bundle must hold this list; if it does not, getStringArrayList gives null and
            // the loop throws NullPointerException, which the JSONException handler does not
            // catch.
            List<String> identityList = parameters
                    .getStringArrayList(context.getString(R.string.customer_info_identity_list_key));
            for (String string : identityList) {
                jsonArray.put(string);
            }
            jsonObject.put(context.getString(R.string.customer_info_identity_list_key), jsonArray);

            // contact
            JSONObject contactJSONObject = new JSONObject();
            // Bundle.getString returns null for an absent key, and JSONObject.put with a null
            // value stores nothing, so missing contact fields are left out.
            contactJSONObject.put(context.getString(R.string.customer_info_email_key),
                    parameters.getString
                            (context.getString(R.string.customer_info_email_key)));
            contactJSONObject.put(context.getString(R.string.customer_info_last_name_key),
                    parameters.getString
                            (context.getString(R.string.customer_info_last_name_key)));
            contactJSONObject.put(context.getString(R.string.customer_info_first_name_key),
                    parameters.getString
                            (context.getString(R.string.customer_info_first_name_key)));
            contactJSONObject.put(context.getString(R.string.customer_info_mobile_key),
                    parameters.getString(context.getString(R.string.customer_info_mobile_key)));
            jsonObject.put(context.getString(R.string.customer_info_contact_key), contactJSONObject);

            // address
            JSONObject addressJSONObject = new JSONObject();
            JSONObject suburbJSONObject = new JSONObject();
            suburbJSONObject.put(context.getString(R.string.customer_info_postcode_key),
                    parameters.getString
                            (context.getString(R.string.customer_info_postcode_key)));
            addressJSONObject.put(context.getString(R.string.customer_info_suburb_key), suburbJSONObject);
            jsonObject.put(context.getString(R.string.customer_info_address_key), addressJSONObject);

            // is subscribed or not
            jsonObject.put(context.getString(R.string.customer_info_subscribed_key),
                    parameters.getBoolean
                            (context.getString(R.string.customer_info_subscribed_key)));

            // customer id
            jsonObject.put(context.getString(R.string.customer_info_id_key),
                    parameters.getString(context.getString(R.string.customer_info_id_key)));
        } catch (JSONException e) {
            // Keys written before a failing put stay, and the partial object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected CustomerModel parseResponse(JSONObject response) throws JSONException {
        return new CustomerModel(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // A new map is built on each call, so this Authorization header is the only header this
        // method supplies, with the token read from the client at that moment.
        headers.put("Authorization", "Bearer " + getYumtableClient().getAccessToken());

        return headers;
    }
}
