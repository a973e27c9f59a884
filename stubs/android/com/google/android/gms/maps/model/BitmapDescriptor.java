// Stand-in for Google Maps' BitmapDescriptor (maps renderer stand-in): names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource shown; lets a test see which icon the map holds. */
    public int getResourceId() {
        return resourceId;
    }
}
