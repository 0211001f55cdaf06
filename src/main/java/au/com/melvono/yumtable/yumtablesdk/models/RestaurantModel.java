/*
 * Parses one restaurant from JSON: the base constructor receives the object, SmallId and BestDeal
 * are read by hand, objectify fills the annotated fields, and the meal cost band is worked out
 * last from the parsed average. Parcelling writes getJSON, and reading runs the JSON constructor
 * again, so a copy is rebuilt the same way. The static request methods each build a Volley
 * request, tag it with a random UUID, queue it on the client, and report success or failure to the
 * listener under that id. BookingTime maps the server's meal time numbers to names.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantDetailsRequest;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantListRequest;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;
import au.com.melvono.yumtable.yumtablesdk.request.SimilarRestaurantRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;
import torretix.com.jetjson.annotations.OptJsonArray;
import torretix.com.jetjson.annotations.OptJsonField;

/**
 * Restaurant summary, one element of the "Restaurants" array of the search and similar replies.
 * It is parcelled as its JSON and rebuilt through the public constructor.
 */
public class RestaurantModel extends BaseModel implements Parcelable {

    /**
     * SmallId, the decimal id the detail and similar requests take. Read by hand because the
     * server may send it as a number or a string.
     */
    private String mId;

    @JsonField(field = "Name")
    private String mName;

    @JsonObject(path = "Address")
    private AddressModel mAddressModel;

    @JsonField(field = "FullImageUrl")
    private String mFullImageUrl;

    @OptJsonArray(path = "Tags")
    private List<String> mCuisines = new ArrayList<>();

    /**
     * When this is left at 0 the band below is "$".
     */
    @OptJsonField(field = "AveMealCost")
    private double mAvgMealCost;

    /**
     * Worked out in the constructor from mAvgMealCost, not read from the JSON.
     */
    private String mAverageMealCost;

    @OptJsonField(field = "Rating")
    private double mRating;

    /**
     * BestDeal, null when the restaurant has no deal for the queried date and meal.
     */
    private AvailabilityModel mBestDiscountDeal;

    /**
     * A percentage; getBestDiscountValueString rounds it for display.
     */
    @OptJsonField(field = "BestDiscountValue")
    private double mBestDiscountValue;

    public RestaurantModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // optString gives a numeric SmallId as its decimal text, so the number and string forms
        // end up as the same kind of value.
        mId = jsonObject.optString("SmallId");

        // Built by hand, as AddressModel does with Suburb, since a JSON null is allowed here.
        if (!jsonObject.isNull("BestDeal")) {
            mBestDiscountDeal = new AvailabilityModel(jsonObject.getJSONObject("BestDeal"));
        }

        // objectify must run before the band, which reads mAvgMealCost; for example 32.50 is at
        // least 30 but under 35, giving "$$$", while 24.99 is under 25, giving "$".
        objectify();

