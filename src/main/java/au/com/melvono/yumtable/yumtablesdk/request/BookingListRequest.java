/*
 * Loads one page of the signed-in customer's bookings and returns them as BookingModel objects.
 * Page size and page number go into the URL path, the request carries the client's bearer token,
 * and each element of the reply's "data" array is mapped in order.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yumtable customer's booking list request.
 */
public class BookingListRequest extends ParserRequest<List<BookingModel>> {

    /**
     * Customer's booking list request.
     *
     * @param numberOfItems  number of bookings per page
     * @param pageNumber     page number
     * @param yumtableClient sdk instance
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public BookingListRequest(YumtableClient yumtableClient,
                              int numberOfItems,
                              int pageNumber,
                              Response.Listener<List<BookingModel>> listener,
                              Response.ErrorListener errorListener) {
        // This is a GET with a null body. Unlike the POST requests here, only a path is passed to
        // ParserRequest, with no separate base URI argument.
        super(Request.Method.GET,
                yumtableClient,
                getPathString(yumtableClient, numberOfItems, pageNumber),
                null,
                listener,
                errorListener);
    }

    private static String getPathString(YumtableClient client, int numberOfItems, int pageNumber) {
        // For example, 10 items and page 2 produce the order_booking_for_customer resource
        // followed by "10/2". Any slash before the numbers must come from that resource.
        return String.format(Locale.ENGLISH,
                "%s%d/%d",
                client.getContext().getString(R.string.order_booking_for_customer),
                numberOfItems,
                pageNumber);
    }

    @Override
    protected List<BookingModel> parseResponse(JSONObject jsonObject) throws JSONException {
        List<BookingModel> bookings = new ArrayList<>();
        // The bookings sit under "data". If that key is missing, or an element is not an object,
        // JSONException is thrown and no partial list is returned.
        JSONArray bookingArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < bookingArray.length(); i++) {
            BookingModel bookingModel = new BookingModel(bookingArray.getJSONObject(i));
            bookings.add(bookingModel);
        }
        return bookings;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is returned, so these are the only headers this method supplies. Volley calls
        // getHeaders when it performs the request, so the token is read from the client then, not
        // at construction.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getYumtableClient().getAccessToken());
        return headers;
    }
}
