package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Customer cancel booking request.
 */
public class CancelBookingRequest extends Request<Integer> {

    private Response.Listener<Integer> mListener;
    private YumtableClient mYumtableClient;

    /**
     * Cancel a booking.
     *
     * @param bookingId      booking reference id
     * @param smallId        booking small id
     * @param yumtableClient sdk instance
     * @param listener       volley response listener
     * @param errorListener  volley error listener
     */
    public CancelBookingRequest(YumtableClient yumtableClient,
                                String bookingId,
                                String smallId,
                                Response.Listener<Integer> listener,
                                Response.ErrorListener errorListener) {
        // Extends Request directly and sends no body, only the customer's bearer token. The
        // delivered result is the HTTP status code.
        super(Method.POST,
                getCancelBookingUrl(yumtableClient, bookingId, smallId),
                errorListener);

        mListener = listener;
        mYumtableClient = yumtableClient;
    }

    private static String getCancelBookingUrl(YumtableClient yumtableClient, String bookingId, String smallId) {
        // bookingId is used twice, before and after the customer_cancel segment, and smallId goes
        // in the query. For example, B1 and S1 give base + order_booking + "B1" + customer_cancel
        // + "B1?smallId=S1".
        return String.format(Locale.ENGLISH,
                "%s%s%s%s%s?smallId=%s",
                yumtableClient.getServerUri(),
                yumtableClient.getContext().getString(R.string.order_booking),
                bookingId,
                yumtableClient.getContext().getString(R.string.customer_cancel),
                bookingId,
                smallId);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // The customer's token, as on the other customer requests.
        headers.put("Authorization", "Bearer " + mYumtableClient.getAccessToken());
        return headers;
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // Only 200 counts as success, so other 2xx codes such as 204 take the else branch, which
        // the queue delivers to the error listener.
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected void deliverResponse(Integer response) {
        // The delivered value is always 200 here.
        mListener.onResponse(response);
    }
}
