/*
 * Holds a customer's id, identity ids, name, contact details, postcode and newsletter flag in flat
 * form for the account screen. The CustomerModel constructor leaves the contact fields null when
 * the model has no contact info, and leaves the postcode null when the address or its suburb is
 * missing. The store helpers round-trip the object through PreferenceStore, which writes every
 * field and reads absent ones back as empty strings, an empty list or false.
 */
package au.com.melvono.yumtable.data;

import android.content.Context;

import au.com.melvono.yumtable.yumtablesdk.models.ContactInfoModel;
import au.com.melvono.yumtable.yumtablesdk.models.CustomerModel;

import java.util.List;

public class CustomerDisplayModel {
    private List<String> mIdentityIdList;
    private String mFirstName;
    private String mLastName;
    private String mId;
    private String mMobile;
    private String mEmail;
    private String mPostcode;
    private boolean mIsSubscribed;

    public CustomerDisplayModel() {
    }

    /**
     * Nested parts are checked for null one level at a time, so a customer with no address still
     * yields a usable object.
     */
    public CustomerDisplayModel(CustomerModel model) {
        mId = model.getId();
        mIdentityIdList = model.getIdentityList();
        ContactInfoModel contactInfoModel = model.getContactInfoModel();
        if (contactInfoModel != null) {
            mFirstName = contactInfoModel.getFirstName();
            mLastName = contactInfoModel.getLastName();
            mMobile = contactInfoModel.getMobile();
            mEmail = contactInfoModel.getEmail();
        }

        if (model.getAddressModel() != null && model.getAddressModel().getSuburbModel() != null) {
            mPostcode = model.getAddressModel().getSuburbModel().getPostcode();
        }

        mIsSubscribed = model.isSubscribed();
    }

    /**
     * The identity list must not be null here, because the store copies it into a HashSet, which
     * throws NullPointerException on null.
     */
    public void saveToPreferenceStore(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        store.saveCustomerDetails(this);
    }

    /**
     * Never returns null: with nothing saved, the result has empty strings, an empty identity list
     * and subscribed set to false.
     */
    public static CustomerDisplayModel retrieveFromPreferenceStore(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        return store.getCustomerDetails();
    }

    public void setIdentityIdList(List<String> identityIdList) {
        mIdentityIdList = identityIdList;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPostcode(String postcode) {
        mPostcode = postcode;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }


    public List<String> getIdentityIdList() {
        return mIdentityIdList;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public String getMobile() {
        return mMobile;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
