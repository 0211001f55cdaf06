/*
 * A wizard page shown after a booking. It displays booking text from the wizard's page state and
 * lets the user share the booking through any app that accepts plain text. Both the displayed text
 * and the shared message read values that earlier wizard pages store in page state.
 */
package au.com.melvono.yumtable.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.melvono.yumtable.R;
import au.com.melvono.yumtable.library.GoogleAnalyticsUtilities;
import au.com.melvono.yumtable.yumtablesdk.models.RestaurantDetailModel;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.torbezo.common.wizard.WizardPageFragment;

import java.util.Locale;

public class ShareBookingFragment extends WizardPageFragment {

    @InjectView(R.id.textViewBookingDetail)
    TextView mTextViewBookingDetail;

    public static ShareBookingFragment newInstance() {
        return new ShareBookingFragment();
    }

    public ShareBookingFragment() {
    }

    @Override
    public boolean shouldDisplayBackAction() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_booking_view, container, false);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GoogleAnalyticsUtilities.trackPageView(getActivity(), getString(R.string.booking_success_screen));
        // Shows the with-deal version of the booking text; the share message uses the without-deal
        // version.
        mTextViewBookingDetail.setText(getPageStateInformation().getString(getString(R.string.booking_text_with_deal)));
    }

    @OnClick(R.id.buttonShareBooking)
    public void shareBooking() {
        RestaurantDetailModel restaurantDetailModel = getPageStateInformation().getParcelable("076180c1-bde6-4734-918f-d7112690273a");
        String textBookingInFuture = getPageStateInformation().getString(getString(R.string.booking_text_without_deal));
        // Locale.ENGLISH keeps a dot as the decimal separator on any device locale. %f prints six
        // decimals, so latitude -33.8688 and longitude 151.2093 become -33.868800+151.209300 after
        // the map share URL.
        String urlText = String.format(Locale.ENGLISH, "%s %s %s %s %s%f+%f %s %s - %s", getString(R.string.i_booked), textBookingInFuture, getString(R.string.yumtable_online), "\n\n\n", getString(R.string.map_share_intent_url), restaurantDetailModel.getAddressModel().getLatitude(), restaurantDetailModel.getAddressModel().getLongitude(), "\n\n\n", getString(R.string.download_yumtable_app), getString(R.string.yumtable_play_store_url));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_intent_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlText);
        sendIntent.setType("text/plain");
        // Wrapping the intent in a chooser makes the user pick the target app each time.
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_using)));
    }

    @Override
    public void requestStateInformationUpdate() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
