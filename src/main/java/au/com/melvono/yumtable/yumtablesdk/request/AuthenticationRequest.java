package au.com.melvono.yumtable.yumtablesdk.request;

import android.net.Uri;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.AuthenticationModel;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yumtable password grant request that returns the authentication details.
 */
public class AuthenticationRequest extends ParserRequest<AuthenticationModel> {

    /**
     * Sends the sign-in as a POST to the identity URI, with the path taken from the identity_token
     * resource.
     */
    public AuthenticationRequest(YumtableClient yumtableClient,
                                 String email,
                                 String password,
                                 Response.Listener<AuthenticationModel> listener,
                                 Response.ErrorListener errorListener) {
        super(Request.Method.POST,
                yumtableClient,
                yumtableClient.getIdentityUri(),
                yumtableClient.getContext().getString(R.string.identity_token),
                buildRequestBody(yumtableClient, email, password),
                listener,
                errorListener);
    }

    private static String buildRequestBody(YumtableClient yumtableClient,
                                           String email,
                                           String password) {
        // Builds a form-style password grant body in which site_id is always "yumtable". Email and
        // password are percent-encoded, so characters such as + & = % reach the server as typed.
        // The two key names come from string resources.
        return String.format(Locale.ENGLISH,
                "site_id=yumtable&%s=%s&%s=%s&grant_type=password",
                yumtableClient.getContext().getString(R.string.username), Uri.encode(email),
                yumtableClient.getContext().getString(R.string.password), Uri.encode(password));
    }

    @Override
    protected AuthenticationModel parseResponse(JSONObject jsonObject) throws JSONException {
        // The whole response object goes to AuthenticationModel. Its JSONException propagates to
        // the caller.
        return new AuthenticationModel(jsonObject);
    }
}
