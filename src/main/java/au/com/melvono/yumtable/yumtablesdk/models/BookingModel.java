/*
 * Holds one booking read from a server JSON object and starts the network calls that list
 * bookings, cancel a booking or fetch its receipt. The constructor lets the base class fill the
 * annotated fields. It then turns the date string into a Calendar and the status string into the
 * private BookingStatus enum. Parcelling stores the model as one JSON string and rebuilds it
 * through the same constructor, so the derived fields are computed again on the receiving side.
 * The list and cancel calls each queue a request tagged with a fresh random id and return that id,
 * and the listener receives the same id. The receipt download runs on its own thread, saves into
 * the external cache and reports either a file Uri or a message.
 */
package au.com.melvono.yumtable.yumtablesdk.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.melvono.yumtable.yumtablesdk.R;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.request.BookingListRequest;
import au.com.melvono.yumtable.yumtablesdk.request.CancelBookingRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;
import torretix.com.jetjson.annotations.OptJsonField;

public class BookingModel extends BaseModel implements Parcelable
{
    /**
     * Id
     */
    @JsonField(field = "Id")
    private String mId;

    /**
     * OrderId
     */
    @JsonField(field = "OrderId")
    private String mOrderId;

    /**
     * SmallId
     */
    @JsonField(field = "SmallId")
    private String mSmallId;

    /**
     * BookingReference
     */
    @JsonField(field = "BookingReference")
    private String mBookingReference;

    /**
     * BookingDateTime
     */
    @JsonField(field = "BookingDateTime")
    private String mBookingDateTimeString;
    /**
     * Has no annotation and is set only by the constructor, from mBookingDateTimeString; the date
     * and time getters and both formatters read it.
     */
    private Calendar mBookingDateTime;

    /**
     * CustomerId
     */
    @JsonField(field = "CustomerId")
    private String mCustomerId;

    /**
     * Quantity
     */
    @JsonField(field = "Quantity")
    private int mQuantity;

    /**
     * BookingTimeType
     */
    @OptJsonField(field = "BookingTimeType")
    private String mBookingTimeType = "Dinner";

    /**
     * OrderStatus
     */
    @JsonField(field = "OrderStatus")
    private String mOrderStatus;

    /**
     * BookingStatus
     */
    @JsonField(field = "BookingStatus")
    private String mBookingStatusString;
    /**
     * Set by the constructor from mBookingStatusString; callers only ever see its display text
     * through getBookingStatus, never the constant itself.
     */
    private BookingStatus mBookingStatus;

    /**
     * Discount
     */
    @JsonField(field = "Discount")
    private String mDiscount;

    /**
     * DiscountNotes
     */
    @JsonField(field = "DiscountNotes")
    private String mDiscountNotes;

    /**
     * TotalCost
     */
    @JsonField(field = "TotalCost")
    private double mTotalCost;

    /**
     * PaymentDetails
     */
    @OptJsonField(field = "PaymentDetails")
    private String mPaymentDetails = "";

    /**
     * ContactDetails
     */
    @JsonObject(path = "ContactDetails")
    private ContactInfoModel mContactInfoModel;

    /**
     * RestaurantDetailModel
     */
    @JsonObject(path = "BookingEntity")
    private RestaurantDetailModel mDetailModel;

    /**
     * OrderModels
     */
    @JsonArray(path = "OrderItems")
    private List<OrderModel> mOrderModels = new ArrayList<>();

    /**
     * IsCancellable
     */
    @JsonField(field = "IsCancellable")
    private boolean mIsCancelable;

    /**
     * CancelReasonDescription
     */
    @JsonField(field = "CancelReasonDescription")
    private String mCancelReasonDescription;

    /**
     * CancelReasonOtherText
     */
    @JsonField(field = "CancelReasonOtherText")
    private String mCancelReasonOther;

    /**
     * Reviewed
     */
    @JsonField(field = "Reviewed")
    private boolean mIsReviewed;

    /**
     * The string fields must be filled by objectify() before the two derived fields are computed
     * from them; converting first would read strings that are not yet set.
     */
    public BookingModel(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
        objectify();

        mBookingDateTime = convertServerDateStringToCalendar(mBookingDateTimeString);
        // Enum.valueOf matches the constant name exactly, case included, so a value such as
        // "reserved" or any name not declared in BookingStatus throws IllegalArgumentException,
        // and a null string throws NullPointerException; either one aborts construction.
        mBookingStatus = BookingStatus.valueOf(mBookingStatusString);
    }

