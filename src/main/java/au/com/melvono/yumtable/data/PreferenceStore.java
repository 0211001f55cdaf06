/*
 * Keeps the customer record and a first-launch flag in one private SharedPreferences file, each
 * value under its own fixed key. saveCustomerDetails writes every customer field in one editor
 * batch. getCustomerDetails rebuilds a CustomerDisplayModel from those keys, filling absent values
 * with empty strings, an empty list or false. resetCustomerDetails removes the same customer keys
 * and leaves the launch flag alone. Every write uses apply, which updates the in-memory copy at
 * once and writes to disk in the background.
 */
package au.com.melvono.yumtable.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceStore {
    private static final String FILE_NAME = "YUMTABLE_SESSION_STORE";
    private static final String FIRST_NAME_KEY = "7db146ef-4dbe-45ba-80d5-56b31b28c36a";
    private static final String LAST_NAME_KEY = "a5df886f-2549-48af-9e3e-c97f0df4f25c";
    private static final String USER_EMAIL_KEY = "bee116fc-6516-4ce5-9c9d-646b1c1b2bee";
    private static final String PHONE_NUMBER_KEY = "a1e61a38-155c-4620-b604-5645eb113030";
    private static final String POSTCODE_KEY = "712cbff7-8540-4c3e-b7f0-4ba3d9062530";
    private static final String SUBSCRIBED_KEY = "cb868634-8a29-4abb-9821-74253e3fd1e2";
    private static final String APP_LAUNCH_KEY = "e9348b20-fbbc-4b48-8ca6-1042755994c2";
    private static final String CUSTOMER_ID_KEY = "a4d9458c-96c6-4d56-b703-d2322de74721";
    private static final String IDENTITY_ID_KEY = "7f97d1e6-4241-48ab-9be6-327a6adb5341";

    /**
     * Kept for the life of the store and used to open the preferences file on each access.
     */
    private Context mContext;

    public PreferenceStore(Context context) {
        mContext = context;
    }

    private SharedPreferences getSharedPreference() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveAppFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreference();
        // The flag is stored as false, and isFirstLaunch defaults to true when the key is absent,
        // so it reports true only until this has run once.
        sharedPreferences.edit().putBoolean(APP_LAUNCH_KEY, false).apply();
    }

    public boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreference();
        return sharedPreferences.getBoolean(APP_LAUNCH_KEY, true);
    }

    public boolean isUserEmailAvailable() {
        SharedPreferences sharedPreferences = getSharedPreference();
        // An unset key reads as the empty string, so a missing email and an empty stored email
        // both count as unavailable.
        String existingEmail = sharedPreferences.getString(USER_EMAIL_KEY, "");
        return !existingEmail.equals("");
    }

    public void saveCustomerDetails(CustomerDisplayModel model) {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CUSTOMER_ID_KEY, model.getId());
        List<String> identityList = model.getIdentityIdList();
        // Preferences hold only string sets, so duplicate identity ids collapse into one and list
        // order is lost; a null list throws here.
        Set<String> identitySet = new HashSet<>(identityList);
        editor.putStringSet(IDENTITY_ID_KEY, identitySet);
        editor.putString(USER_EMAIL_KEY, model.getEmail());
        editor.putString(FIRST_NAME_KEY, model.getFirstName());
        editor.putString(LAST_NAME_KEY, model.getLastName());
        editor.putString(PHONE_NUMBER_KEY, model.getMobile());
        editor.putString(POSTCODE_KEY, model.getPostcode());
        editor.putBoolean(SUBSCRIBED_KEY, model.isSubscribed());
        // The eight customer values are applied together in one batch rather than one by one.
        editor.apply();
    }

    public CustomerDisplayModel getCustomerDetails() {
        SharedPreferences sharedPreferences = getSharedPreference();
        CustomerDisplayModel displayModel = new CustomerDisplayModel();
        displayModel.setId(sharedPreferences.getString(CUSTOMER_ID_KEY, ""));
        List<String> identityList = new ArrayList<>();
        // The empty default is used only when nothing was saved; the set is copied into a new
        // list, whose order follows the set's iteration and not the saved order.
        Set<String> identitySet = sharedPreferences.getStringSet(IDENTITY_ID_KEY, new HashSet<String>());
        identityList.addAll(identitySet);
        displayModel.setIdentityIdList(identityList);
        displayModel.setFirstName(sharedPreferences.getString(FIRST_NAME_KEY, ""));
        displayModel.setLastName(sharedPreferences.getString(LAST_NAME_KEY, ""));
        displayModel.setEmail(sharedPreferences.getString(USER_EMAIL_KEY, ""));
        displayModel.setMobile(sharedPreferences.getString(PHONE_NUMBER_KEY, ""));
        displayModel.setPostcode(sharedPreferences.getString(POSTCODE_KEY, ""));
        displayModel.setSubscribed(sharedPreferences.getBoolean(SUBSCRIBED_KEY, false));
        return displayModel;
    }

    /**
     * Removes the same eight customer keys that saveCustomerDetails writes, but not
     * APP_LAUNCH_KEY, so a reset does not make the app look freshly launched.
     */
    public void resetCustomerDetails() {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(CUSTOMER_ID_KEY);
        editor.remove(IDENTITY_ID_KEY);
        editor.remove(FIRST_NAME_KEY);
        editor.remove(LAST_NAME_KEY);
        editor.remove(USER_EMAIL_KEY);
        editor.remove(PHONE_NUMBER_KEY);
        editor.remove(POSTCODE_KEY);
        editor.remove(SUBSCRIBED_KEY);
        editor.apply();
    }

    public String getUserEmail() {
        SharedPreferences preferences = getSharedPreference();
        return preferences.getString(USER_EMAIL_KEY, "");
    }
}
