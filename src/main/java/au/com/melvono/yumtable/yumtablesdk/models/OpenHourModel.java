/*
 * Holds one opening-hours period read from JSON, with its time type, time zone id, start and end,
 * and formats the times for display. The constructor lets the base class fill the annotated
 * strings, then converts start and end into Calendars. Parcelling writes the JSON string and
 * rebuilds through that constructor. TimeTypeComparator puts time type strings in meal order.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;

public class OpenHourModel extends BaseModel implements Parcelable
{
    /**
     * Type
     */
    @JsonField(field = "TimeType")
    private String mType;

    /**
     * TimeZone
     */
    @JsonField(field = "TimeZoneId")
    private String mTimeZoneId;

    /**
     * StartTime
     */
    @JsonField(field = "StartTime")
    private String mStartTimeString;
    private Calendar mStartTime;

    /**
     * EndTime
     */
    @JsonField(field = "EndTime")
    private String mEndTimeString;
    private Calendar mEndTime;

    public OpenHourModel(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
        // Both conversions below read strings set by objectify(), so they must come after it.
        objectify();
        mStartTime = convertServerDateStringToCalendar(mStartTimeString);
        mEndTime = convertServerDateStringToCalendar(mEndTimeString);
    }

    private OpenHourModel(Parcel parcel) throws JSONException
    {
        this(new JSONObject(parcel.readString()));
    }

    public String getTimeType()
    {
        return mType;
    }

    public String getTimeZoneId()
    {
        return mTimeZoneId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(getJSON());
    }

    public static final Creator<OpenHourModel> CREATOR = new Creator<OpenHourModel>() {
        @Override
        public OpenHourModel createFromParcel(Parcel in)
        {
            try {
                // A parcel string that is not valid JSON gives null here instead of an exception.
                return new OpenHourModel(in);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public OpenHourModel[] newArray(int size)
        {
            return new OpenHourModel[size];
        }
    };

    public String getFormattedStartTime(Context context)
    {
        // SimpleDateFormat uses the device's default time zone, so mTimeZoneId has no effect on
        // the displayed text; the locale is fixed to English.
        SimpleDateFormat timeFormatter = new SimpleDateFormat(
                context.getString(R.string.display_time_format), Locale.ENGLISH);
        return timeFormatter.format(mStartTime.getTime());
    }

    public String getFormattedEndTime(Context context)
    {
        SimpleDateFormat timeFormatter = new SimpleDateFormat(
                context.getString(R.string.display_time_format), Locale.ENGLISH);
        return timeFormatter.format(mEndTime.getTime());
    }

    /**
     * Sorts 'Breakfast', 'Lunch', 'Dinner', then any other time type
     */
    public static class TimeTypeComparator implements Comparator<String> {

        /**
         * Example: compare("Lunch", "dinner") maps to 1 and 2 and returns -1; compare("Brunch",
         * "Supper") maps both to 3 and returns 0, so any two unknown types count as equal and keep
         * their order under a stable sort such as Collections.sort.
         */
        @Override
        public int compare(String lhs, String rhs)
        {
            return convertValueToSimpleIndex(lhs) < convertValueToSimpleIndex(rhs) ? -1
                    : convertValueToSimpleIndex(lhs) > convertValueToSimpleIndex(rhs) ? 1 : 0;
        }

        private int convertValueToSimpleIndex(String value)
        {
            // Case is ignored; a null value throws NullPointerException because equalsIgnoreCase
            // is called on it.
            return value.equalsIgnoreCase("breakfast") ? 0 :
                    value.equalsIgnoreCase("lunch") ? 1 :
                            value.equalsIgnoreCase("dinner") ? 2 : 3;
        }
    }

}
