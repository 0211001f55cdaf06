/*
 * Persists the session access token in a private SharedPreferences file and supplies a default map
 * location from integer resources. An empty string stands for no token: reading returns it when
 * nothing is stored, logout writes it, and the user counts as logged in only for a non-empty
 * value. Writes use apply, so the disk write is asynchronous but later reads in the same process
 * already see the new value.
 */
package au.com.melvono.yumtable.yumtablesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class YumtableLibPreferenceStore {

    private static final String FILE_NAME = "YUMTABLE_LIB_SESSION_STORE";
    private static final String ACCESS_TOKEN_KEY = "0c4bb0eb-9c15-4aa8-b79b-b432f54c63d9";

    private Context mContext;

    public YumtableLibPreferenceStore(Context context) {
        mContext = context;
    }

    private SharedPreferences getSharedPreference() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveAccessToken(String accessToken) {
        getSharedPreference().edit().putString(ACCESS_TOKEN_KEY, accessToken).apply();
    }

    public String getAccessToken() {
        return getSharedPreference().getString(ACCESS_TOKEN_KEY, "");
    }

    public boolean isUserLoggedIn() {
        return !getSharedPreference().getString(ACCESS_TOKEN_KEY, "").equals("");
    }

    public void resetUserToken() {
        getSharedPreference().edit().putString(ACCESS_TOKEN_KEY, "").apply();
    }

    public Location getDefaultLocation() {
        Location defaultLocation = new Location("");
        // Resources hold each coordinate as an integer scaled by 10000, e.g. 123456 becomes
        // 12.3456 degrees; float division keeps about seven significant digits.
        defaultLocation.setLatitude(mContext.getResources().getInteger(R.integer.default_location_lat) / 10000F);
        defaultLocation.setLongitude(mContext.getResources().getInteger(R.integer.default_location_long) / 10000F);
        return defaultLocation;
    }
}
