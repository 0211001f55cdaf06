/*
 * Holds one order read from JSON: a required booking time string, optional identifiers, texts and
 * numbers that start as empty strings or zero, and a Calendar derived from the booking time when
 * the object is built. There are no setters; callers read every value through getters.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.OptJsonField;

public class OrderModel extends BaseModel {

    @JsonField(field = "BookingTime")
    private String mBookingTimeString;

    @OptJsonField(field = "BookableEntityId")
    private String mBookableEntityId = "";

    @OptJsonField(field = "AvailabilityDetailId")
    private String mAvailabilityDetailId = "";

    @OptJsonField(field = "SpecialOfferIdId")
    private String mSpecialOfferIdId = "";

    @OptJsonField(field = "DiscountDetails")
    private String mDiscountDetails = "";

    @OptJsonField(field = "DiscountSummary")
    private String mDiscountSummary = "";

    @OptJsonField(field = "Notes")
    private String mNotes = "";

    @OptJsonField(field = "BookingTimeType")
    private String mBookingTimeType = "";

    /**
     * Starts at 0, so a 0 read back may be this starting value rather than one from the server;
     * the same holds for mStatus below.
     */
    @OptJsonField(field = "Quantity")
    private int mQuantity = 0;

    @OptJsonField(field = "Status")
    private int mStatus = 0;

    @OptJsonField(field = "TotalCost")
    private double mTotalCost = 0d;

    // Derived attributes
    private Calendar mBookingTime;

    /**
     * objectify runs before the conversion so that mBookingTimeString is read only after the JSON
     * has been applied; the Calendar is computed once here and is not kept in step with the string
     * later.
     */
    public OrderModel(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.objectify();
        mBookingTime = convertServerDateStringToCalendar(mBookingTimeString);
    }

    public String getBookableEntityId() {
        return mBookableEntityId;
    }

    public String getAvailabilityDetailId() {
        return mAvailabilityDetailId;
    }

    public String getSpecialOfferIdId() {
        return mSpecialOfferIdId;
    }

    public String getBookingTimeString() {
        return mBookingTimeString;
    }

    public String getDiscountDetails() {
        return mDiscountDetails;
    }

    public String getDiscountSummary() {
        return mDiscountSummary;
    }

    public String getNotes() {
        return mNotes;
    }

    /**
     * Returns the stored Calendar itself, so a caller that changes it changes what every later
     * call sees.
     */
    public Calendar getBookingTime() {
        return mBookingTime;
    }

    public String getBookingTimeType() {
        return mBookingTimeType;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public int getStatus() {
        return mStatus;
    }

    public double getTotalCost() {
        return mTotalCost;
    }
}
