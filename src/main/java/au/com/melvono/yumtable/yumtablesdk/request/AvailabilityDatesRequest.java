/*
 * Asks the restaurant service which dates can be booked for a restaurant and time type, and gives
 * the listener those dates as epoch milliseconds. The constructor hands ParserRequest a POST with
 * a small JSON body. parseResponse then turns the reply's date strings back into numbers, using
 * the server date format held in string resources.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;

import com.android.volley.Request;
import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restaurant available dates request which returns dates converted to epoch times.
 */
public class AvailabilityDatesRequest extends ParserRequest<List<Long>> {

    /**
     * Get list of available dates for booking.
     *
     * @param restaurantId   restaurant id
     * @param timeType       booking time type
     * @param yumtableClient sdk instance
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public AvailabilityDatesRequest(YumtableClient yumtableClient,
                                    String restaurantId,
                                    int timeType,
                                    Response.Listener<List<Long>> listener,
                                    Response.ErrorListener errorListener) {
        super(Request.Method.POST,
                yumtableClient,
                yumtableClient.getServerUri(),
                getPathString(yumtableClient),
                buildRequestBody(restaurantId, timeType),
                listener,
                errorListener);
    }

    /**
     * The restaurant path and the available-dates path are joined directly with no separator
     * added, so any slash between them must already be in the resource strings.
     */
    private static String getPathString(YumtableClient client) {
        return String.format(Locale.ENGLISH,
                "%s%s",
                client.getContext().getString(R.string.restaurant_url_path),
                client.getContext().getString(R.string.available_dates_url_path));
    }

    private static JSONObject buildRequestBody(String restaurantId, int timeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // TimeType goes in as a JSON number, whereas AvailabilityTimesRequest sends its time
            // type as a string.
            jsonObject.put("RestaurantId", restaurantId);
            jsonObject.put("TimeType", timeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected List<Long> parseResponse(JSONObject jsonObject) throws JSONException {
        List<Long> dateList = new ArrayList<>();
        // getJSONArray throws JSONException when "AvailableDates" is absent or not an array, which
        // fails the whole parse. An empty array gives an empty list.
        JSONArray dateArray = jsonObject.getJSONArray("AvailableDates");
        String dateFormat = getYumtableClient().getContext().getString(R.string.server_required_date_format);
        // One formatter serves the whole loop. It parses in the device's default time zone, so the
        // same date string yields different epoch values on devices set to different zones.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        for (int i = 0; i < dateArray.length(); i++) {
            String date = dateArray.getString(i);
            try {
                // A date that does not match the format is skipped after its stack trace is
                // printed, so the list can be shorter than the array.
                Date convertedDate = serverDateFormat.parse(date);
                dateList.add(convertedDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateList;
    }
}
