// Stand-in for Google Maps' Marker (maps renderer stand-in): a marker kept by the plain map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's own list, which holds this marker. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    /** Takes the marker off its map. */
    public void remove() {
        mapMarkers.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Where the marker is now; lets a test see what the map shows. */
    public LatLng getPosition() {
        return position;
    }

    /** The title and icon shown; let a test see what the map holds. */
    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
