// Stand-in for Google Play services' map fragment: shows a plain map-coloured view and hands out
// a GoogleMap that records what the code gives it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        return view;
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
