// Stand-in for Google Maps' SupportMapFragment (play-services-maps; its map needs the Google Play services app,
// which is not here): an androidx fragment whose view is a MapView; getMapAsync waits for that view if need be.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final String ARG_OPTIONS = "com.google.android.gms.maps.SupportMapFragment.options";

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapView mapView;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        Bundle arguments = new Bundle();
        arguments.putBundle(ARG_OPTIONS, options.toBundle());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Unlike the library's fragment, which forwards its lifecycle calls such as onCreate, onResume
     * and onPause to its MapView, this stub only builds the view here and forwards no lifecycle
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mapView = new MapView(inflater.getContext(),
                GoogleMapOptions.fromBundle(arguments == null ? null : arguments.getBundle(ARG_OPTIONS)));
        for (OnMapReadyCallback callback : pending) {
            mapView.getMapAsync(callback);
        }
        pending.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pending.add(callback);
        }
    }
}
