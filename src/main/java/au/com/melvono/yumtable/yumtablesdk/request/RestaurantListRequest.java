/*
 * Searches restaurants with a POST whose filters are split between the URL and the body. The query
 * string carries the sort name, cuisine tag, price option and, in current-location mode,
 * coordinates. The JSON body carries party size, meal time, sort value, date, and either suburb
 * and postcode or latitude and longitude. The reply's "Restaurants" array becomes a list of
 * RestaurantModel in the same order.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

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

public class RestaurantListRequest extends ParserRequest<List<RestaurantModel>> {


    public RestaurantListRequest(YumtableClient client, RestaurantRequestQuery query, Response.Listener<List<RestaurantModel>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, client, client.getServerUri(), getPathString(client, query), buildRequestBody(client, query), listener, errorListener);
    }

    private static String getPathString(YumtableClient client, RestaurantRequestQuery query) {
        // The two path resources are joined with no separator, so any slash between them must
        // already be in the resources; appendQueryParameter then percent-encodes each key and
        // value.
        Uri.Builder builder = Uri.parse(String.format(Locale.ENGLISH, "%s%s", client.getContext().getString(R.string.restaurant_url_path), client.getContext().getString(R.string.search_path))).buildUpon();
        // The query's URL parameters (sort, cuisine tag, price, location) go into the query string.
        ContentValues params = query.buildParams(client.getContext());
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.getAsString(key));
        }
        return builder.toString();
    }

    private static JSONObject buildRequestBody(YumtableClient client, RestaurantRequestQuery query) {
        Context context = client.getContext();
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put(context.getString(R.string.restaurant_table_size_key), query.getNumberOfPeople());
            requestBody.put(context.getString(R.string.restaurant_booking_time_type_key) , query.getMealTime().getValue());
            // The sort option is sent twice: by name in the query string, such as "Rating", and by
            // number here, such as 2.
            requestBody.put(context.getString(R.string.restaurant_search_sort_option_key), query.getSortOption().getValue());
            requestBody.put(context.getString(R.string.restaurant_date_key), query.getDateOfBookingInServerRequiredFormat());

            // suburb string is only relevant to searches (i.e. we do not need to send it for current location)
            if (query.hasSuburb(context) || query.getLocation() == null) {
                requestBody.put(context.getString(R.string.restaurant_suburb_key), query.getSuburb());
                requestBody.put(context.getString(R.string.restaurant_postcode_key), query.getPostcode());
            } else {
                requestBody.put(context.getString(R.string.restaurant_latitude_key), query.getLocation().getLatitude());
                requestBody.put(context.getString(R.string.restaurant_longitude_key), query.getLocation().getLongitude());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    @Override
    protected List<RestaurantModel> parseResponse(JSONObject response) throws JSONException {
        // An empty array gives an empty list; a reply without "Restaurants", or with a non-object
        // element, throws JSONException.
        List<RestaurantModel> restaurantModelList = new ArrayList<>();
        JSONArray restaurantArray = response.getJSONArray("Restaurants");

        for (int i = 0; i < restaurantArray.length(); i++) {
            JSONObject restaurantObject = restaurantArray.getJSONObject(i);
            RestaurantModel model = new RestaurantModel(restaurantObject);
            restaurantModelList.add(model);
        }

        return restaurantModelList;
    }
}
