// Stand-in for the Baidu Location SDK's BDLocation: one fix, copied from an Android Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String coorType;
    private final int locType;

    BDLocation(Location fix, String coorType) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        direction = fix.getBearing();
        this.coorType = coorType;
        // 61 = GPS fix, 161 = network fix, as in the SDK's codes
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }
}
