/*
 * Shows one booking, passed in the arguments bundle under "model", and lets the user share it,
 * open its PDF receipt or cancel it. onCreateView inflates and binds the views, and
 * onActivityCreated fills them from the model. A cancel click opens a confirmation dialog whose
 * positive button starts the request; toggleViews disables both buttons and shows the refresh
 * spinner until mResultListener re-enables them. On a confirmed success the hosting activity
 * finishes with RESULT_OK. A receipt click shows a progress overlay until mReceiptListener either
 * opens a PDF viewer or reports an error. mCancelRequestId links the confirm callback to
 * onDestroyView, which cancels the request.
 */
package au.com.melvono.yumtable.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.YumtableClient;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestError;
import au.com.melvono.yumtable.yumtablesdk.internal.RequestResultListener;
import au.com.melvono.yumtable.yumtablesdk.models.AddressModel;
import au.com.melvono.yumtable.yumtablesdk.models.BookingModel;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Locale;

/**
 * Must be built through newInstance: every handler below reads the booking from getArguments() and
 * assumes the bundle is present.
 */
public class BookingDetailFragment extends Fragment {

    @InjectView(R.id.textViewRestaurantName)
    TextView mTextViewRestaurantName;

    @InjectView(R.id.textViewSuburbTypeAndPriceCategory)
    TextView mTextViewSuburbTypeAndPriceCategory;

    @InjectView(R.id.networkImageViewHeroImage)
    NetworkImageView mNetworkImageViewHeroImage;

    @InjectView(R.id.textViewDealText)
    TextView mTextViewDealText;

    @InjectView(R.id.textViewBookingDetail)
    TextView mTextViewBookingDetail;

    @InjectView(R.id.textViewBookingId)
    TextView mTextViewBookingId;

    @InjectView(R.id.textViewBookingStatus)
    TextView mTextViewBookingStatus;

