/*
 * Common base for the JSON-backed models: it keeps the source JSON through the JetJsonObject
 * parent, parses the server's timestamp format, and turns a failed Volley request into a
 * RequestError with the best message it can find.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.os.Parcel;
import android.support.annotation.Nullable;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;

import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.JetJsonObject;

public abstract class BaseModel extends JetJsonObject {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public BaseModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    protected BaseModel(Parcel parcel) throws JSONException {
        super(new JSONObject(parcel.readString()));
    }

    /**
     * The pattern has no zone, so the text is read in the device's default time zone; on a parse
     * failure the trace is printed and the Calendar keeps the current time.
     */
    protected Calendar convertServerDateStringToCalendar(String serverDateString) {
        SimpleDateFormat formatter = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        try {
            Date date = formatter.parse(serverDateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Picks the message in this order: Message from a JSON error body, else its error_description,
     * else the raw body when it is not JSON or lacks both keys (getString throws), else the
     * localised unknown-error text when there is no body. E.g. a body with error_description "bad
     * password" yields "bad password".
     */
    protected static RequestError getRequestError(String id, YumtableClient yumtableClient, @Nullable VolleyError error) {
        RequestError requestError = new RequestError(id);
        String message = yumtableClient.getContext().getString(R.string.unknown_error);

        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            message = new String(error.networkResponse.data);
        }

        //Parse it
        try {
            JSONObject jsonObject = new JSONObject(message);

            if (jsonObject.has("Message")) {
                message = jsonObject.getString("Message");
            } else {
                message = jsonObject.getString("error_description");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestError.setErrorMessage(message);
        return requestError;
    }
}
