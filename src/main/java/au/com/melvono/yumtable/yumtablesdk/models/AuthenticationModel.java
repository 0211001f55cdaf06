/*
 * Holds the identity server's token response with the user's profile fields, and starts the
 * account-related network calls. Each request method makes a random UUID, tags the Volley request
 * with it, queues it on the shared client and returns the id at once; the same id reaches the
 * listener and can be passed to YumtableClient.cancelRequests. Volley delivers the listener
 * callbacks on the main thread. A successful login stores the access token through the client, and
 * getCustomer clears it when the server refuses it.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.AuthenticationRequest;
import au.com.melvono.yumtable.yumtablesdk.request.CustomerRequest;
import au.com.melvono.yumtable.yumtablesdk.request.ForgetPasswordRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;

public class AuthenticationModel extends BaseModel {

    /**
     * Each annotated field is filled by objectify from the matching key of the token response.
     */
    @JsonField(field = "access_token")
    private String mToken;

    @JsonField(field = "token_type")
    private String mTokenType;

    /**
     * Kept as received; nothing here turns it into an expiry moment.
     */
    @JsonField(field = "expires_in")
    private long mExpiresIn;

    @JsonField(field = "refresh_token")
    private String mRefreshToken;

    @JsonField(field = "userName")
    private String mUserName;

    @JsonField(field = "email")
    private String mEmail;

    @JsonField(field = "firstName")
    private String mFirstName;

    @JsonField(field = "lastName")
    private String mLastName;

    @JsonField(field = "mobile")
    private String mMobile;

    @JsonField(field = "role")
    private String mRole;

    public AuthenticationModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        objectify();
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getRole() {
        return mRole;
    }

    /**
     * Sends the credentials through AuthenticationRequest. On success the token is saved before
     * onSuccess runs, so isUserLoggedIn is already true inside the listener. Failures are turned
     * into a message by BaseModel.getRequestError. listener must be non-null, as both callbacks
     * call it unchecked.
     */
    public static String getLoginIdentityModelFromServer(Context context, String username, String password, RequestResultListener<AuthenticationModel> listener) {
        final String id = UUID.randomUUID().toString();
        final RequestResultListener<AuthenticationModel> finalListener = listener;

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        AuthenticationRequest request = new AuthenticationRequest(yumtableClient, username, password,
                new Response.Listener<AuthenticationModel>() {
                    @Override
                    public void onResponse(AuthenticationModel response) {

                        yumtableClient.saveAccessToken(response.getToken());
                        finalListener.onSuccess(id, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finalListener.onFailed(BaseModel.getRequestError(id, yumtableClient, error));
                    }
                });
        // With this tag, cancelRequests(id) drops the request and its callbacks are not delivered.
        request.setTag(id);
        yumtableClient.getRequestQueue().add(request);
        return id;
    }

    /**
     * The success value is a localised message, not server data. Only status 200 counts as
     * success: a 204 that reaches onResponse still ends in onFailed with the generic retry
     * message.
     */
    public static String requestPasswordReset(Context context, String username, RequestResultListener<String> listener) {

        final String id = UUID.randomUUID().toString();
        final RequestResultListener<String> finalListener = listener;
        // Kept for loading the result strings when the response arrives.
        final Context finalContext = context;

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        ForgetPasswordRequest request = new ForgetPasswordRequest(yumtableClient, username,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer statusCode) {

                        if (statusCode == HttpURLConnection.HTTP_OK) { // Ensure server response 200OK
                            finalListener.onSuccess(id, finalContext.getString(R.string.further_instructions));
                        } else {
                            RequestError requestError = new RequestError(id);
                            requestError.setErrorMessage(finalContext.getString(R.string.something_wrong_try_again));
                            finalListener.onFailed(requestError);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finalListener.onFailed(BaseModel.getRequestError(id, yumtableClient, error));
                    }
                });
        request.setTag(id);
        yumtableClient.getRequestQueue().add(request);
        return id;
    }

    /**
     * Uses this model's own token, not the one saved in preferences; the two differ if a later
     * login replaced the stored token.
     */
    public String getCustomer(Context context, RequestResultListener<CustomerModel> listener) {
        final String id = UUID.randomUUID().toString();
        final RequestResultListener<CustomerModel> finalListener = listener;

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        CustomerRequest requestObject = new CustomerRequest(
                yumtableClient,
                getToken(),
                new Response.Listener<CustomerModel>() {
                    @Override
                    public void onResponse(CustomerModel response) {
                        finalListener.onSuccess(id, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a refused token clears the stored token before onFailed runs; a
                        // timeout or dropped connection keeps the user logged in.
                        if (error instanceof AuthFailureError) {
                            // Only blanks the stored token; this model still holds its own copy.
                            yumtableClient.logout();
                        }
                        finalListener.onFailed(BaseModel.getRequestError(id, yumtableClient, error));
                    }
                }
        );
        requestObject.setTag(id);
        yumtableClient.getRequestQueue().add(requestObject);

        return id;
    }
}
