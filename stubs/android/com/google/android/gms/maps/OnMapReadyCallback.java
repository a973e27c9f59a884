// Stand-in for Google Maps' OnMapReadyCallback (maps renderer stand-in).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
