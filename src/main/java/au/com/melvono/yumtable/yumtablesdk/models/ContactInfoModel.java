/*
 * Holds a contact's type, title, first and last name, phone, mobile and email, read from a JSON
 * object. BookingModel and CustomerModel embed it under their "ContactDetails" key. Every field is
 * marked optional and, unlike the optional fields in ConfirmedBookingModel, has no declared
 * initial value.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.OptJsonField;

public class ContactInfoModel extends BaseModel
{
    /**
     * ContactType
     */
    @OptJsonField(field = "ContactType")
    private String mContactType;

    /**
     * Phone
     */
    @OptJsonField(field = "Phone")
    private String mPhone;

    /**
     * ContactTitle
     */
    @OptJsonField(field = "ContactTitle")
    private String mContactTitle;

    /**
     * FirstName
     */
    @OptJsonField(field = "FirstName")
    private String mFirstName;

    /**
     * LastName
     */
    @OptJsonField(field = "LastName")
    private String mLastName;

    /**
     * Mobile
     */
    @OptJsonField(field = "Mobile")
    private String mMobile;

    /**
     * Email
     */
    @OptJsonField(field = "Email")
    private String mEmail;

    /**
     * There are no derived fields, so building an instance only needs the base class setup
     * followed by objectify().
     */
    public ContactInfoModel(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
        objectify();
    }

    public String getContactType()
    {
        return mContactType;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public String getContactTitle()
    {
        return mContactTitle;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public String getMobile()
    {
        return mMobile;
    }

    public String getEmail()
    {
        return mEmail;
    }

}
