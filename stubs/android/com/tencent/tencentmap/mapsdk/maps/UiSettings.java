// Stand-in for the Tencent Map SDK's UiSettings.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
