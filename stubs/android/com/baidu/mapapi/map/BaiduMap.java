// Stand-in for the Baidu Map SDK's BaiduMap: keeps the map type, location layer, overlays, info window
// and MapStatus; status changes (API moves and drags on the MapView) are reported to the listener.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private OnMapStatusChangeListener listener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
        }
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The new status applies at once, and start, change and finish are all reported together in
     * one posted task, whereas the SDK animates the move over time with several change callbacks.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target != null ? update.target : status.target, update.zoom);
        final MapStatus moved = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapStatusChangeStart(moved);
                    listener.onMapStatusChangeStart(moved, REASON_DEVELOPER_ANIMATION);
                    listener.onMapStatusChange(moved);
                    listener.onMapStatusChangeFinish(moved);
                }
            }
        });
    }

    // A drag moves the centre against the finger, at 256 * 2^zoom pixels per 360 degrees.
    void touch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    if (listener != null) {
                        listener.onMapStatusChangeStart(status);
                        listener.onMapStatusChangeStart(status, REASON_GESTURE);
                    }
                }
                // Latitude moves by the same degrees per pixel as longitude here, not by the
                // Mercator scale of the SDK's map; at zoom 12 that is 360 / 1048576 ≈ 0.000343°
                // per pixel, so a 100-pixel drag shifts the centre about 0.034°.
                double degPerPx = 360 / (256 * Math.pow(2, status.zoom));
                status = new MapStatus(new LatLng(status.target.latitude + (e.getY() - lastY) * degPerPx,
                        status.target.longitude - (e.getX() - lastX) * degPerPx), status.zoom);
                lastX = e.getX();
                lastY = e.getY();
                if (listener != null) {
                    listener.onMapStatusChange(status);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && listener != null) {
                    listener.onMapStatusChangeFinish(status);
                }
                dragging = false;
                break;
        }
    }
}
