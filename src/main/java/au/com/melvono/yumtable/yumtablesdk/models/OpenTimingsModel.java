/*
 * Builds one day's opening timings from a JSON object: the base class receives the object,
 * objectify runs, and then each entry of the OpenHours array becomes an OpenHourModel stored under
 * its time type. The map serves lookups by time type, and the set records which time types
 * appeared. A parcel holds only the JSON string, and the same constructor rebuilds the model from
 * it, so a parcel round trip parses every entry again.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;

public class OpenTimingsModel extends BaseModel implements Parcelable {

    @JsonField(field = "DayOfWeek")
    private String mDayOfWeek;

    /**
     * Keyed by time type in the order first seen; when two entries share a time type, the later
     * one replaces the value but the key keeps its first place, so types A, B, A give keys A then
     * B, with A holding the third entry.
     */
    private LinkedHashMap<String, OpenHourModel> mOpenHours;

    private HashSet<String> mTimeTypeSet;

    public OpenTimingsModel(final JSONObject dayOfWeekJSONObject) throws JSONException {
        super(dayOfWeekJSONObject);
        this.objectify();

        mOpenHours = new LinkedHashMap<>();
        mTimeTypeSet = new HashSet<>();

        // Parse opening hours
        final JSONArray jsonArray = dayOfWeekJSONObject.getJSONArray("OpenHours");
        // A missing OpenHours key makes getJSONArray throw JSONException, so construction fails;
        // an empty array leaves both collections empty.
        for (int i = 0; i < jsonArray.length(); i++) {
            final OpenHourModel openHourModel = new OpenHourModel(jsonArray.getJSONObject(i));
            mOpenHours.put(openHourModel.getTimeType(), new OpenHourModel(jsonArray.getJSONObject(i)));
            mTimeTypeSet.add(openHourModel.getTimeType());
        }
    }

    private OpenTimingsModel(final Parcel in) throws JSONException {
        this(new JSONObject(in.readString()));
    }

    public HashSet<String> getTimeTypeSet() {
        return mTimeTypeSet;
    }

    public OpenHourModel getOpenHourForKey(final String key) {
        return mOpenHours.get(key);
    }

    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public HashMap<String, OpenHourModel> getOpenHours() {
        return mOpenHours;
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
        dest.writeString(getJSON());
    }

    public final static Parcelable.Creator<OpenTimingsModel> CREATOR =
            new Parcelable.Creator<OpenTimingsModel>() {
                public OpenTimingsModel createFromParcel(final Parcel in) {
                    try {
                        // Text that fails to parse gives null rather than an exception, so readers
                        // of the parcel must allow for a null model.
                        return new OpenTimingsModel(in);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                public OpenTimingsModel[] newArray(final int size) {
                    return new OpenTimingsModel[size];
                }
            };

}
