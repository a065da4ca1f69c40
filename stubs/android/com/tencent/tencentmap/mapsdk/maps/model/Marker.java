// Stand-in for the Tencent Map SDK's Marker: a marker kept by TencentMap.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
