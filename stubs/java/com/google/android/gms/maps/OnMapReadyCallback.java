// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps; its map needs the Google Play services app,
// which is not here): told when a map view has its GoogleMap ready (after the view's first layout).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
