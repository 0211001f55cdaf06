/*
 * Fetches the bookable times for one restaurant, booking time type and date, and returns them as
 * AvailabilityModel objects. The caller's epoch date becomes the server's date string through the
 * same resource format that AvailabilityDatesRequest parses with. A value from that request can
 * therefore be passed straight in. All body keys come from string resources, and each element of
 * the reply's "Availabilities" array becomes one model.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.AvailabilityModel;

import com.android.volley.Request;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restaurant available time request.
 */
public class AvailabilityTimesRequest extends ParserRequest<List<AvailabilityModel>> {

    /**
     * Find out the available times for a given date and booking time type.
     *
     * @param restaurantId  restaurant id
     * @param bookingTime   booking time type
     * @param epochDate     date as epoch time
     */
    public AvailabilityTimesRequest(String restaurantId,
                                    String bookingTime,
                                    Long epochDate,
                                    YumtableClient yumtableClient,
                                    Response.Listener<List<AvailabilityModel>> listener,
                                    Response.ErrorListener errorListener) {
        super(Request.Method.POST,
                yumtableClient,
                yumtableClient.getServerUri(),
                getPathString(yumtableClient),
                buildRequestBody(yumtableClient, restaurantId, bookingTime, epochDate),
                listener,
                errorListener);
    }

    /**
     * Same joining rule as the dates request: the restaurant path is followed directly by the
     * available-times path, with no separator inserted.
     */
    private static String getPathString(YumtableClient client) {
        return String.format(Locale.ENGLISH,
                "%s%s",
                client.getContext().getString(R.string.restaurant_url_path),
                client.getContext().getString(R.string.available_times_url_path));
    }

    private static JSONObject buildRequestBody(YumtableClient client,
                                               String restaurantId,
                                               String bookingTime,
                                               Long epochDate) {
        Context context = client.getContext();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(context.getString(R.string.restaurant_id_key), restaurantId);
            jsonObject.put(context.getString(R.string.restaurant_time_type_key), bookingTime);
            // The date is sent as a formatted string, not as the epoch number the caller supplied.
            jsonObject.put(context.getString(R.string.restaurant_date_key), convertDateToServerRequiredFormat(client, epochDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static String convertDateToServerRequiredFormat(YumtableClient client, Long epochDate) {
        // DateFormat.format(Object) accepts a Number and reads the Long as milliseconds since the
        // epoch. Output uses the device default time zone, matching the parse in
        // AvailabilityDatesRequest, so a round trip returns the same date string.
        SimpleDateFormat serverRequiredDateFormat = new SimpleDateFormat(client.getContext().getString(R.string.server_required_date_format), Locale.ENGLISH);
        return serverRequiredDateFormat.format(epochDate);
    }

    @Override
    protected List<AvailabilityModel> parseResponse(JSONObject jsonObject) throws JSONException {
        List<AvailabilityModel> times = new ArrayList<>();
        // A missing "Availabilities" array, or any element that is not an object, throws
        // JSONException. The whole parse then fails rather than skipping that entry.
        JSONArray timeArray = jsonObject.getJSONArray("Availabilities");
        for (int i = 0; i < timeArray.length(); i++) {
            AvailabilityModel availability = new AvailabilityModel(timeArray.getJSONObject(i));
            times.add(availability);
        }
        return times;
    }
}
