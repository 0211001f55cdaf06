/*
 * Posts a password-reset request to the identity service and reports the HTTP status code to the
 * listener. The caller's string is the whole body, wrapped in single quotes and labelled as JSON.
 * No Authorization header is added.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Locale;

/**
 * Reset user's password.
 */
public class ForgetPasswordRequest extends Request<Integer> {

    private final Response.Listener<Integer> mListener;
    private String mBody;

    public ForgetPasswordRequest(YumtableClient yumtableClient,
                                 String body,
                                 Response.Listener<Integer> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST,
                getForgetPasswordUrl(yumtableClient),
                errorListener);

        mListener = listener;
        mBody = body;
    }

    private static String getForgetPasswordUrl(YumtableClient yumtableClient) {
        return String.format(Locale.ENGLISH,
                "%s%s",
                yumtableClient.getIdentityUri(),
                yumtableClient.getContext().getString(R.string.identity_password_uri));
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // Whatever status code reaches parsing becomes a success result, with no check here.
        // CancelBookingRequest, by contrast, accepts only 200.
        return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Integer integer) {
        mListener.onResponse(integer);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // body is sent wrapped in single quotes
        return ("'" + mBody + "'").getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
