/*
 * A bookable time slot parsed from server JSON and passed between components as a Parcel. The
 * constructor lets objectify fill the annotated fields, then derives Calendar values from the
 * three date strings and maps the booking-time integer to RestaurantModel.BookingTime, keeping the
 * raw strings alongside. Display helpers format the booking date and a deal line built from the
 * notes and discount value. Parcelling writes the JSON string and rebuilding parses it again, so
 * every derived field is recomputed on the receiving side.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.OptJsonField;

public class AvailabilityModel extends BaseModel implements Parcelable {

    @JsonField(field = "AvailabilityId")
    private String mId;

    @JsonField(field = "StartTime")
    private String mStartTimeString;

    private Calendar mStartTime;

    @JsonField(field = "EndTime")
    private String mEndTimeString;

    private Calendar mEndTime;

    @JsonField(field = "Price")
    private double mPrice;

    @JsonField(field = "DateForBooking")
    private String mDateOfBookingString;

    private Calendar mDateOfBooking;

    @OptJsonField(field = "DiscountText")
    private String mDiscountText = "";

    @JsonField(field = "NumberAvailable")
    private int mNumberAvailable;

    @JsonField(field = "DayOfWeek")
    private int mDayOfWeek;

    @OptJsonField(field = "DiscountTextFull")
    private String mDiscountTextFull = "";

    @JsonField(field = "MinSeats")
    private int mMinSeats;

    @JsonField(field = "MaxSeats")
    private int mMaxSeats;

    @JsonField(field = "SpecialOfferId")
    private String mSpecialOfferId;

    @JsonField(field = "NumberBooked")
    private int mNumberBooked;

    @JsonField(field = "FormatedStartTime")
    private String mFormattedStartTime;

    @OptJsonField(field = "BookingTimeType")
    private int mBookingTimeTypeInt;

    private RestaurantModel.BookingTime mBookingTimeType;

    @OptJsonField(field = "DiscountValue")
    private double mDiscountValue = 0;

    @OptJsonField(field = "Notes")
    private String mNotes = "";

    @OptJsonField(field = "DiscountSummary")
    private String mDiscountSummary = "";

    public static final Parcelable.Creator<AvailabilityModel> CREATOR = new Parcelable.Creator<AvailabilityModel>()
    {
        @Override
        public AvailabilityModel createFromParcel(Parcel parcel)
        {
            AvailabilityModel model = null;
            try {
                model = new AvailabilityModel(parcel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        public AvailabilityModel[] newArray(int size)
        {
            return new AvailabilityModel[size];
        }
    };

    public AvailabilityModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // objectify must run before the conversions below, because they read the string fields it
        // fills.
        objectify();

        // Text that does not match the server format leaves the Calendar at the current time
        // instead of failing, because convertServerDateStringToCalendar catches the
        // ParseException.
        this.mStartTime = convertServerDateStringToCalendar(mStartTimeString);
        this.mEndTime = convertServerDateStringToCalendar(mEndTimeString);
        this.mDateOfBooking = convertServerDateStringToCalendar(mDateOfBookingString);
        mBookingTimeType = RestaurantModel.BookingTime.fromOrdinal(mBookingTimeTypeInt);
    }

    // Rebuilds the model from the JSON string written by writeToParcel
    private AvailabilityModel(Parcel parcel) throws JSONException {
        this(new JSONObject(parcel.readString()));
    }

    /**
     * Sunday-first and zero-based, so DayOfWeek 5 means Friday; this differs from
     * Calendar.DAY_OF_WEEK, where Sunday is 1.
     */
    public enum Day {
        Sunday(0), Monday(1), Tuesday(2), Wednesday(3), Thursday(4), Friday(5), Saturday(6);

        private int mValue;

        Day(int i) {
            this.mValue = i;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the seven constants, returning the constant's name; an out-of-range
         * value such as 7 or -1 gives an empty string.
         */
        public static String getStringValueFromInt(int i) {
            for (Day daysOfWeek : Day.values()) {
                if (daysOfWeek.getValue() == i) {
                    return daysOfWeek.toString();
                }
            }

            return "";
        }
    }

    public String getId() {
        return mId;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public String getDateOfBookingString() {
        return mDateOfBookingString;
    }

    public String getStartTimeString() {
        return mStartTimeString;
    }

    public String getDiscountText() {
        return mDiscountText;
    }

    /**
     * Returns the day name, not the raw number.
     */
    public String getDayOfWeek() {
        return Day.getStringValueFromInt(mDayOfWeek);
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public int getBookingTimeTypeInt() {
        return mBookingTimeTypeInt;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public Calendar getDateOfBooking() {
        return mDateOfBooking;
    }

    /**
     * Set in the constructor from DateForBooking, so it is non-null on any model that was built.
     */
    public long getDateOfBookingInMillis() {
        return this.mDateOfBooking.getTimeInMillis();
    }

    public String getDiscountTextFull() {
        return mDiscountTextFull;
    }

    public String getDiscountSummary() {
        return mDiscountSummary;
    }

    public String getSpecialOfferId() {
        return mSpecialOfferId;
    }

    /**
     * Turns a null from the JSON into an empty string, so getDealConditionText can concatenate it.
     */
    public String getNotes() {
        return mNotes != null ? mNotes : "";
    }

    /**
     * Produces a two-digit day followed by the English three-letter month, using the Calendar's
     * time zone.
     */
    public String getDisplayDateOfBooking() {
        SimpleDateFormat f = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        Date d = this.mDateOfBooking.getTime();
        return f.format(d);
    }

    public String getDealConditionText() {
        // Joins notes, a space, a dollar sign and the discount rounded to a whole number: notes
        // "Min 2 people" with 12.5 gives "Min 2 people $13"; empty notes leave a leading space.
        return String.format(Locale.ENGLISH, "%s %s%s", getNotes(), "$", Math.round(getDiscountValue()));
    }

    public int getNumberAvailable() {
        return mNumberAvailable;
    }

    public int getNumberBooked() {
        return mNumberBooked;
    }

    public int getMinSeats() {
        return mMinSeats;
    }

    public int getMaxSeats() {
        return mMaxSeats;
    }

    public RestaurantModel.BookingTime getBookingTimeType() {
        return mBookingTimeType;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getEndTimeString() {
        return mEndTimeString;
    }

    public double getDiscountValue() {
        return mDiscountValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getJSON());
    }
}
