// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the address found for a point. The address
// is written from the coordinates; a point out of range is not found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private String address;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
        if (location != null && Math.abs(location.latitude) <= 90 && Math.abs(location.longitude) <= 180) {
            error = ERRORNO.NO_ERROR;
            address = String.format(Locale.ROOT, "%s%.6f %s%.6f附近",
                    location.latitude >= 0 ? "北纬" : "南纬", Math.abs(location.latitude),
                    location.longitude >= 0 ? "东经" : "西经", Math.abs(location.longitude));
        } else {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
