/*
 * Holds one restaurant's details, built from a JSON object. The constructor parses contact
 * details, images, menu links and opening hours by hand, then fills the annotated fields. Per-date
 * availability arrives later: the static request helpers queue Volley requests whose callbacks
 * store the results on a given instance. The deal, time-slot and party-size queries then read that
 * stored availability. Parcelling writes the JSON plus the availability map and rebuilds through
 * the JSON constructor, while menu PDFs download on a background thread into the external cache.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.AvailabilityDatesRequest;
import au.com.melvono.yumtable.yumtablesdk.request.AvailabilityTimesRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;

public class RestaurantDetailModel extends BaseModel implements Parcelable {

    @JsonField(field = "Id")
    private String mId;

    @JsonField(field = "Name")
    private String mName;

    @JsonObject(path = "Address")
    private AddressModel mAddressModel;

    @JsonField(field = "FullImageUrl")
    private String mFullImageUrl;

    @JsonArray(path = "Tags")
    private List<String> mTags = new ArrayList<>();

    @JsonField(field = "Description")
    private String mDescription;

    @JsonField(field = "NameUrlFriendly")
    private String mNameUrlFriendly;

    @JsonField(field = "AveMealCost")
    private double mAvgMealCost;

    @JsonField(field = "Featured")
    private double mFeatured;

    @JsonField(field = "BookingLimitReached")
    private boolean isBookingLimitReached;

    @JsonField(field = "RestaurantUrl")
    private String mRestaurantUrl;

    @JsonArray(path = "Features")
    private List<String> mFeatures = new ArrayList<>();

    @JsonArray(path = "PaymentMethods")
    private List<String> mPaymentMethods = new ArrayList<>();

    @JsonField(field = "IsActive")
    private boolean isActive;

    /**
     * Maps each external link's "Text" to its "Url". Two links with the same text leave only the
     * later URL.
     */
    private ContentValues mMenusContentValues;

    /**
     * ContentValues.getAsString returns null when no link has this label.
     */
    public String getMenuPDFUrl(String menuLabel) {
        return mMenusContentValues.getAsString(menuLabel);
    }

    /**
     * Exact, case-sensitive match against the payment method strings from the JSON.
     */
    public boolean supportPaymentMethod(String creditCardType) {
        return mPaymentMethods.contains(creditCardType);
    }

    private ArrayList<String> mImageUrls = new ArrayList<>();

    private String mAverageMealCostSymbol;

    private List<ContactInfoModel> mContactInfoModels;

    /**
     * Keyed by weekday name and pre-seeded Sunday to Saturday. A day with no "OpenHours" entry
     * keeps a null value.
     */
    private LinkedHashMap<String, OpenTimingsModel> mOpenTimingsList;

    /**
     * Union of the time types from every day, ordered and de-duplicated by
     * OpenHourModel.TimeTypeComparator.
     */
    private SortedSet<String> mUniqueTimeTypesSet;

    /**
     * Availability lists keyed by date epoch. Only addToAvailabilityModelsMap and the parcel
     * constructor fill it, so a date is absent until its request has answered.
     */
    private HashMap<Long, List<AvailabilityModel>> mAvailabilityModelsMap;

    private List<Long> mAvailableDates;

    /**
     * "ImageList", "ExternalLinks", "OpenHours" and "AveMealCost" must be present or a
     * JSONException is thrown. "ContactDetails" is optional, and without it mContactInfoModels
     * stays null.
     */
    public RestaurantDetailModel(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Reads "AveMealCost" straight from the JSON, because the annotated mAvgMealCost is not
        // filled until objectify() runs at the end.
        setAverageMealCostSymbol(jsonObject);

        mAvailabilityModelsMap = new HashMap<>();
        mAvailableDates = new ArrayList<>();

        if (jsonObject.has("ContactDetails")) {
            JSONArray jsonArray = jsonObject.getJSONArray("ContactDetails");
            mContactInfoModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ContactInfoModel contactInfoModel = new ContactInfoModel(jsonArray.getJSONObject(i));
                mContactInfoModels.add(contactInfoModel);
            }
        }

        mImageUrls = new ArrayList<>();
        JSONArray imageJSONArray = jsonObject.getJSONArray("ImageList");
        for (int i = 0; i < imageJSONArray.length(); i++) {
            mImageUrls.add(imageJSONArray.getJSONObject(i).getString("FullUrl"));
        }

        mMenusContentValues = new ContentValues();
        JSONArray menuJSONArray = jsonObject.getJSONArray("ExternalLinks");
        for (int i = 0; i < menuJSONArray.length(); i++) {
            JSONObject menuObject = menuJSONArray.getJSONObject(i);
            mMenusContentValues.put(menuObject.getString("Text"), menuObject.getString("Url"));
        }

        mUniqueTimeTypesSet = new TreeSet<>(new OpenHourModel.TimeTypeComparator());
        mOpenTimingsList = new LinkedHashMap<>();
        // Seeding fixes the iteration order. A later put for an existing key replaces the value
        // but keeps its place, so the days come out Sunday first whatever order the JSON uses.
        mOpenTimingsList.put("Sunday", null);
        mOpenTimingsList.put("Monday", null);
        mOpenTimingsList.put("Tuesday", null);
        mOpenTimingsList.put("Wednesday", null);
        mOpenTimingsList.put("Thursday", null);
        mOpenTimingsList.put("Friday", null);
        mOpenTimingsList.put("Saturday", null);

        JSONArray openHoursJsonArray = jsonObject.getJSONArray("OpenHours");
        for (int i = 0; i < openHoursJsonArray.length(); i++) {
            JSONObject openHourObject = openHoursJsonArray.getJSONObject(i);
            OpenTimingsModel openTimings = new OpenTimingsModel(openHourObject);
            // A second entry for the same day replaces the first. A day name that doesn't match a
            // seeded key is appended after Saturday.
            mOpenTimingsList.put(openTimings.getDayOfWeek(), openTimings);
            mUniqueTimeTypesSet.addAll(openTimings.getTimeTypeSet());
        }

        // Fill the annotated fields from the JSON
        objectify();
    }

    /**
     * Returns the live map, so changes by callers show in this model.
     */
    public HashMap<String, OpenTimingsModel> getOpenTimingsList() {
        return mOpenTimingsList;
    }

    public int getMaxNumberOfTimeType() {
        return mUniqueTimeTypesSet.size();
    }

    public SortedSet<String> getUniqueTimeTypesSet() {
        return mUniqueTimeTypesSet;
    }

    /**
     * The day must have an OpenTimingsModel, since days missing from "OpenHours" map to null. A
     * start S and end E give "S - E", and a missing type gives null.
     */
    public String getOpeningTimes(Context context, String day, String type) {
        String openingTimes;
        OpenHourModel openHourModel = getOpenTimingsList().get(day).getOpenHourForKey(type);
        if (openHourModel == null) {
            openingTimes = null;
        } else {
            String startTime = openHourModel.getFormattedStartTime(context);
            String endTime = openHourModel.getFormattedEndTime(context);
            openingTimes = String.format(Locale.getDefault(), "%s %s %s", startTime, "-", endTime);
        }
        return openingTimes;
    }

    public List<AvailabilityModel> getAvailabilityForDate(Long epoch) {
        return mAvailabilityModelsMap.get(epoch);
    }

    /**
     * Builds the list of party sizes the matching slot allows. When several slots match, the last
     * one wins; for min 2 and max 4 the result is [2, 3, 4]. With no data for the date or no
     * match, min and max stay 0, so the result is [0].
     */
    public List<Integer> getNumberOfPeople(Long dateOfBooking, String formattedStartTime, String discountText, String notes) {

        int minAvailabilitySeat = 0, maxAvailabilitySeat = 0;

        List<AvailabilityModel> availabilityModels = getAvailabilityForDate(dateOfBooking);
        if (availabilityModels != null) {
            for (AvailabilityModel availabilityModel : availabilityModels) {
                if (availabilityModel.getFormattedStartTime().equals(formattedStartTime) &&
                        (availabilityModel.getDiscountText().equals(discountText)) &&
                        (availabilityModel.getNotes().equals(notes))) {
                    minAvailabilitySeat = availabilityModel.getMinSeats();
                    maxAvailabilitySeat = availabilityModel.getMaxSeats();
                }
            }
        }

        List<Integer> numberOfPeople = new ArrayList<>();
        for (int i = minAvailabilitySeat; i <= maxAvailabilitySeat; i++) {
            numberOfPeople.add(i);
        }
        return numberOfPeople;
    }

    /**
     * Returns the first slot matching time, notes and discount. Availability for the date must
     * already be loaded, because the list is iterated without a null check.
     */
    public AvailabilityModel getAvailabilityForDeal(Long dateInGMT, String startTime, String discountText, String notes) {
        List<AvailabilityModel> availabilityModels = getAvailabilityForDate(dateInGMT);
        for (AvailabilityModel availabilityModel : availabilityModels) {
            if ((availabilityModel.getFormattedStartTime().equals(startTime)) &&
                    (availabilityModel.getNotes().equals(notes)) &&
                    (availabilityModel.getDiscountText().equals(discountText))) {
                return availabilityModel;
            }
        }
        return null;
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

    public List<ContactInfoModel> getContactInfoModels() {
        return mContactInfoModels;
    }

    /**
     * Uses only the first contact and returns null when the list is empty.
     */
    public String getPhoneNumber() {
        return getContactInfoModels().size() > 0 ? getContactInfoModels().get(0).getPhone() : null;
    }

    public void addToAvailabilityModelsMap(Long availabilityDateTime, List<AvailabilityModel> availabilityModels) {
        mAvailabilityModelsMap.put(availabilityDateTime, availabilityModels);
    }

    public void setAvailableDates(List<Long> availableDates) {
        mAvailableDates = availableDates;
    }

    public List<Long> getAvailableDates() {
        return mAvailableDates;
    }

    /**
     * Keeps a slot of the given booking time only when its discount or notes differ from the last
     * slot kept. Only runs of adjacent repeats collapse: deals A, A, B, A give A, B, A.
     */
    public List<AvailabilityModel> getUniqueDealsForTime(Long dateInGMT, RestaurantModel.BookingTime bookingTime) {
        List<AvailabilityModel> availabilityModels = getAvailabilityForDate(dateInGMT);
        List<AvailabilityModel> uniqueAvailabilityDeals = new ArrayList<>();

        if (availabilityModels != null && availabilityModels.size() > 0) {
            // The single-space sentinels let the first matching slot through, unless both its
            // discount and notes are exactly " ".
            String recentDiscountText = " ";
            String recentNotes = " ";

            for (AvailabilityModel availabilityModel : availabilityModels) {
                if ((availabilityModel.getBookingTimeType() == bookingTime) && (!recentDiscountText.equals(availabilityModel.getDiscountText())
                        || !recentNotes.equals(availabilityModel.getNotes()))) {
                    {
                        uniqueAvailabilityDeals.add(availabilityModel);
                        recentDiscountText = availabilityModel.getDiscountText();
                        recentNotes = availabilityModel.getNotes();
                    }
                }
            }
        }

        return uniqueAvailabilityDeals;
    }

    /**
     * Looks up the date by the deal's getDateOfBooking() millis, so that value must equal the key
     * used when the availability was stored. Duplicates are judged by AvailabilityModel.equals.
     */
    public List<AvailabilityModel> getTimeSlotsForDeal(AvailabilityModel availabilityModel) {
        List<AvailabilityModel> timeSlotsForDeal = new ArrayList<>();
        List<AvailabilityModel> availabilityModels = getAvailabilityForDate(availabilityModel.getDateOfBooking().getTimeInMillis());

        for (AvailabilityModel otherAvailabilityModel : availabilityModels) {
            if ((availabilityModel.getDiscountText().equals(otherAvailabilityModel.getDiscountText())) && (availabilityModel.getNotes().equals(otherAvailabilityModel.getNotes()))) {
                if (!timeSlotsForDeal.contains(otherAvailabilityModel)) {
                    timeSlotsForDeal.add(otherAvailabilityModel);
                }
            }
        }
        return timeSlotsForDeal;
    }

    /**
     * Returns distinct start-time strings in order of first appearance. Slots at 18:00, 18:00 and
     * 18:30 for the same deal give ["18:00", "18:30"]. The date must be loaded.
     */
    public List<String> getTimeSlotsForDateAndDeal(Long dateInGMT, String discountText, String notes) {
        List<String> timeSlotsForDeal = new ArrayList<>();
        List<AvailabilityModel> availabilityModels = getAvailabilityForDate(dateInGMT);
        for (AvailabilityModel availabilityModel : availabilityModels) {
            String startTime = availabilityModel.getFormattedStartTime();
            if (discountText.equals(availabilityModel.getDiscountText()) && notes.equals(availabilityModel.getNotes())) {
                if (!timeSlotsForDeal.contains(startTime)) {
                    timeSlotsForDeal.add(startTime);
                }
            }
        }
        return timeSlotsForDeal;
    }

    public boolean containsAvailabilityForDate(Long epoch) {
        return mAvailabilityModelsMap.containsKey(epoch);
    }

    public List<String> getTags() {
        return mTags;
    }

    public String getAverageMealCostSymbol() {
        return mAverageMealCostSymbol;
    }

    /**
     * Bands are 35 or more for "$$$$", 30 to under 35 for "$$$", 25 to under 30 for "$$" and under
     * 25 for "$". So 40 gives "$$$$", 32 gives "$$$", 27 gives "$$" and 10 gives "$".
     */
    private void setAverageMealCostSymbol(JSONObject jsonObject) throws JSONException {
        double avgMealCost = jsonObject.getDouble("AveMealCost");

        if (avgMealCost >= 35.00) {
            mAverageMealCostSymbol = "$$$$";
        } else if (avgMealCost >= 30.00 && avgMealCost < 35.00) {
            mAverageMealCostSymbol = "$$$";
        } else if (avgMealCost < 30.00 && avgMealCost >= 25.00) {
            mAverageMealCostSymbol = "$$";
        } else if (avgMealCost < 25.00) {
            mAverageMealCostSymbol = "$";
        }
    }

    public String getDescription() {
        return mDescription;
    }

    public ArrayList<String> getImageUrls() {
        return mImageUrls;
    }

    public String getNameUrlFriendly() {
        return mNameUrlFriendly;
    }

    public double getAvgMealCost() {
        return mAvgMealCost;
    }

    public double getFeatured() {
        return mFeatured;
    }

    public List<String> getFeatures() {
        return mFeatures;
    }

    public List<String> getPaymentMethods() {
        return mPaymentMethods;
    }

    public boolean isBookingLimitReached() {
        return isBookingLimitReached;
    }

    public String getRestaurantUrl() {
        return mRestaurantUrl;
    }

    public boolean isActive() {
        return isActive;
    }

    public ContentValues getMenusContentValues() {
        return mMenusContentValues;
    }

    /**
     * False both when the date has no deals of this type and when its availability hasn't been
     * loaded yet.
     */
    public boolean doesHaveDealsForTimeType(Long dateInGMT, RestaurantModel.BookingTime timeType) {
        return getUniqueDealsForTime(dateInGMT, timeType).size() > 0;
    }

    /**
     * Returns a fresh request id at once, and the result comes later through the listener. On
     * success the list is stored under dateInGMT before onSuccess runs, so the listener can
     * already query this model. This listener must be non-null, unlike in getAvailabilityDates.
     */
    public static String getAvailabilityTimesForDeal(Context context, final RestaurantDetailModel restaurantDetailModel,
                                                     RestaurantModel.BookingTime bookingTimeType, final Long dateInGMT, final RequestResultListener<List<AvailabilityModel>> listener) {
        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        final String requestId = UUID.randomUUID().toString();
        AvailabilityTimesRequest availableTimesRequest = new AvailabilityTimesRequest(restaurantDetailModel.getId(),
                bookingTimeType.name(), dateInGMT, yumtableClient, new Response.Listener<List<AvailabilityModel>>() {
            @Override
            public void onResponse(List<AvailabilityModel> availabilityModels) {
                restaurantDetailModel.addToAvailabilityModelsMap(dateInGMT, availabilityModels);
                listener.onSuccess(requestId, availabilityModels);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFailed(getRequestError(requestId, yumtableClient, volleyError));
            }
        });
        // The request id doubles as the Volley tag, so a caller can cancel this request by tag on
        // the same queue.
        availableTimesRequest.setTag(requestId);
        yumtableClient.getRequestQueue().add(availableTimesRequest);
        return requestId;
    }

    /**
     * On success the whole list of available dates replaces the previous one. A null listener is
     * allowed, and then only the model is updated.
     */
    public static String getAvailabilityDates(Context context, final RestaurantDetailModel restaurantDetailModel,
                                              RestaurantModel.BookingTime bookingTimeType, final RequestResultListener<List<Long>> listener) {
        final YumtableClient yumtableClient = YumtableClient.getInstance(context);
        final String requestId = UUID.randomUUID().toString();
        AvailabilityDatesRequest availableDatesRequest = new AvailabilityDatesRequest(yumtableClient,
                restaurantDetailModel.getId(), bookingTimeType.getValue(), new Response.Listener<List<Long>>() {
            @Override
            public void onResponse(List<Long> availableDates) {
                restaurantDetailModel.setAvailableDates(availableDates);
                if (listener != null) {
                    listener.onSuccess(requestId, availableDates);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onFailed(getRequestError(requestId, yumtableClient, volleyError));
                }
            }
        });
        availableDatesRequest.setTag(requestId);
        yumtableClient.getRequestQueue().add(availableDatesRequest);
        return requestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the JSON string, the entry count, then each date followed by its typed
     * list, and the parcel constructor reads them back in that order. mAvailableDates is not
     * written, so after unparcelling it is an empty list again.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getJSON());
        parcel.writeInt(mAvailabilityModelsMap.size());
        for (Long date : mAvailabilityModelsMap.keySet()) {
            parcel.writeLong(date);
            parcel.writeTypedList(mAvailabilityModelsMap.get(date));
        }
    }

    /**
     * Returns null instead of throwing when the parcelled JSON can't be parsed.
     */
    public static final Creator<RestaurantDetailModel> CREATOR = new Creator<RestaurantDetailModel>() {
        @Override
        public RestaurantDetailModel createFromParcel(Parcel parcel) {
            RestaurantDetailModel restaurantDetailModel = null;
            try {
                restaurantDetailModel = new RestaurantDetailModel(parcel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return restaurantDetailModel;
        }

        @Override
        public RestaurantDetailModel[] newArray(int i) {
            return new RestaurantDetailModel[i];
        }
    };

    /**
     * Reruns the JSON constructor, which rebuilds every parsed field, then replaces the empty
     * availability map with the parcelled entries.
     */
    private RestaurantDetailModel(Parcel parcel) throws JSONException {
        this(new JSONObject(parcel.readString()));
        mAvailabilityModelsMap = new HashMap<>();
        int listSize = parcel.readInt();
        for (int i = 0; i < listSize; i++) {
            Long date = parcel.readLong();
            List<AvailabilityModel> availabilityModels = new ArrayList<>();
            parcel.readTypedList(availabilityModels, AvailabilityModel.CREATOR);
            mAvailabilityModelsMap.put(date, availabilityModels);
        }
    }

    /**
     * Downloads on a new thread, so both listener callbacks run off the main thread. With a null
     * listener nothing is downloaded at all.
     */
    public static void downloadMenuPDF(final String menuUrl, final Context context, final MenuDownloadListener listener) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    File pdfFile = downloadFile(menuUrl, context, listener);
                    // Failure has already been reported by downloadFile
                    if (pdfFile != null) {
                        Uri pdfUri = Uri.fromFile(pdfFile);
                        listener.onMenuDownloadSuccess(pdfUri);
                    }
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Each call writes a new randomly named .pdf under the external cache's Yumtable folder. On a
     * non-200 response or an error, it reports failure and returns null.
     */
    private static File downloadFile(String downloadUrl, Context context, MenuDownloadListener menuDownloadListener) {
        File file = null;
        try {
            URL url = new URL(downloadUrl);
            // getResponseCode opens the connection itself, so the later connect() on the open
            // connection has no effect.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                urlConnection.connect();
                String fileName = UUID.randomUUID().toString() + ".pdf";
                // mkdir creates only the last folder, relying on the external cache directory
                // already existing.
                File cacheDir = new File(context.getExternalCacheDir(), "/Yumtable");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                // The same folder as cacheDir, with a random UUID name, so repeated downloads of
                // one menu leave separate files.
                file = new File(context.getExternalCacheDir(), "/Yumtable/" + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();

                // Copies in 1 MiB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 1024];
                int bufferLength;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                fileOutput.flush();
                fileOutput.close();
            } else {
                menuDownloadListener.onMenuDownloadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            menuDownloadListener.onMenuDownloadFailed();
            // A failure part-way through returns null even if a partial file was already written.
            file = null;
        }
        return file;
    }

    public interface MenuDownloadListener {

        void onMenuDownloadSuccess(Uri pdfPath);

        void onMenuDownloadFailed();
    }
}
