package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.SuggestionRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.OptJsonField;

/**
 * One search suggestion, a suburb or a restaurant. The current-location row is a suggestion built
 * from its text alone.
 */
public class SuggestionModel extends BaseModel implements Parcelable {

    @OptJsonField(field = "Type")
    private String mType = "";

    @OptJsonField(field = "DisplayText")
    private String mDisplayText = "";

    @OptJsonField(field = "Suburb")
    private String mSuburb = "";

    /**
     * Postcode and SmallId are read by hand because the server may send them as numbers or
     * strings.
     */
    private int mPostcode;

    private String mSmallId;

    public SuggestionModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mPostcode = jsonObject.optInt("Postcode");
        mSmallId = jsonObject.optString("SmallId");
        objectify();
    }

    /**
     * The current-location placeholder: its suburb and display text are the given text, its
     * postcode is 0.
     */
    public SuggestionModel(String suburb) {
        super(new JSONObject());
        mSuburb = suburb;
        mDisplayText = suburb;
    }

    /**
     * The display text and suburb follow the JSON because they may have been set outside it (the
     * placeholder, setSuburb).
     */
    private SuggestionModel(Parcel parcel) throws JSONException {
        this(new JSONObject(parcel.readString()));
        mDisplayText = parcel.readString();
        mSuburb = parcel.readString();
    }

    public String getSuburb() {
        return mSuburb;
    }

    public void setSuburb(String suburb) {
        mSuburb = suburb;
    }

    public int getPostcode() {
        return mPostcode;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getType() {
        return mType;
    }

    public String getSmallId() {
        return mSmallId;
    }

    /**
     * AutoCompleteAdapter shows and inserts this text.
     */
    @Override
    public String toString() {
        return mDisplayText;
    }

    /**
     * Returns a random id that tags the request and is passed back to the listener.
     */
    public static String getSuggestionsList(final YumtableClient client, String keyword,
                                            final RequestResultListener<List<SuggestionModel>> listener) {
        final String id = UUID.randomUUID().toString();

        SuggestionRequest request = new SuggestionRequest(client, keyword,
                new Response.Listener<List<SuggestionModel>>() {
                    @Override
                    public void onResponse(List<SuggestionModel> response) {
                        listener.onSuccess(id, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(getRequestError(id, client, error));
            }
        });

        request.setTag(id);
        client.getRequestQueue().add(request);

        return id;
    }

    /**
     * Blocks the calling (filter) thread. The list starts with the current-location row, followed
     * by the suburb suggestions; on failure only that row is returned.
     */
    public static List<SuggestionModel> getSuburbSuggestionList(Context context, String constraint) {
        List<SuggestionModel> results = new ArrayList<>();
        results.add(new SuggestionModel(context.getString(R.string.suburb_current_location)));

        YumtableClient client = YumtableClient.getInstance(context);
        RequestFuture<List<SuggestionModel>> future = RequestFuture.newFuture();
        client.getRequestQueue().add(new SuggestionRequest(client, constraint, future, future));

        try {
            for (SuggestionModel suggestionModel : future.get(30, TimeUnit.SECONDS)) {
                if (suggestionModel.getType().equalsIgnoreCase(context.getString(R.string.suburb))) {
                    results.add(suggestionModel);
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getJSON());
        dest.writeString(mDisplayText);
        dest.writeString(mSuburb);
    }

    public static final Parcelable.Creator<SuggestionModel> CREATOR = new Parcelable.Creator<SuggestionModel>() {
        @Override
        public SuggestionModel createFromParcel(Parcel parcel) {
            SuggestionModel model = null;
            try {
                model = new SuggestionModel(parcel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        public SuggestionModel[] newArray(int size) {
            return new SuggestionModel[size];
        }
    };
}
