// Stand-in for Google Maps' UiSettings (maps renderer stand-in): the plain map draws no controls,
// it only keeps the setting.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
