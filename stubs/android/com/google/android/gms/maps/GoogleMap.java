// Stand-in for Google Play services' map: draws nothing, records the markers, camera, settings and
// info window; the public helpers marked "stand-in" let a test read them and tap an info window.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mInfoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Stand-in: the markers added since the last clear(), in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /**
     * Stand-in: Marker.showInfoWindow lands here; the window is built by the adapter, if any.
     */
    public void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        mInfoWindow = null;
        if (mInfoWindowAdapter != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null) {
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /**
     * Stand-in: the marker whose info window is shown, or null.
     */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * Stand-in: the view the adapter built for the shown info window, or null.
     */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    /**
     * Stand-in: a tap on the shown info window; nothing happens when none is shown.
     */
    public void clickInfoWindow() {
        if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }
}
