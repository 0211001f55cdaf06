/*
 * Holds the customer profile read from JSON and starts the calls that fetch or update it. The
 * address is parsed by hand into an AddressModel. The other fields, including the nested contact
 * details, are annotated and filled by objectify(). getCustomer sends the client's stored access
 * token and logs the client out when the server refuses it. updateCustomerInfo sends the given
 * parameters and copies the returned postcode into the client. Both return a fresh random id,
 * which also tags the request and is passed back to the listener.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;
import android.os.Bundle;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.CustomerRequest;
import au.com.melvono.yumtable.yumtablesdk.request.UpdateCustomerInfoRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;
import torretix.com.jetjson.annotations.OptJsonArray;
import torretix.com.jetjson.annotations.OptJsonField;

public class CustomerModel extends BaseModel
{
    /**
     * Id
     */
    @JsonField(field = "Id")
    private String mId;

    /**
     * IdentityIdList
     */
    @JsonArray(path = "IdentityIdList")
    private List<String> mIdentityList = new ArrayList<>();

    /**
     * Address
     */
    private AddressModel mAddressModel;

    /**
     * ContactDetails
     */
    @JsonObject(path = "ContactDetails")
    private ContactInfoModel mContactInfoModel;

    /**
     * Subscribed
     */
    @JsonField(field = "Subscribed")
    private boolean isSubscribed;

    /**
     * CreditCardDetails
     */
    @JsonField(field = "CreditCardDetails")
    private String mCreditCardDetails;

    /**
     * Comments
     */
    @OptJsonArray(path = "Comments")
    private List<String> mComments = new ArrayList<>();

    /**
     * DateCreatedOn
     */
    @OptJsonField(field = "CreatedOn")
    private String mDateCreatedOn;

    /**
     * UserDevice
     */
    @OptJsonField(field = "UserDevice")
    private String mUserDevice;


    public CustomerModel(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);

        // isNull is true both for a missing key and for an explicit JSON null. In either case
        // mAddressModel stays null, and the annotated fields are still filled.
        if (!jsonObject.isNull("Address")) {
            // getJSONObject throws JSONException when Address is present but is not an object, for
            // example a string, and that aborts construction.
            mAddressModel = new AddressModel(jsonObject.getJSONObject("Address"));
        }
        // Runs after the manual address step; the annotated fields do not depend on mAddressModel,
        // so the two steps do not affect each other.
        objectify();
    }

    public boolean isSubscribed()
    {
        return isSubscribed;
    }

    public String getId()
    {
        return mId;
    }

    public List<String> getIdentityList()
    {
        return mIdentityList;
    }

    public AddressModel getAddressModel()
    {
        return mAddressModel;
    }

    public ContactInfoModel getContactInfoModel()
    {
        return mContactInfoModel;
    }

    public String getCreditCardDetails()
    {
        return mCreditCardDetails;
    }

    public List<String> getComments()
    {
        return mComments;
    }

    public String getDateCreatedOn()
    {
        return mDateCreatedOn;
    }

    public String getUserDevice()
    {
        return mUserDevice;
    }

    /**
     * Returns the call's id right away; the listener later receives the same id with the parsed
     * CustomerModel or with the built error.
     */
    public static String getCustomer(Context context, final RequestResultListener<CustomerModel>
            listener)
    {
        final String id = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);

        CustomerRequest requestObject = new CustomerRequest(yumtableClient,
                yumtableClient.getAccessToken(), new Response.Listener<CustomerModel>() {
            @Override
            public void onResponse(CustomerModel customerModel)
            {
                listener.onSuccess(id, customerModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only a refused token logs the client out before the error is reported; a network
                // error keeps the login.
                if (error instanceof AuthFailureError) {
                    yumtableClient.logout();
                }
                listener.onFailed(getRequestError(id, yumtableClient, error));
            }
        });

        requestObject.setTag(id);
        yumtableClient.getRequestQueue().add(requestObject);

        return id;
    }

    /**
     * customerId and params are passed to UpdateCustomerInfoRequest unchanged; on success the
     * listener receives the CustomerModel parsed from the response.
     */
    public static String updateCustomerInfo(Context context, String customerId, Bundle params,
            final RequestResultListener<CustomerModel> listener)
    {
        final String id = UUID.randomUUID().toString();

        final YumtableClient client = YumtableClient.getInstance(context);

        UpdateCustomerInfoRequest updateCustomerInfoRequest = new UpdateCustomerInfoRequest(
                customerId, client, params, new Response.Listener<CustomerModel>() {
            @Override
            public void onResponse(CustomerModel response)
            {
                // The postcode is stored on the client before onSuccess, so the listener already
                // sees the updated value. A response without an address or suburb leaves it as it was.
                if (response.getAddressModel() != null && response.getAddressModel().getSuburbModel() != null) {
                    client.setPostcode(response.getAddressModel().getSuburbModel().getPostcode());
                }
                listener.onSuccess(id, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onFailed(getRequestError(id, client, error));
            }
        });

        // The tag equals the returned id and is set before queueing, as in the other request
        // helpers in these models.
        updateCustomerInfoRequest.setTag(id);
        client.getRequestQueue().add(updateCustomerInfoRequest);

        return id;
    }

}
