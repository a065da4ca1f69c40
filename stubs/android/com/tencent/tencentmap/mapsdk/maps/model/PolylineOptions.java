// Stand-in for the Tencent Map SDK's PolylineOptions: a line's points, colours and widths.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private boolean lineCap;
    private int color;
    private float width;
    private int borderColor;
    private float borderWidth;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public PolylineOptions lineCap(boolean lineCap) {
        this.lineCap = lineCap;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public PolylineOptions borderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }
}
