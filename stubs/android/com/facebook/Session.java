// Stand-in for the Facebook SDK's login session: openForRead opens at once, with no Facebook call,
// and tells the callback. The token stands for this device's Facebook user, made once and kept.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final String PREFERENCES = "facebook_session_stand_in";
    private static final String KEY_TOKEN = "access_token";
    private static final long EXPIRY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static Session sActiveSession;

    private final Context mContext;
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private Date mExpirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {

        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            // Every permission is granted.
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    private Session(Context context) {
        mContext = context;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * The first open on a device makes a random token; later opens reuse it, so the app's server
     * sees the same Facebook user again. The expiry is 60 days from each open.
     */
    public void openForRead(OpenRequest openRequest) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mAccessToken = preferences.getString(KEY_TOKEN, null);
        if (mAccessToken == null) {
            mAccessToken = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, mAccessToken).apply();
        }
        mExpirationDate = new Date(System.currentTimeMillis() + EXPIRY_MILLIS);
        mState = SessionState.OPENED;
        if (openRequest.mCallback != null) {
            openRequest.mCallback.call(this, mState, null);
        }
    }

    /**
     * No login screen is ever started, so no result belongs to the session.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }
}
