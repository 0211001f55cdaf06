/*
 * Wraps the identity returned by registration or Facebook sign-in and starts network calls that
 * produce identity and customer models. Each request method follows the same steps: make a random
 * UUID as request ID, build a Volley request whose success and error listeners forward to a
 * RequestResultListener with that ID, tag the request with the ID, add it to the client's request
 * queue and return the ID at once, before any reply. Two of the methods log the client out before
 * reporting an error. A parcel stores the model as JSON text, and the JSON constructor rebuilds
 * it.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.CompleteRegistrationDetailsRequest;
import au.com.melvono.yumtable.yumtablesdk.request.CustomerRequest;
import au.com.melvono.yumtable.yumtablesdk.request.FacebookTokenRequest;
import au.com.melvono.yumtable.yumtablesdk.request.RegistrationRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;

/**
 * A model class for Identity.
 */

public class RegistrationModel extends BaseModel implements Parcelable {

    // FIELDS THAT ARE RETRIEVED WHEN REGISTERING AN IDENTITY
    @JsonField(field = "Id")
    private String mId;
    @JsonField(field = "UserName")
    private String mUserName;
    @JsonField(field = "ApplicationName")
    private String mApplicationName;
    @JsonField(field = "FirstName")
    private String mFirstName;
    @JsonField(field = "LastName")
    private String mLastName;
    @JsonField(field = "Mobile")
    private String mMobile;
    /**
     * A primitive boolean, so it reads false rather than null whenever no value has been applied;
     * the same holds for mEmailConfirmed.
     */
    @JsonField(field = "MobileConfirmed")
    private boolean mMobileConfirmed;
    @JsonField(field = "Email")
    private String mEmail;
    @JsonField(field = "EmailConfirmed")
    private boolean mEmailConfirmed;
    /**
     * Nothing in this class sends this token; the customer request reads its access token from the
     * client instead.
     */
    @JsonField(field = "Token")
    private String mToken;

    /**
     * objectify runs after the base constructor receives the JSON; a JSONException from either
     * step reaches the caller and no model is made.
     */
    public RegistrationModel(final JSONObject json) throws JSONException {
        super(json);
        this.objectify();
    }

    /**
     * Reads the single string that writeToParcel wrote and parses it, so the read side must match
     * that one-string layout; malformed text throws JSONException.
     */
    public RegistrationModel(final Parcel in) throws JSONException {
        this(new JSONObject(in.readString()));
    }

