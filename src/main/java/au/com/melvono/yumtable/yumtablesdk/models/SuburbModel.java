package au.com.melvono.yumtable.yumtablesdk.models;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.OptJsonField;

/**
 * Suburb of an address ("Suburb" object of AddressModel). AddressModel parcels its own JSON, so
 * this model needs no parcel support.
 */
public class SuburbModel extends BaseModel {

    @OptJsonField(field = "Name")
    private String mSuburbName = "";

    /**
     * Read by hand because the server may send the postcode as a number or a string.
     */
    private String mPostcode;

    public SuburbModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mPostcode = jsonObject.optString("Postcode");

        // Built directly by AddressModel, so this model fills its own fields.
        objectify();
    }

    public String getSuburbName() {
        return mSuburbName;
    }

    public String getPostcode() {
        return mPostcode;
    }
}