    private BookingModel(Parcel parcel) throws JSONException
    {
        // Reads back the single string written by writeToParcel and runs the public constructor on
        // it, so parsing and both conversions happen again.
        this(new JSONObject(parcel.readString()));
    }

    public RestaurantDetailModel getDetailModel()
    {
        return mDetailModel;
    }

    public String getId()
    {
        return mId;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getSmallId()
    {
        return mSmallId;
    }

    public String getBookingReference()
    {
        return mBookingReference;
    }

    public String getBookingDateTimeString()
    {
        return mBookingDateTimeString;
    }

    public String getCustomerId()
    {
        return mCustomerId;
    }

    public Calendar getBookingDateTime()
    {
        return mBookingDateTime;
    }

    public String getUserReadableBookingDate(Context context)
    {
        // Uses a pattern from string resources with an English locale, so month and day names do
        // not follow the device language.
        return new SimpleDateFormat(context.getString(R.string.user_readable_date_format),
                Locale.ENGLISH).format(mBookingDateTime.getTime());
    }

    public String getUserReadableBookingTime(Context context)
    {
        // Same approach as the date formatter, but with the display time pattern that
        // OpenHourModel also uses.
        return new SimpleDateFormat(context.getString(R.string.display_time_format),
                Locale.ENGLISH).format(mBookingDateTime.getTime());
    }

    public int getQuantity()
    {
        return mQuantity;
    }

    public String getBookingTimeType()
    {
        return mBookingTimeType;
    }

    public String getOrderStatus()
    {
        return mOrderStatus;
    }

    /**
     * Returns display text, not the enum name: Reserved reads as "Confirmed", PendingCancellation
     * as "Cancelled", PendingDeclined as "Declined", and every other status as its own name, so a
     * caller cannot tell Reserved from Confirmed.
     */
    public String getBookingStatus()
    {
        return mBookingStatus.toString();
    }

    public String getDiscount()
    {
        return mDiscount;
    }

    public String getDiscountNotes()
    {
        return mDiscountNotes;
    }

    public double getTotalCost()
    {
        return mTotalCost;
    }

    public ContactInfoModel getContactInfoModel()
    {
        return mContactInfoModel;
    }

    public String getPaymentDetails()
    {
        return mPaymentDetails;
    }

    public List<OrderModel> getOrderModels()
    {
        return mOrderModels;
    }

    public boolean isCancelable()
    {
        return mIsCancelable;
    }

    public String getCancelReasonDescription()
    {
        return mCancelReasonDescription;
    }

    public String getCancelReasonOther()
    {
        return mCancelReasonOther;
    }

    public boolean isReviewed()
    {
        return mIsReviewed;
    }

    /**
     * Queues a paged booking list request and returns an id at once; later the listener gets that
     * id with the parsed list, or with the error built by BaseModel.getRequestError. numOfItems
     * and pageNum are passed to BookingListRequest unchanged.
     */
    public static String getBookingList(Context context, int numOfItems, int pageNum,
            final RequestResultListener<List<BookingModel>> listener)
    {
        final YumtableClient client = YumtableClient.getInstance(context);

        // A new random id for each call links both callbacks and the request tag to this one call,
        // so results from concurrent calls can be told apart.
        final String id = UUID.randomUUID().toString();

        BookingListRequest request = new BookingListRequest(client, numOfItems, pageNum,
                new Response.Listener<List<BookingModel>>() {
                    @Override
                    public void onResponse(List<BookingModel> response)
                    {
                        listener.onSuccess(id, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onFailed(BaseModel.getRequestError(id, client, error));
            }
        });

        // The tag equals the returned id and is set before the request is queued.
        request.setTag(id);
        client.getRequestQueue().add(request);

        return id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The whole model travels as one JSON string from getJSON(); the flags argument is
        // ignored.
        parcel.writeString(getJSON());
    }

    public static final Creator<BookingModel> CREATOR = new Creator<BookingModel>() {
        @Override
        public BookingModel createFromParcel(Parcel source)
        {
            // Only JSONException is caught; in that case the creator returns null, so code reading
            // this parcel must allow for a null booking.
            try {
                return new BookingModel(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public BookingModel[] newArray(int size)
        {
            return new BookingModel[size];
        }
    };

    /**
     * Queues a cancel request for the booking named by bookingReference and smallId and returns
     * the call's id. The listener receives that id with the Integer the request delivers, or with
     * the built error, the same way as in getBookingList.
     */
    public static String cancelBooking(final Context context, String bookingReference, String
            smallId, final RequestResultListener<Integer> listener)
    {
        final String id = UUID.randomUUID().toString();

        final YumtableClient yumtableClient = YumtableClient.getInstance(context);

        CancelBookingRequest request = new CancelBookingRequest(yumtableClient,
                bookingReference, smallId,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response)
                    {
                        listener.onSuccess(id, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onFailed(getRequestError(id, yumtableClient, error));
            }
        });

        request.setTag(id);
        yumtableClient.getRequestQueue().add(request);

        return id;
    }

    /**
     * Returns immediately. The download and both listener callbacks run on a new background
     * thread, not on the caller's thread, so any UI work in the listener has to be posted back to
     * the main thread. With a null listener nothing is downloaded.
     */
    public static void downloadReceiptPDF(String orderId, final Context context,
            final ReceiptDownloadListener listener)
    {
        final YumtableClient yumtableClient = YumtableClient.getInstance(context);

        // The URL is a plain concatenation of server URI, order path resource, orderId and receipt
        // resource; no separators are added between the parts.
        final String url = String.format(Locale.ENGLISH, "%s%s%s%s", yumtableClient.getServerUri(),
                context.getString(R.string.order_url), orderId, context.getString(R.string.receipt));

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                if (listener != null) {
                    File pdfFile = downloadFile(url, context, listener);

                    // Failure has already been reported by downloadFile
                    if (pdfFile != null) {
                        Uri uri = Uri.fromFile(pdfFile);

                        listener.onReceiptDownloadSuccess(uri);
                    }
                }
            }
        });

        downloadThread.start();

    }

    /**
     * Returns the saved file, or null once failure has been reported through the listener; both a
     * non-200 answer and any exception end in null.
     */
    private static File downloadFile(String fileUrl, Context context,
            ReceiptDownloadListener listener)
    {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // getResponseCode sends the request, so the status is known before any file is
            // created; only HTTP 200 counts as success, and codes such as 201 or 204 take the
            // failure branch.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                urlConnection.connect();

                // Receipts go into a Yumtable folder under the app's external cache directory.
                File cacheDir = new File(context.getExternalCacheDir(), "/Yumtable");

                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                // A random UUID name gives every download its own file, so downloading the same
                // order twice never overwrites the earlier file.
                String filename = UUID.randomUUID().toString() + ".pdf";

                File file = new File(context.getExternalCacheDir(), "/Yumtable/" + filename);

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOutput = new FileOutputStream(file);

                InputStream inputStream = urlConnection.getInputStream();

                // 1 MiB buffer; a read may return fewer bytes than that, and only the number
                // actually read is written.
                byte[] buffer = new byte[1024 * 1024];

                int bufferLength;

                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }

                fileOutput.close();

                return file;
            }
            else {
                listener.onReceiptDownloadFailed("Menu download failed. Please try again later.");
            }

        } catch (Exception e) {
            // Malformed URLs, network errors and file errors all land here, and the listener gets
            // one generic message for all of them.
            e.printStackTrace();

            if (listener != null) {
                listener.onReceiptDownloadFailed("Receipt download failed. Please try again later.");
            }
        }

        return null;
    }

    /**
     * Receives the outcome of downloadReceiptPDF on its background thread: a file Uri for the
     * saved PDF, or a human-readable message.
     */
    public interface ReceiptDownloadListener
    {
        void onReceiptDownloadSuccess(Uri pdf);

        void onReceiptDownloadFailed(String message);
    }

    /**
     * The constant names must match the server's status strings exactly, because the constructor
     * maps them with valueOf; toString supplies the label shown to users.
     */
    private enum BookingStatus
    {
        Reserved,
        PendingCancellation,
        PendingDeclined,
        Confirmed,
        Cancelled,
        Declined,
        Placed
        ;

        @Override
        public String toString()
        {
            String status;

            switch (this) {
                case Reserved:
                    status = "Confirmed";
                    break;
                case PendingCancellation:
                    status = "Cancelled";
                    break;
                case PendingDeclined:
                    status = "Declined";
                    break;
                default:
                    // Enum's own toString returns the constant name, so for example Cancelled
                    // gives "Cancelled".
                    status = super.toString();
            }

            return status;
        }
    }

}
