/*
 * Holds the mutable state of a restaurant search and can be written to and restored from a Parcel.
 * The list request takes URL filters from buildParams and body fields from the getters, and the
 * details request takes the meal time and the time-stripped booking date. Current-location mode is
 * encoded as a SuggestionModel whose suburb equals the suburb_current_location string. hasSuburb
 * tests for that string, and the result decides whether coordinates or suburb data are sent. Date
 * patterns come from resources, so a Context is needed at construction but not afterwards.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RestaurantRequestQuery implements Parcelable {
    private Location mLocation;
    private SuggestionModel mSuggestionModel;
    private RestaurantModel.BookingTime mMealTime;
    private long mDateAndTimeOfBooking;
    private int mNumberOfPeople;
    private SearchSortOption mSortOption;
    /**
     * The empty string means no cuisine filter; buildParams adds the tag only when it differs from
     * "".
     */
    private String mCuisineTag = "";
    /**
     * Null, or the resource string n_a, means no price filter.
     */
    private String mPriceOption;
    /**
     * Both date patterns are copied from resources at construction and parcelled, so formatting
     * works on a restored query without a Context.
     */
    private String mServerRequiredDateFormat;
    private String mUserReadableDateFormat;

    /**
     * These filter positions are stored and parcelled alongside the values; no method here derives
     * a value from them.
     */
    private int mSortOptionFilterIndex;
    private int mPriceOptionFilterIndex;
    private int mMealTimeOptionIndex;
    private int mDateOfBookingOptionIndex;
    private int mNumOfPeopleOptionIndex;

    /**
     * Defaults are booking now, 2 people, Dinner, sort by distance, and the current-location
     * suggestion, which makes hasSuburb false. Location stays null and every filter index starts
     * at 0.
     */
    public RestaurantRequestQuery(Context context) {
        mDateAndTimeOfBooking = System.currentTimeMillis();
        mNumberOfPeople = 2;
        mMealTime = RestaurantModel.BookingTime.Dinner;
        mSortOption = SearchSortOption.Distance;
        mServerRequiredDateFormat = context.getString(R.string.server_required_date_format);
        mUserReadableDateFormat = context.getString(R.string.user_readable_date_format);
        mSuggestionModel = new SuggestionModel(context.getString(R.string.suburb_current_location));
    }

    public String getSuburb() {
        return mSuggestionModel.getSuburb();
    }

    public void setSuggestionModel(SuggestionModel suggestionModel) {
        mSuggestionModel = suggestionModel;
    }

    public SuggestionModel getSuggestionModel() {
        return mSuggestionModel;
    }

    public int getPostcode() {
        return mSuggestionModel.getPostcode();
    }

    public RestaurantModel.BookingTime getMealTime() {
        return mMealTime;
    }

    public void setMealTime(RestaurantModel.BookingTime mealTime) {
        mMealTime = mealTime;
    }

    /**
     * Formats in the default time zone, building a new formatter on each call.
     */
    public String getDateOfBookingInServerRequiredFormat() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(mServerRequiredDateFormat, Locale.ENGLISH);
        return dateFormatter.format(mDateAndTimeOfBooking);
    }

    public String getDateOfBookingInUserReadableFormat() {
        return new SimpleDateFormat(mUserReadableDateFormat, Locale.ENGLISH).format(mDateAndTimeOfBooking);
    }

    public void setDateAndTimeOfBooking(long dateAndTimeOfBooking) {
        mDateAndTimeOfBooking = dateAndTimeOfBooking;
    }

    public int getNumberOfPeople() {
        return mNumberOfPeople;
    }

    public void setNumberOfPeople(int numberOfPeople) {
        mNumberOfPeople = numberOfPeople;
    }

    public void setSortOption(SearchSortOption sortOption) {
        mSortOption = sortOption;
    }

    public SearchSortOption getSortOption() {
        return mSortOption;
    }

    public String getCuisineTag() {
        return mCuisineTag;
    }

    public void setCuisineTag(String cuisineTag) {
        mCuisineTag = cuisineTag;
    }

    public String getPriceOption() {
        return mPriceOption;
    }

    public void setPriceOption(String priceOption) {
        mPriceOption = priceOption;
    }

    /**
     * This method returns the date and time that is used in the search filter.
     */
    public long getDateAndTimeOfBooking() {
        return mDateAndTimeOfBooking;
    }

    /**
     * This method returns the date used to search for the availability times. The time portion is dropped by
     * formatting and re-parsing with the server date format.
     */
    public long getDateOfBooking() {
        // If the server pattern holds only day, month and year, a timestamp at 19:30 formats to
        // that day and parses back to its local midnight. If parsing fails, the untrimmed
        // timestamp is returned.
        DateFormat formatter = new SimpleDateFormat(mServerRequiredDateFormat, Locale.ENGLISH);
        Date d = null;
        try {
            d = formatter.parse(formatter.format(mDateAndTimeOfBooking));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d != null ? d.getTime() : mDateAndTimeOfBooking;
    }

    public int getSortOptionFilterIndex() {
        return mSortOptionFilterIndex;
    }

    public void setSortOptionFilterIndex(int sortOptionFilterIndex) {
        mSortOptionFilterIndex = sortOptionFilterIndex;
    }

    public int getPriceOptionFilterIndex() {
        return mPriceOptionFilterIndex;
    }

    public void setPriceOptionFilterIndex(int priceOptionFilterIndex) {
        mPriceOptionFilterIndex = priceOptionFilterIndex;
    }

    public int getDateOfBookingOptionIndex() {
        return mDateOfBookingOptionIndex;
    }

    public void setDateOfBookingOptionIndex(int dateOfBookingOptionIndex) {
        mDateOfBookingOptionIndex = dateOfBookingOptionIndex;
    }

    public int getMealTimeOptionIndex() {
        return mMealTimeOptionIndex;
    }

    public void setMealTimeOptionIndex(int timeTypeIndex) {
        mMealTimeOptionIndex = timeTypeIndex;
    }

    public int getNumOfPeopleOptionIndex() {
        return mNumOfPeopleOptionIndex;
    }

    public void setNumOfPeopleOptionIndex(int numOfPeopleOptionIndex) {
        mNumOfPeopleOptionIndex = numOfPeopleOptionIndex;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Any suburb text other than the current-location placeholder counts, compared by exact string
     * equality. This result selects suburb data over coordinates in the request builders.
     */
    public boolean hasSuburb(Context context) {
        return !mSuggestionModel.getSuburb().equals(context.getString(R.string.suburb_current_location));
    }

    /**
     * With suburb Carlton, postcode 3053 and 4 people, the path is entity path/search
     * path/Carlton/3053/4/date/meal. Without a suburb it is entity path/location path/date/meal,
     * and the party size is left out.
     */
    public String getRestaurantPathString(Context context) {
        StringBuilder builder = new StringBuilder(context.getString(R.string.bookable_entity_path));

        if (hasSuburb(context)) {
            builder.append("/").append(context.getString(R.string.search_path));
            builder.append("/").append(getSuburb());
            builder.append("/").append(Integer.toString(getPostcode()));
            builder.append("/").append(Integer.toString(getNumberOfPeople()));
        } else {
            builder.append("/").append(context.getString(R.string.search_by_suburb_location));
        }

        builder.append("/").append(getDateOfBookingInServerRequiredFormat());
        builder.append("/").append(getMealTime().toString());
        return builder.toString();
    }

    /**
     * Every value is stored as a string: the sort uses the enum name, and coordinates use
     * String.valueOf of the doubles, such as "144.96".
     */
    public ContentValues buildParams(Context context) {
        ContentValues params = new ContentValues();
        params.put(context.getString(R.string.search_sort_option_key), mSortOption.toString());

        // Coordinates are added only in current-location mode with a known Location, the same
        // condition under which the list request body sends latitude and longitude.
        if (mLocation != null && !hasSuburb(context)) {
            params.put(context.getString(R.string.longitude), String.valueOf(mLocation.getLongitude()));
            params.put(context.getString(R.string.latitude), String.valueOf(mLocation.getLatitude()));
        }

        if (!mCuisineTag.equals(""))
            params.put(context.getString(R.string.search_tag_key), mCuisineTag);

        if (mPriceOption != null && !mPriceOption.equals(context.getString(R.string.n_a)))
            params.put(context.getString(R.string.search_price_option_key), mPriceOption);

        return params;
    }

    /**
     * Android's Parcelable contract looks up this field by name; newArray returns an array filled
     * with nulls.
     */
    public static final Creator<RestaurantRequestQuery> CREATOR = new Creator<RestaurantRequestQuery>() {
        @Override
        public RestaurantRequestQuery createFromParcel(Parcel in) {
            return new RestaurantRequestQuery(in);
        }

        @Override
        public RestaurantRequestQuery[] newArray(int size) {
            return new RestaurantRequestQuery[size];
        }
    };

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that readFromParcel must read back identically. A new
     * field has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the location is written as its coordinates only, after a flag, since a new query has none
        dest.writeInt(mLocation != null ? 1 : 0);
        if (mLocation != null) {
            dest.writeDouble(mLocation.getLatitude());
            dest.writeDouble(mLocation.getLongitude());
        }

        // The suggestion travels through its own Parcelable implementation.
        dest.writeParcelable(mSuggestionModel, flags);
        // The meal time goes out as its int value and comes back through BookingTime.fromOrdinal.
        dest.writeInt(mMealTime.getValue());
        dest.writeLong(mDateAndTimeOfBooking);
        dest.writeInt(mNumberOfPeople);
        // The sort option goes out by name and is read back with valueOf; SearchSortOption does
        // not override toString, so the name round-trips.
        dest.writeString(mSortOption.toString());
        dest.writeString(mCuisineTag);
        dest.writeString(mPriceOption);

        dest.writeInt(mSortOptionFilterIndex);
        dest.writeInt(mPriceOptionFilterIndex);
        dest.writeInt(mMealTimeOptionIndex);
        dest.writeInt(mDateOfBookingOptionIndex);
        dest.writeInt(mNumOfPeopleOptionIndex);
        dest.writeString(mServerRequiredDateFormat);
        dest.writeString(mUserReadableDateFormat);
    }

    private RestaurantRequestQuery(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Only latitude and longitude are restored. The provider name and any other Location data
        // are not kept. A query written without a location reads back without one.
        if (in.readInt() == 1) {
            mLocation = new Location("");
            mLocation.setLatitude(in.readDouble());
            mLocation.setLongitude(in.readDouble());
        }

        // SuggestionModel's class loader is needed so the nested Parcelable can be recreated.
        mSuggestionModel = in.readParcelable(SuggestionModel.class.getClassLoader());
        mMealTime = RestaurantModel.BookingTime.fromOrdinal(in.readInt());
        mDateAndTimeOfBooking = in.readLong();
        mNumberOfPeople = in.readInt();
        // valueOf throws IllegalArgumentException for a name that matches no constant.
        mSortOption = SearchSortOption.valueOf(in.readString());
        mCuisineTag = in.readString();
        mPriceOption = in.readString();

        mSortOptionFilterIndex = in.readInt();
        mPriceOptionFilterIndex = in.readInt();
        mMealTimeOptionIndex = in.readInt();
        mDateOfBookingOptionIndex = in.readInt();
        mNumOfPeopleOptionIndex = in.readInt();
        mServerRequiredDateFormat = in.readString();
        mUserReadableDateFormat = in.readString();
    }

    /**
     * Each int value equals the constant's ordinal, 0 to 3. getValue is what the list request
     * sends in its body.
     */
    public enum SearchSortOption {
        Distance(0),
        Alphabetical(1),
        Rating(2),
        Discount(3);

        private int mValue;

        SearchSortOption(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps 0 to 3 back to constants; any other int, such as 7 or -1, falls back to Distance
         * instead of failing.
         */
        public static SearchSortOption fromOrdinal(int value) {
            switch (value) {
                case 0:
                    return Distance;

                case 1:
                    return Alphabetical;

                case 2:
                    return Rating;

                case 3:
                    return Discount;

                default:
                    return Distance;

            }
        }
    }

}
