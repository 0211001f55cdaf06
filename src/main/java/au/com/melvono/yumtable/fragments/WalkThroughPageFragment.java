/*
 * Shows one page of the walkthrough: a heading, a description and an app screenshot, all chosen by
 * a page type passed in the fragment's arguments. newInstance stores the type. onCreateView
 * inflates the layout, injects the views and fills them for that type. It then slides the
 * screenshot up from below the screen.
 */
package au.com.melvono.yumtable.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.melvono.yumtable.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class WalkThroughPageFragment extends Fragment {


    /**
     * Matches the page types handled in onCreateView, which are 0, 1 and 2.
     */
    public static final int PAGE_NUMBER_TYPE_COUNT = 3;
    @InjectView(R.id.textViewHeading)
    TextView mTextViewHeading;
    @InjectView(R.id.textViewEasyDescription)
    TextView mTextViewEasyDescription;
    @InjectView(R.id.imageViewAppPreview)
    ImageView mImageViewAppPreview;

    /**
     * Puts the type under the "type" key that onCreateView reads back. Arguments are kept when the
     * fragment is recreated, so the page keeps its type.
     */
    public static WalkThroughPageFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        WalkThroughPageFragment fragment = new WalkThroughPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_fragment_view, container, false);
        ButterKnife.inject(this, rootView);

        // The arguments are set only by newInstance, so the fragment must be created through it.
        int walkThroughType = getArguments().getInt("type");

        switch (walkThroughType) {
            case 0:
                mTextViewHeading.setText(getString(R.string.explore));
                mTextViewEasyDescription.setText(getString(R.string.explore_desc));
                mImageViewAppPreview.setImageResource(R.drawable.restaurant_list_walkthrough);
                break;
            case 1:
                mTextViewHeading.setText(getString(R.string.discover));
                mTextViewEasyDescription.setText(getString(R.string.discover_desc));
                mImageViewAppPreview.setImageResource(R.drawable.restaurant_detail_walkthrough);
                break;
            case 2:
                mTextViewHeading.setText(getString(R.string.easy_booking));
                mTextViewEasyDescription.setText(getString(R.string.easy_booking_desc));
                mImageViewAppPreview.setImageResource(R.drawable.new_booking_walkthrough);
                break;
            // Any other type keeps whatever text and image the layout itself declares.
            default:
                break;
        }

        // Runs on every view creation, so the slide-in plays again each time the page's view is
        // rebuilt.
        animateAppScreenShotFromBottom();
        return rootView;
    }

    private void animateAppScreenShotFromBottom() {
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = point.y;

        // Starts the image one full display height below its laid-out position and animates
        // translationY to 0 over 800 ms. On a display 1920 pixels tall, it moves from 1920 to 0.
        ValueAnimator animator = ObjectAnimator.ofFloat(mImageViewAppPreview, "translationY", height, 0f);
        animator.setDuration(800);
        animator.start();
    }
}