    @InjectView(R.id.linearLayoutProgress)
    LinearLayout mLinearLayoutProgress;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.textViewDownloadReceipt)
    TextView mButtonDownloadReceipt;

    @InjectView(R.id.textViewCancelBooking)
    TextView mButtonCancelBooking;

    /**
     * Hidden together with the cancel button in onActivityCreated.
     */
    @InjectView(R.id.verticalButtonDivider)
    View mVerticalButtonDivider;

    /**
     * Request Id of the cancellation request.
     */
    private String mCancelRequestId;

    /**
     * A ButtonCallback that opens a store search for a PDF reader when none is installed.
     */
    private MaterialDialog.ButtonCallback mPDFCallback = new MaterialDialog.ButtonCallback() {
        // The market: scheme is tried first. If no installed app handles it, the same search is
        // opened as a web URL.
        @Override
        public void onPositive(MaterialDialog dialog) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pdf reader")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/search?q=pdf reader")));
            }
        }
    };

    /**
     * Listener that will provide user with PDF document of booking information.
     */
    private BookingModel.ReceiptDownloadListener mReceiptListener = new BookingModel
            .ReceiptDownloadListener() {
        @Override
        public void onReceiptDownloadSuccess(final Uri filePath) {
            // The download can finish after the fragment has been detached. In that case
            // getActivity() is null and the result is dropped.
            if (getActivity() != null && isAdded()) {
                // The overlay is hidden through runOnUiThread because the listener does not assume
                // it is called on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutProgress.setVisibility(View.GONE);
                    }
                });
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(filePath, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningDialog(getString(R.string.pdf_reader_warning_msg),
                                    mPDFCallback);
                        }
                    });
                }
            }
        }

        @Override
        public void onReceiptDownloadFailed(final String error) {
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutProgress.setVisibility(View.GONE);
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        // The listener's error text is shown as given, with a single OK button.
                        builder.content(error)
                                .negativeText(getString(R.string.ok))
                                .show();
                    }
                });
            }
        }
    };

    /**
     * Callback listener for cancel dialog.
     */
    private MaterialDialog.ButtonCallback mCancelBookingCallback = new MaterialDialog
            .ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            BookingModel model = getArguments().getParcelable("model");
            // A cancellation still in flight from an earlier confirm is cancelled first, so only
            // the newest request reports back.
            if (mCancelRequestId != null) {
                YumtableClient.getInstance(getActivity()).cancelRequests(mCancelRequestId);
            }
            // Buttons stay disabled and the spinner runs until either branch of mResultListener
            // calls toggleViews(true).
            toggleViews(false);
            // The request id is kept so onDestroyView, or a later confirm, can cancel this request.
            mCancelRequestId = BookingModel.cancelBooking(getActivity(),
                    model.getBookingReference(),
                    model.getSmallId(), mResultListener);

        }
    };

    /**
     * RequestListener that will listen for result from cancelBooking() call.
     */
    private RequestResultListener<Integer> mResultListener = new
            RequestResultListener<Integer>() {
                @Override
                public void onSuccess(String requestId, Integer result) {
                    // The views are re-enabled on both success and failure.
                    toggleViews(true);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                            .content(getString(R.string.booking_cancelled))
                            .negativeText(getString(R.string.ok));
                    // The activity finishes only when the user dismisses the success dialog with
                    // OK. An activity that started this one for a result then receives RESULT_OK.
                    builder.callback(new MaterialDialog.ButtonCallback(){
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
                    builder.show();
                }

                @Override
                public void onFailed(RequestError error) {
                    // The RequestError is not shown. The user gets a fixed message, and the
                    // buttons are enabled again so the cancel can be retried.
                    toggleViews(true);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                            .content(getString(R.string.booking_cancellation_failed))
                            .negativeText(getString(R.string.ok));
                    builder.show();
                }
            };

    public static BookingDetailFragment newInstance(BookingModel model) {
        Bundle bundle = new Bundle();
        // "model" is the key that every other method reads the booking back from.
        bundle.putParcelable("model", model);
        BookingDetailFragment fragment = new BookingDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.booking_detail_view,
                container, false);
        // Must come before the first use of any bound field, such as mSwipeRefreshLayout just
        // below.
        ButterKnife.inject(this, view);
        GoogleAnalyticsUtilities.trackPageView(getActivity(),
                getString(R.string.booking_detail_screen));
        mSwipeRefreshLayout.setColorSchemeColors(getResources()
                .getColor(R.color.orange_text_color));
        // The pull gesture is turned off. The layout only shows its spinner when toggleViews calls
        // setRefreshing.
        mSwipeRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the share item does not
        // appear.
        setHasOptionsMenu(true);
        BookingModel bookingModel = getArguments().getParcelable("model");
        RestaurantDetailModel detailModel = bookingModel.getDetailModel();

        // The placeholder is set before the URL so it shows while the image loads or if the load
        // fails.
        mNetworkImageViewHeroImage.setDefaultImageResId(R.drawable.placeholder_cutlery_big);
        mNetworkImageViewHeroImage.setImageUrl(detailModel.getFullImageUrl(), YumtableClient
                .getInstance(getActivity())
                .getImageLoader());
        mTextViewRestaurantName.setText(detailModel.getName());
        AddressModel addressModel = detailModel.getAddressModel();

        // Joins suburb, postcode, first tag and cost symbol, for example "Richmond 3121 | Italian
        // | $$". Only the first tag is used, and at least one tag must exist.
        String suburbTypePriceCategory = String.format(Locale.ENGLISH, "%s %s | %s | %s",
                addressModel.getSuburbModel().getSuburbName(),
                addressModel.getSuburbModel().getPostcode(),
                detailModel.getTags().get(0),
                detailModel.getAverageMealCostSymbol());
        mTextViewSuburbTypeAndPriceCategory.setText(suburbTypePriceCategory);
        mTextViewDealText.setText(bookingModel.getDiscount());
        // Date, party size and time are separated by two spaces on each side of each bar. The
        // quantity is followed directly by the people string, with no space added here.
        String bookingText = String.format(Locale.ENGLISH, "%s  |  %s%s  |  %s",
                bookingModel.getUserReadableBookingDate(getActivity()),
                bookingModel.getQuantity(),
                getString(R.string.people),
                bookingModel.getUserReadableBookingTime(getActivity()));

        mTextViewBookingDetail.setText(bookingText);
        String bookingId = String.format(Locale.ENGLISH, "%s %s",
                getString(R.string.booking_id),
                bookingModel.getBookingReference());
        mTextViewBookingId.setText(bookingId);
        String bookingStatus = bookingModel.getBookingStatus();
        // The cancel option is hidden when the booking time has passed or when the status, with
        // spaces removed, is "PendingCancellation" or "Cancelled". For example, "Pending
        // Cancellation" matches, while "cancelled" does not, because the comparison is
        // case-sensitive.
        if (bookingModel.getBookingDateTime().getTimeInMillis() < System.currentTimeMillis()
                || bookingStatus.replace(" ", "").equals("PendingCancellation")
                || bookingStatus.replace(" ", "").equals("Cancelled")) {
            mButtonCancelBooking.setVisibility(View.GONE);
            // The divider goes with the cancel button, leaving the receipt button alone.
            mVerticalButtonDivider.setVisibility(View.GONE);
        }

        mTextViewBookingStatus.setText(bookingModel.getBookingStatus());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_item_share) {
            BookingModel bookingModel = getArguments().getParcelable("model");
            RestaurantDetailModel detailModel = bookingModel.getDetailModel();
            // The share text is the fixed message, then a blank line, then the restaurant URL.
            String shareText = String.format(Locale.ENGLISH, "%s\n\n%s",
                    getString(R.string.booking_share_text),
                    detailModel.getRestaurantUrl());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_intent_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            // The chooser makes the user pick a sharing app each time rather than using a default.
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getText(R.string.share_using)));
        }
        // Every item is reported as handled here, not only the share item.
        return true;
    }

    /**
     * Helper method to toggle the button views and refresh indicator when response callback is returned.
     *
     * @param toggle true to enable components, false to disable
     */
    private void toggleViews(boolean toggle) {
        mButtonCancelBooking.setEnabled(toggle);
        mButtonDownloadReceipt.setEnabled(toggle);
        // Inverse of toggle: disabling the buttons turns the spinner on, and enabling them turns
        // it off.
        mSwipeRefreshLayout.setRefreshing(!toggle);
    }

    /**
     * Downloads a PDF document to view confirmation of booking.
     */
    @OnClick(R.id.textViewDownloadReceipt)
    public void downloadReceipt() {
        // The overlay is hidden only by mReceiptListener, and only if the fragment is still added
        // when the result arrives.
        mLinearLayoutProgress.setVisibility(View.VISIBLE);
        BookingModel model = getArguments().getParcelable("model");
        // The receipt is fetched by order id, whereas cancellation uses the booking reference and
        // small id.
        BookingModel.downloadReceiptPDF(model.getOrderId(), getActivity(), mReceiptListener);
    }

    /**
     * Cancels a booking.
     */
    @OnClick(R.id.textViewCancelBooking)
    public void cancelBooking() {
        // This only asks for confirmation. The request itself starts in
        // mCancelBookingCallback.onPositive, and pressing Cancel does nothing.
        showWarningDialog(getString(R.string.alert_cancel_booking), mCancelBookingCallback);
    }

    /**
     * Helper method that will create a MaterialDialog and show.
     *
     * @param content  the message will displayed to the user
     * @param callback button callback of the positive and negative button.
     */
    private void showWarningDialog(String content, MaterialDialog.ButtonCallback callback) {
        // OK maps to the callback's onPositive and Cancel to onNegative. Both callers act only on
        // onPositive.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(content).
                positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .callback(callback)
                .show();
    }

    @Override
    public void onDestroyView() {
        // Only the cancellation request is cancelled here, once its views go; a receipt download
        // keeps running, and its listener checks isAdded itself.
        if (mCancelRequestId != null) {
            // The cancellation request is cancelled before super and ButterKnife.reset null the
            // views that mResultListener updates.
            YumtableClient.getInstance(getActivity()).cancelRequests(mCancelRequestId);
        }
        super.onDestroyView();
        // Drops the references to the destroyed view hierarchy. The fields are bound again on the
        // next onCreateView.
        ButterKnife.reset(this);
    }
}
