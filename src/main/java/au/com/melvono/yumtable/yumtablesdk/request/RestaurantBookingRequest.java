/*
 * Books without payment by POSTing a single order item to the server's order path with a bearer
 * token header, and parses the reply into a ConfirmedBookingModel. The body nests as {order:
 * {order_items: [item], user_device: value}}, where every JSON name is a string resource. Each
 * item field is read from the caller's ContentValues under that same resource string, so the
 * caller must fill the ContentValues using those resource strings as keys.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.ContentValues;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.ConfirmedBookingModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantBookingRequest extends ParserRequest<ConfirmedBookingModel> {

    public RestaurantBookingRequest(YumtableClient client, ContentValues parameters, Response.Listener<ConfirmedBookingModel> listener, Response.ErrorListener errorListener) {
        // The body is built by a static method before the request object exists, so it cannot use
        // instance state, and getRequestBody can hand null to the parent when building fails.
        super(Request.Method.POST, client, client.getServerUri(), getPathString(client), getRequestBody(parameters, client), listener, errorListener);

        // no retries
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
    }

    private static String getPathString(YumtableClient client) {
        return client.getContext().getString(R.string.order_no_payment);
    }

    /**
     * Values are read as strings, so a quantity stored as the integer 2 is sent as "2". A key
     * missing from parameters yields null, and JSONObject.put with null removes the name, so that
     * field is omitted from the item.
     */
    private static JSONObject getRequestBody(ContentValues parameters, YumtableClient client) {
        JSONObject requestBody = null;

        try {
            JSONArray orderItems = new JSONArray();

            JSONObject item = new JSONObject();

            item.put(client.getContext().getString(R.string.bookable_entity_id), parameters.getAsString(client.getContext().getString(R.string.bookable_entity_id)));

            item.put(client.getContext().getString(R.string.available_detail_id), parameters.getAsString(client.getContext().getString(R.string.available_detail_id)));

            item.put(client.getContext().getString(R.string.total_cost), parameters.getAsString(client.getContext().getString(R.string.total_cost)));

            item.put(client.getContext().getString(R.string.booking_time), parameters.getAsString(client.getContext().getString(R.string.booking_time)));

            item.put(client.getContext().getString(R.string.quantity), parameters.getAsString(client.getContext().getString(R.string.quantity)));

            item.put(client.getContext().getString(R.string.special_offer_id), parameters.getAsString(client.getContext().getString(R.string.special_offer_id)));

            item.put(client.getContext().getString(R.string.discount_details), parameters.getAsString(client.getContext().getString(R.string.discount_details)));

            item.put(client.getContext().getString(R.string.discount_summary), parameters.getAsString(client.getContext().getString(R.string.discount_summary)));

            item.put(client.getContext().getString(R.string.notes), parameters.getAsString(client.getContext().getString(R.string.notes)));

            // The order_items array always holds exactly this one item.
            orderItems.put(item);


            JSONObject order = new JSONObject();

            order.put(client.getContext().getString(R.string.order_items), orderItems);

            // The device value is a fixed resource string, not taken from the caller's parameters.
            order.put(client.getContext().getString(R.string.user_device), client.getContext().getString(R.string.user_device_value));


            requestBody = new JSONObject();

            requestBody.put(client.getContext().getString(R.string.order), order);


        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the registration and list requests, a JSON failure here yields no body at all
            // rather than a partly filled one.
            requestBody = null;
        }

        return requestBody;
    }

    @Override
    protected ConfirmedBookingModel parseResponse(JSONObject response) throws JSONException {
        return new ConfirmedBookingModel(response);
    }

    /**
     * The returned map holds only the Authorization header. It is built from the client's token at
     * the moment Volley asks for headers, not when the request was constructed.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getYumtableClient().getAccessToken());
        return headers;
    }
}
