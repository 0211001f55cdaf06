/*
 * Exchanges a Facebook token and its expiry for an identity-service token, then loads the account
 * details and delivers them as a RegistrationModel. Token and expiry travel in the query string of
 * a GET. Parsing strips the reply's wrapping characters, saves the token, and queues a
 * FacebookAccountInfoRequest on the client's queue, waiting up to 30 seconds for it. A failure in
 * that wait or in building the model logs the client out and yields an error.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This returns facebook account details.
 */
public class FacebookTokenRequest extends Request<RegistrationModel> {

    private final Response.Listener<RegistrationModel> mListener;
    private YumtableClient mYumtableClient;

    public FacebookTokenRequest(YumtableClient yumtableClient,
                                String token,
                                long expires,
                                Response.Listener<RegistrationModel> listener,
                                Response.ErrorListener errorListener) {
        super(Request.Method.GET,
                getAccessTokenUrl(yumtableClient, token, expires),
                errorListener);

        mListener = listener;
        mYumtableClient = yumtableClient;
    }

    private static String getAccessTokenUrl(YumtableClient yumtableClient, String token, long expires) {
        // For example, an expiry of 3600 makes the query end in &expires=3600. %d with
        // Locale.ENGLISH keeps the long as plain ASCII digits.
        return String.format(Locale.ENGLISH,
                "%s%s?%s=%s&%s=%d",
                yumtableClient.getIdentityUri().toString(),
                yumtableClient.getContext().getString(R.string.identity_facebook_token_uri),
                "token", token,
                "expires", expires);
    }

    @Override
    protected Response<RegistrationModel> parseNetworkResponse(NetworkResponse response) {
        if (response != null && response.data != null) {
            String binaryToken = new String(response.data);
            // Drops the first and last character of the body, so the body must be at least two
            // characters long.
            String accessToken = binaryToken.substring(1, binaryToken.length() - 1);
            // The token must be saved first, because the account-info request builds its
            // Authorization header from the client's access token when it is sent.
            mYumtableClient.saveAccessToken(accessToken);
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            FacebookAccountInfoRequest accountInfoRequest = new FacebookAccountInfoRequest(mYumtableClient, future, future);
            mYumtableClient.getRequestQueue().add(accountInfoRequest);
            try {
                // Blocks the thread parsing this response until the account request delivers or 30
                // seconds pass. An ExecutionException wraps that request's VolleyError.
                JSONObject accountModelObject = future.get(30, TimeUnit.SECONDS);
                RegistrationModel accountModel = new RegistrationModel(accountModelObject);
                return Response.success(accountModel, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e) {
                e.printStackTrace();
                // Any of these failures ends the sign-in. The client is logged out even though the
                // new token was already saved, and the error carries the caught exception.
                mYumtableClient.logout();
                return Response.error(new VolleyError(e));
            }
        }
        return null;
    }

    @Override
    protected void deliverResponse(RegistrationModel accountModel) {
        // A null model goes to the error listener as a VolleyError with the facebook_login_failed
        // string, not to the success listener.
        if (accountModel != null) {
            mListener.onResponse(accountModel);
        } else {
            getErrorListener().onErrorResponse(new VolleyError(mYumtableClient.getContext().getString(R.string.facebook_login_failed)));
        }
    }
}
