/*
 * Holds the result of placing a restaurant booking and sends the request that produces it. The
 * constructor lets the base class fill the annotated fields, then converts the order-placed time
 * string into a Calendar. Most fields are marked optional and start with declared values: -1 for
 * status and row id, empty strings for the text fields, and 0 for the money amounts.
 * getConfirmedBookingModel queues a RestaurantBookingRequest built from the caller's parameters
 * and returns a random id, which is also handed to the listener.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.ContentValues;
import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantBookingRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.OptJsonField;

public class ConfirmedBookingModel extends BaseModel
{
    /**
     * Id
     */
    @JsonField(field = "Id")
    private String mBookingId;

    /**
     * CustomerId
     */
    @JsonField(field = "CustomerId")
    private String mCustomerId;

    /**
     * Has no annotation and is set only by the constructor, from mOrderPlacedTimeString.
     */
    private Calendar mOrderPlacedTime;

    /**
     * UserDevice
     */
    @JsonField(field = "UserDevice")
    private String mUserDevice;

    /**
     * OrderList
     */
    @JsonArray(path = "OrderItems")
    private List<OrderModel> mOrderList = new ArrayList<>();

    /**
     * Status
     */
    @OptJsonField(field = "Status")
    private int mStatus = -1;

    /**
     * OrderPlacedTime
     */
    @OptJsonField(field = "OrderPlacedTime")
    private String mOrderPlacedTimeString = "";

    /**
     * RowId
     */
    @OptJsonField(field = "RowId")
    private int mRowId = -1;

    /**
     * PaymentDetails
     */
    @OptJsonField(field = "PaymentDetails")
    private String mPaymentDetails = "";

    /**
     * Coupon
     */
    @OptJsonField(field = "Coupon")
    private String mCoupon = "";

    /**
     * OriginalPrice
     */
    @OptJsonField(field = "OriginalPrice")
    private double mOriginalPrice = 0;

    /**
     * Discount
     */
    @OptJsonField(field = "Discount")
    private double mDiscount = 0;

    /**
     * TotalCost
     */
    @OptJsonField(field = "TotalCost")
    private double mTotalCost = 0.00;

    public ConfirmedBookingModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // objectify() must run first, because the time conversion on the next line reads
        // mOrderPlacedTimeString, which objectify() fills.
        objectify();
        mOrderPlacedTime = convertServerDateStringToCalendar(mOrderPlacedTimeString);
    }

    public String getBookingId() {
        return mBookingId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public List<OrderModel> getOrderList() {
        return mOrderList;
    }

    public int getStatus() {
        return mStatus;
    }

    public Calendar getOrderPlacedTime() {
        return mOrderPlacedTime;
    }

    public int getRowId() {
        return mRowId;
    }

    public String getPaymentDetails() {
        return mPaymentDetails;
    }

    public String getCoupon() {
        return mCoupon;
    }

    public double getOriginalPrice() {
        return mOriginalPrice;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public String getUserDevice() {
        return mUserDevice;
    }

    public double getTotalCost()
    {
        return mTotalCost;
    }

    /**
     * params go to RestaurantBookingRequest as given, and no keys are checked here. The returned
     * id is the request tag and also the first argument of onSuccess or onFailed, so a caller with
     * several bookings in flight can match each result to its call.
     */
    public static String getConfirmedBookingModel(Context context, ContentValues params,
            final RequestResultListener<ConfirmedBookingModel> listener)
    {
        final String id = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);

        RestaurantBookingRequest request = new RestaurantBookingRequest(yumtableClient, params,
                new Response.Listener<ConfirmedBookingModel>() {
                    @Override
                    public void onResponse(ConfirmedBookingModel response)
                    {
                        listener.onSuccess(id, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Errors reach the listener through BaseModel.getRequestError, paired with the
                // same id, rather than as a raw VolleyError.
                listener.onFailed(getRequestError(id, yumtableClient, error));
            }
        });

        request.setTag(id);
        yumtableClient.getRequestQueue().add(request);

        return id;
    }

}
