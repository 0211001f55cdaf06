/*
 * Sends a POST asking the server for restaurants similar to the one with the given numeric small
 * id, for a party size, meal time and booking date. It turns the reply into at most three
 * restaurant models. The static helpers build the path and JSON body before the superclass
 * constructor runs, and ParserRequest later passes the server's JSON reply to parseResponse.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarRestaurantRequest extends ParserRequest<List<RestaurantModel>> {

    /**
     * Upper bound on how many restaurants parseResponse returns, however many the server sends.
     */
    private static final int SIMILAR_VENUE_DISPLAY_NUMBER = 3;

    public SimilarRestaurantRequest(YumtableClient client, String smallId,
                                    RestaurantRequestQuery requestQuery,
                                    Response.Listener<List<RestaurantModel>> listener,
                                    Response.ErrorListener errorListener) {
        super(Request.Method.POST, client, client.getServerUri(),
                getPathString(client), buildRequestBody(client, smallId, requestQuery), listener, errorListener);

    }

    private static String getPathString(YumtableClient client) {

        return String.format(Locale.ENGLISH,
                "%s%s", client.getContext().getString(R.string.restaurant_url_path),
                client.getContext().getString(R.string.similar_path));

    }

    private static JSONObject buildRequestBody(YumtableClient client, String smallId,
                                               RestaurantRequestQuery requestQuery) {

        Context context = client.getContext();
        JSONObject requestObject = new JSONObject();
        try {
            // smallId must be a decimal integer string; otherwise Integer.valueOf throws
            // NumberFormatException, which this catch does not handle, so it escapes the
            // constructor.
            requestObject.put(context.getString(R.string.small_id_key), Integer.valueOf(smallId));
            requestObject.put(context.getString(R.string.restaurant_table_size_key),
                    requestQuery.getNumberOfPeople());
            requestObject.put(context.getString(R.string.restaurant_booking_time_type_key),
                    requestQuery.getMealTime().getValue());
            requestObject.put(context.getString(R.string.restaurant_date_key),
                    requestQuery.getDateOfBookingInServerRequiredFormat());
        } catch (JSONException e) {
            // If a put fails, the keys added before it stay, and the partial object is still
            // returned as the body.
            e.printStackTrace();
        }
        return requestObject;
    }

    @Override
    protected List<RestaurantModel> parseResponse(JSONObject response) throws JSONException {

        List<RestaurantModel> results = new ArrayList<>();

        // getJSONArray throws JSONException when "Restaurants" is missing or not an array, so no
        // partial list is returned.
        JSONArray jsonObjectArray = response.getJSONArray("Restaurants");

        // Takes the smaller of the array length and the cap, keeping reply order: 5 entries give
        // 3, 2 give 2, and an empty array gives an empty list.
        int restaurantCount = jsonObjectArray.length() > SIMILAR_VENUE_DISPLAY_NUMBER ?
                SIMILAR_VENUE_DISPLAY_NUMBER : jsonObjectArray.length();

        for (int i = 0; i < restaurantCount; i++) {
            JSONObject jsonObject = jsonObjectArray.getJSONObject(i);

            RestaurantModel restaurant = new RestaurantModel(jsonObject);

            results.add(restaurant);
        }
        return results;
    }
}