    public String getId() {
        return mId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getApplicationName() {
        return mApplicationName;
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

    public boolean getMobileConfirmed() {
        return mMobileConfirmed;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isEmailConfirmed() {
        return mEmailConfirmed;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Retrieves an RegistrationModel for provided details.
     *
     * @param context        The application context.
     * @param identity       The values to use to retrieve an identity model.
     * @param requestResultListener Created listeners used to retrieve an identity.
     * @return The request ID for the request.
     */
    public static String getRegistrationIdentityModel(final Context context,
                                                      final ContentValues identity, final RequestResultListener<RegistrationModel> requestResultListener) {
        // A fresh random ID per call lets a caller with several requests in flight match each
        // callback to the call that made it; the same ID serves as the Volley tag and the return
        // value.
        final String requestId = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        // The listeners capture requestId and the client, so each outcome is reported with this
        // call's ID; they run later, once the queue has processed the request.
        final RegistrationRequest registrationRequest = new RegistrationRequest(yumtableClient, identity,
                new Response.Listener<RegistrationModel>() {
                    @Override
                    public void onResponse(final RegistrationModel response) {
                        requestResultListener.onSuccess(requestId, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // BaseModel.getRequestError turns the Volley error into the SDK's error
                        // object with the same request ID, so failure and success reports carry
                        // matching IDs.
                        requestResultListener
                                .onFailed(BaseModel.getRequestError(requestId, yumtableClient, error));
                    }
                }
        );

        // Tagging with the request ID lets Volley's RequestQueue.cancelAll(tag) cancel just this
        // request.
        registrationRequest.setTag(requestId);
        // Adding to the queue starts the asynchronous send; the method then returns the ID at
        // once, and the result arrives only through the listener.
        yumtableClient.getRequestQueue().add(registrationRequest);

        return requestId;
    }

    ///////////
    // PARCELABLE METHODS
    ///////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the JSON text is written, so the model after a parcel round trip holds only what
        // getJSON's output yields when parsed again.
        dest.writeString(this.getJSON());
    }

    public final static Parcelable.Creator<RegistrationModel> CREATOR = new Parcelable.Creator<RegistrationModel>() {
        // Returns null when the stored text fails to parse, so readers of the parcel must check
        // for null.
        public RegistrationModel createFromParcel(final Parcel in) {
            try {
                return new RegistrationModel(in);
            } catch (final JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public RegistrationModel[] newArray(final int size) {
            return new RegistrationModel[size];
        }
    };

    /**
     * Checks if the customer has completed registration details when they signed up.
     *
     * @return true if customer has completed registration details when they signed up.
     */
    public boolean hasCompleteRegistrationDetails() {
        // Only null counts as missing: a mobile of "" with an email of "x" still returns true, and
        // the two confirmed flags are not consulted.
        return mMobile != null && mEmail != null;
    }

    // CUSTOMER ///////////////////
    public String getCustomer(final Context context, final boolean subscribeToNewsLetter, final String addressPostcode,
                              final RequestResultListener<CustomerModel> customerRequestResultListener) {
        // The customer request sends this model's Id as the identity ID, so the model needs to
        // come from a completed registration or sign-in; a null Id is put into the values as is.
        final String requestId = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);

        final ContentValues customerValues = new ContentValues();

        // TODO :: Add Address related information.
        customerValues.put(context.getString(R.string.customer_street_key), "");
        // Street number and street go as empty strings, as does the suburb further down; only
        // device, identity, subscription and postcode carry caller data.
        customerValues.put(context.getString(R.string.customer_street_no_key), "");

        // The device value and every key come from string resources, so changing a resource string
        // changes what the request sends.
        customerValues.put(context.getString(R.string.customer_user_device_key),
                context.getString(R.string.user_device_value));
        customerValues.put(context.getString(R.string.customer_identity_id_key), this.mId);
        // Stored as a Boolean in ContentValues; how it goes over the wire is left to
        // CustomerRequest.
        customerValues.put(context.getString(R.string.customer_subscribe_key), subscribeToNewsLetter);
        customerValues.put(context.getString(R.string.customer_postcode_key), addressPostcode);
        customerValues.put(context.getString(R.string.customer_sububr_key), "");

        // The access token is read from the client at this moment, so a later login or logout does
        // not change the token this request carries.
        final CustomerRequest customerRequest = new CustomerRequest(yumtableClient, yumtableClient.getAccessToken(),
                customerValues, new Response.Listener<CustomerModel>() {
            @Override
            public void onResponse(final CustomerModel response) {
                customerRequestResultListener.onSuccess(requestId, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                customerRequestResultListener
                        .onFailed(BaseModel.getRequestError(requestId, yumtableClient, error));
            }
        });

        customerRequest.setTag(requestId);
        yumtableClient.getRequestQueue().add(customerRequest);

        return requestId;
    }

    /**
     * Completes the registration details of the customer; logs out if the request fails.
     *
     * @param yumtableClient             the client used to send the request.
     * @param email                      the email.
     * @param mobile                     the mobile.
     * @param customerRequestResultListener the customer request result listener to retrieve a Customer model.
     * @return the request ID.
     */
    public String completeRegistrationDetails(final YumtableClient yumtableClient, final String email,
                                              final String mobile, final RequestResultListener<CustomerModel> customerRequestResultListener) {
        // Unlike the other request methods, this one takes the client directly rather than through
        // a Context, and it sends the email and mobile passed in, not this model's fields.
        final String requestId = UUID.randomUUID().toString();

        final CompleteRegistrationDetailsRequest customerRequest = new CompleteRegistrationDetailsRequest(yumtableClient, email, mobile,
                new Response.Listener<CustomerModel>() {
                    @Override
                    public void onResponse(final CustomerModel response) {
                        customerRequestResultListener.onSuccess(requestId, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // logout runs before onFailed, so the listener already sees a logged-out
                        // client, and getRequestError is then built from that client.
                        yumtableClient.logout();
                        customerRequestResultListener
                                .onFailed(BaseModel.getRequestError(requestId, yumtableClient, error));
                    }
                }
        );

        customerRequest.setTag(requestId);
        yumtableClient.getRequestQueue().add(customerRequest);

        return requestId;
    }

    /**
     * Get account information from facebook using facebook token.
     *
     * @param context                       the context used to obtain the client.
     * @param token                         the facebook access token.
     * @param expiresIn                     the expiry of the facebook token.
     * @param identityRequestResultListener the listener that receives the registration model.
     * @return the request ID.
     */
    public static String getAccountInfoUsingFacebookToken(final Context context,
                                                          final String token, final long expiresIn, final RequestResultListener<RegistrationModel> identityRequestResultListener) {
        // Static like getRegistrationIdentityModel, so it needs no existing model; the
        // RegistrationModel arrives in onResponse.
        final String requestId = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        final FacebookTokenRequest accountInfoRequest = new FacebookTokenRequest(yumtableClient, token, expiresIn,
                new Response.Listener<RegistrationModel>() {
                    @Override
                    public void onResponse(final RegistrationModel model) {
                        identityRequestResultListener.onSuccess(requestId, model);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Any Volley error here, a network failure included, logs the client out
                        // before the listener hears of it.
                        yumtableClient.logout();
                        identityRequestResultListener
                                .onFailed(BaseModel.getRequestError(requestId, yumtableClient, error));
                    }
                }
        );

        accountInfoRequest.setTag(requestId);
        yumtableClient.getRequestQueue().add(accountInfoRequest);
        return requestId;
    }

}
