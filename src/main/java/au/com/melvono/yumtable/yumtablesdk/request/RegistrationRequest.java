/*
 * Sends the caller's registration fields to the identity service as a POST and, when the reply
 * parses, saves the returned token on the client. The ContentValues are flattened into a one-level
 * JSON object whose values are all strings.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.ContentValues;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.RegistrationModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest extends ParserRequest<RegistrationModel> {

    public RegistrationRequest(YumtableClient client, ContentValues body, Response.Listener<RegistrationModel> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, client, client.getIdentityUri(), getPathString(client), buildRequestBody(body), listener, errorListener);
        // Each attempt waits up to 10000 ms; zero retries means a timed-out POST is never sent
        // again, so the backoff multiplier of 1 has no effect.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    private static String getPathString(YumtableClient client) {
        return client.getContext().getString(R.string.identity_register_uri);
    }

    /**
     * Every value goes through getAsString, so an integer 5 is sent as "5". A key whose value is
     * null is left out, because JSONObject.put with a null value removes the name.
     */
    private static JSONObject buildRequestBody(ContentValues body) {
        JSONObject requestBody = new JSONObject();

        try {
            Set<String> keySet = body.keySet();
            for (String key : keySet) {
                requestBody.put(key , body.getAsString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * If the RegistrationModel constructor throws JSONException, no token is saved.
     */
    @Override
    protected RegistrationModel parseResponse(JSONObject response) throws JSONException {
        RegistrationModel model = new RegistrationModel(response);
        getYumtableClient().saveAccessToken(model.getToken());
        return model;
    }
}
