// Stand-in for the Tencent Map SDK's BitmapDescriptor: a marker icon (only the default one is used).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
}
