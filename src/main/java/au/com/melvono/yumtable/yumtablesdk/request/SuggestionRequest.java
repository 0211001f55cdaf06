/*
 * Fetches suggestions for a typed keyword with a GET request. Each entry of the reply's "data"
 * array becomes a suggestion model, kept in order and with no limit on count.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.net.Uri;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.ParserRequest;
import au.com.melvono.yumtable.yumtablesdk.models.SuggestionModel;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionRequest extends ParserRequest<List<SuggestionModel>> {

    public SuggestionRequest(YumtableClient client, String keyWord,
                             Response.Listener<List<SuggestionModel>> listener, Response.ErrorListener errorListener) {
        // Here only the built path is passed, with no separate server URI and a null body.
        super(Request.Method.GET, client, getPathString(client, keyWord), null, listener,
                errorListener);

    }

    private static String getPathString(YumtableClient client, String keyWord) {
        // The keyword is percent-encoded and appended straight after the path resource with no
        // separator, so "thai food" adds "thai%20food".
        String encodedKeyword = Uri.encode(keyWord, "UTF-8");
        return client.getContext().getString(R.string.restaurant_url_path)
                + encodedKeyword;
    }

    @Override
    protected List<SuggestionModel> parseResponse(JSONObject response) throws JSONException {
        List<SuggestionModel> results = new ArrayList<>();

        // A missing or non-array "data" key throws JSONException; an empty array yields an empty
        // list.
        JSONArray jsonObjectArray = response.getJSONArray("data");

        for (int i = 0; i < jsonObjectArray.length(); i++) {
            JSONObject jsonObject = jsonObjectArray.getJSONObject(i);

            SuggestionModel suggestion = new SuggestionModel(jsonObject);

            results.add(suggestion);
        }
        return results;
    }
}