        // Same bands as RestaurantDetailModel's symbol.
        mAverageMealCost = mAvgMealCost >= 35.00 ? "$$$$" : mAvgMealCost >= 30.00 ? "$$$"
                : mAvgMealCost >= 25.00 ? "$$" : "$";
    }

    /**
     * Reads the single string writeToParcel wrote; text that is not valid JSON throws
     * JSONException, which CREATOR catches.
     */
    private RestaurantModel(Parcel parcel) throws JSONException {
        this(new JSONObject(parcel.readString()));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public AddressModel getAddressModel() {
        return mAddressModel;
    }

    public String getFullImageUrl() {
        return mFullImageUrl;
    }

    public List<String> getCuisines() {
        return mCuisines;
    }

    public String getAverageMealCost() {
        return mAverageMealCost;
    }

    public double getRating() {
        return mRating;
    }

    public AvailabilityModel getBestDiscountDeal() {
        return mBestDiscountDeal;
    }

    public double getBestDiscountValue() {
        return mBestDiscountValue;
    }

    /**
     * The deal tag text, for example "30% off".
     */
    public String getBestDiscountValueString(Context context) {
        // Math.round returns a long to match %d, so 29.6 gives "30% off" and 12.4 gives "12% off".
        return String.format(Locale.ENGLISH, "%d%% off", Math.round(mBestDiscountValue));
    }

    /**
     * Returns a random id that tags the request and is passed back to the listener.
     */
    public static String getRestaurants(final YumtableClient client, RestaurantRequestQuery query,
                                        final RequestResultListener<List<RestaurantModel>> listener) {
        // The id is both the Volley tag and the value passed to onSuccess, or through
        // getRequestError to onFailed, so a caller can match a reply to its request and cancel it
        // by tag.
        final String id = UUID.randomUUID().toString();

        RestaurantListRequest request = new RestaurantListRequest(client, query,
                new Response.Listener<List<RestaurantModel>>() {
                    @Override
                    public void onResponse(List<RestaurantModel> response) {
                        // With Volley's default delivery this runs on the main thread.
                        listener.onSuccess(id, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(getRequestError(id, client, error));
            }
        });

        // Tagged before queueing so the request can be cancelled by this id as soon as it is in
        // the queue.
        request.setTag(id);
        client.getRequestQueue().add(request);

        // Returns at once; the reply comes later through the listener.
        return id;
    }

    /**
     * Same tagging, queueing and delivery as getRestaurants, for one restaurant's detail under the
     * query.
     */
    public static String getRestaurantDetailModel(final YumtableClient client, String restaurantId,
                                                  RestaurantRequestQuery query,
                                                  final RequestResultListener<RestaurantDetailModel> listener) {
        final String id = UUID.randomUUID().toString();

        RestaurantDetailsRequest request = new RestaurantDetailsRequest(client, restaurantId, query,
                new Response.Listener<RestaurantDetailModel>() {
                    @Override
                    public void onResponse(RestaurantDetailModel response) {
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
     * Same flow as getRestaurants, listing restaurants similar to restaurantId under the query.
     */
    public static String getSimilarRestaurants(final YumtableClient client, String restaurantId,
                                               RestaurantRequestQuery query,
                                               final RequestResultListener<List<RestaurantModel>> listener) {
        final String id = UUID.randomUUID().toString();

        SimilarRestaurantRequest request = new SimilarRestaurantRequest(client, restaurantId, query,
                new Response.Listener<List<RestaurantModel>>() {
                    @Override
                    public void onResponse(List<RestaurantModel> response) {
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

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the JSON is written; mId, mBestDiscountDeal and the cost band are rebuilt from it
        // by the JSON constructor, so they need no parcel fields of their own.
        parcel.writeString(getJSON());
    }

    public static final Creator<RestaurantModel> CREATOR = new Creator<RestaurantModel>() {
        @Override
        public RestaurantModel createFromParcel(Parcel parcel) {
            // If the JSON cannot be parsed, the error is only printed and null is returned for
            // this element.
            RestaurantModel restaurantModel = null;
            try {
                restaurantModel = new RestaurantModel(parcel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return restaurantModel;
        }

        @Override
        public RestaurantModel[] newArray(int size) {
            return new RestaurantModel[size];
        }
    };

    /**
     * getValue is the number the server uses (BookingTimeType); fromOrdinal is its inverse. The
     * names are the server's time type strings.
     */
    public enum BookingTime {
        /**
         * The declaration order differs from the server values, so ordinal() and values() do not
         * match getValue for Dinner and Lunch; convert with getValue and fromOrdinal.
         */
        Breakfast(0),
        Dinner(1),
        Lunch(2);

        private int mValue;

        BookingTime(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any value outside 0 to 2 falls back to Dinner, the query's default.
         */
        public static BookingTime fromOrdinal(int value) {
            // Dinner has no case of its own: 1 reaches it through default, as do -1 and 7, while 2
            // gives Lunch.
            switch (value) {
                case 0:
                    return Breakfast;

                case 2:
                    return Lunch;

                default:
                    return Dinner;
            }
        }
    }
}
