/*
 * Address parsed from server JSON, with an optional nested suburb, that can be passed in a Parcel.
 * The annotated fields are filled by objectify from the JSON held by the base class; Number and
 * Street are marked optional. Parcelling writes the whole JSON string, and reading parses it again
 * through the JSON constructor, so both sides stay in step without field-by-field code.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.OptJsonField;

public class AddressModel extends BaseModel implements Parcelable {
    @OptJsonField(field = "Number")
    private String mNumber;

    @OptJsonField(field = "Street")
    private String mStreet;

    private SuburbModel mSuburbModel;

    @JsonField(field = "Latitude")
    private double mLatitude;

    @JsonField(field = "Longitude")
    private double mLongitude;

    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>()
    {
        @Override
        public AddressModel createFromParcel(Parcel parcel)
        {
            AddressModel addressModel = null;
            try {
                addressModel = new AddressModel(parcel);
            } catch (JSONException e) {
                // A malformed parcel string makes createFromParcel return null instead of
                // throwing.
                e.printStackTrace();
            }
            return addressModel;
        }

        @Override
        public AddressModel[] newArray(int size)
        {
            return new AddressModel[size];
        }
    };

    public AddressModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // isNull is true for a missing key as well as for JSON null, so either case leaves
        // mSuburbModel null and callers of getSuburbModel must check for it.
        if (!jsonObject.isNull("Suburb")) {
            mSuburbModel = new SuburbModel(jsonObject.getJSONObject("Suburb"));
        }

        objectify();
    }

    private AddressModel(Parcel parcel) throws JSONException {
        this(new JSONObject(parcel.readString()));
    }

    public String getNumber() {
        return mNumber;
    }

    public String getStreet() {
        return mStreet;
    }

    public SuburbModel getSuburbModel() {
        return mSuburbModel;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getJSON());
    }
}
