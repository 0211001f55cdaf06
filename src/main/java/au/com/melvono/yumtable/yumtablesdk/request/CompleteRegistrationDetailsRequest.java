/*
 * Sends the customer's email and mobile to the identity service with a PUT, then uses the token in
 * the reply to fetch the full customer record, which it delivers instead. The reply body is read
 * as a token wrapped in one character at each end and saved on the client. A CustomerRequest is
 * queued on the client's own queue, and parsing blocks up to 30 seconds on a RequestFuture for its
 * result. A failure during that wait becomes an error response.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yumtable setup registration details (e.g. mobile, email).
 */
public class CompleteRegistrationDetailsRequest extends Request<CustomerModel> {

    private final Response.Listener<CustomerModel> mListener;
    private final YumtableClient mYumtableClient;
    /**
     * Email and mobile are held until getBody builds the JSON when the request is sent.
     */
    private String mEmail;
    private String mMobile;

    public CompleteRegistrationDetailsRequest(YumtableClient yumtableClient,
                                              String email,
                                              String mobile,
                                              Response.Listener<CustomerModel> listener,
                                              Response.ErrorListener errorListener) {
        super(Request.Method.PUT,
                getSetDetailUrl(yumtableClient),
                errorListener);

        mListener = listener;
        mYumtableClient = yumtableClient;
        mEmail = email;
        mMobile = mobile;
    }

    /**
     * Unlike the ParserRequest subclasses, this builds the full URL itself: the identity URI
     * string followed directly by the set-details path.
     */
    private static String getSetDetailUrl(YumtableClient yumtableClient) {
        return String.format(Locale.ENGLISH,
                "%s%s",
                yumtableClient.getIdentityUri().toString(),
                yumtableClient.getContext().getString(R.string.identity_set_details_uri));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both keys come from resources. A null mobile or email leaves that key out, because
            // org.json's put with a null value removes the mapping.
            jsonObject.put(mYumtableClient.getContext().getString(R.string.customer_update_mobile_key), mMobile);
            jsonObject.put(mYumtableClient.getContext().getString(R.string.customer_update_email_key), mEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return jsonObject.toString().getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // This is the token held before the update. The reply's new token only takes effect for
        // later requests.
        headers.put("Authorization", "Bearer " + mYumtableClient.getAccessToken());
        return headers;
    }

    @Override
    protected Response<CustomerModel> parseNetworkResponse(NetworkResponse response) {
        if (response != null && response.data != null) {
            String binaryToken = new String(response.data);
            // Drops the first and last character, e.g. a body of "abc" in double quotes gives abc.
            // The body must be at least two characters long.
            String accessToken = binaryToken.substring(1, binaryToken.length() - 1);
            // The new token is saved on the client and also handed explicitly to the
            // CustomerRequest, which uses its own token field rather than the client's.
            mYumtableClient.saveAccessToken(accessToken);
            RequestFuture<CustomerModel> future = RequestFuture.newFuture();
            CustomerRequest customerRequest = new CustomerRequest(mYumtableClient, accessToken, future, future);
            mYumtableClient.getRequestQueue().add(customerRequest);
            try {
                // The future acts as both listener and error listener. get blocks the thread
                // parsing this response until the CustomerRequest delivers or 30 seconds pass, and
                // an ExecutionException wraps that request's error.
                CustomerModel customerModel = future.get(30, TimeUnit.SECONDS);
                return Response.success(customerModel, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e));
            }
        }
        return null;
    }

    @Override
    protected void deliverResponse(CustomerModel customerModel) {
        // A null result is not passed to the success listener. It goes to the error listener as a
        // VolleyError carrying the facebook_login_failed string.
        if (customerModel != null) {
            mListener.onResponse(customerModel);
        } else {
            getErrorListener().onErrorResponse(new VolleyError(mYumtableClient.getContext().getString(R.string.facebook_login_failed)));
        }
    }
}
