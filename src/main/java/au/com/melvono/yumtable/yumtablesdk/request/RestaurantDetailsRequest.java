/*
 * Loads one restaurant's details with a GET. Inside parsing, it makes a second, blocking request
 * for that restaurant's availability times, so the listener receives a model that already carries
 * them. The query kept from construction supplies the meal time and booking date. The restaurant
 * id comes from the first reply, which is why the two calls must run in this order.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailsRequest extends ParserRequest<RestaurantDetailModel> {

    private RestaurantRequestQuery mQuery;

    public RestaurantDetailsRequest(YumtableClient client, String id, RestaurantRequestQuery query, Response.Listener<RestaurantDetailModel> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, client, getRestaurantDetailUri(client , id), null, listener, errorListener);
        mQuery = query;
    }

    /**
     * For id 42 the result is the restaurant path, "/", the detail path, "/", then "42".
     */
    private static String getRestaurantDetailUri(YumtableClient client, String smallId) {
        return client.getContext().getString(R.string.restaurant_url_path)
                + "/"
                + client.getContext().getString(R.string.restaurant_detail_path)
                + "/"
                + smallId;
    }

    /**
     * A reply without a "Restaurant" object throws JSONException before any availability request
     * is queued.
     */
    @Override
    protected RestaurantDetailModel parseResponse(JSONObject response) throws JSONException {
        RestaurantDetailModel model = new RestaurantDetailModel(response.getJSONObject("Restaurant"));
        // fetch the availability times synchronously and attach them to the model
        RequestFuture<List<AvailabilityModel>> future = RequestFuture.newFuture();
        // The future serves as both listener and error listener, so an error reply surfaces as
        // ExecutionException from get below. The meal time is sent as the enum name, for example
        // "Dinner".
        AvailabilityTimesRequest request = new AvailabilityTimesRequest(model.getId(), mQuery.getMealTime().name(), mQuery.getDateOfBooking(), getYumtableClient(), future, future);
        getYumtableClient().getRequestQueue().add(request);

        try {
            // This blocks the thread running parseResponse for up to 30 s. On timeout,
            // interruption or error the model is still returned, just without availability.
            List<AvailabilityModel> availabilityModelList = future.get(30, TimeUnit.SECONDS);
            model.addToAvailabilityModelsMap(mQuery.getDateOfBooking() , availabilityModelList);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return model;
    }
}
