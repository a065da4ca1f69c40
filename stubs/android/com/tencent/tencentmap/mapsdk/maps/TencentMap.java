// Stand-in for the Tencent Map SDK's TencentMap: keeps the camera and the markers, circles and
// polylines; camera moves (API calls and drags on the fragment's view) are reported to the
// OnCameraChangeListener.
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    /**
     * The marker-click, marker-drag and info-window listeners are only stored: touch pans the
     * camera and never hit-tests markers, so none of them is ever called, unlike the SDK, which
     * calls them on taps and drags.
     */
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    View view;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        void onInfoWindowClickLocation(int left, int top, int right, int bottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinished(moved);
                }
            }
        });
    }

    // Centre of the bounds, at the largest zoom (3..20) showing them inside the view less padding;
    // the zoom is kept while the view has no size.
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        float zoom = camera.zoom;
        if (view != null && view.getWidth() > 2 * padding && view.getHeight() > 2 * padding) {
            double x = (ne.longitude - sw.longitude) / 360;
            double y = (mercator(ne.latitude) - mercator(sw.latitude)) / (2 * Math.PI);
            double z = Math.min(Math.log((view.getWidth() - 2 * padding) / (256 * x)),
                    Math.log((view.getHeight() - 2 * padding) / (256 * y))) / Math.log(2);
            zoom = (float) Math.max(3, Math.min(20, z));
        }
        return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
                zoom, camera.tilt, camera.bearing);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Circles and polylines are kept as their options and nothing is returned, whereas the SDK
     * returns Circle and Polyline objects for changing or removing them later.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clearAllOverlays() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    // A drag moves the centre against the finger, at 256 * 2^zoom pixels per 360 degrees.
    void touch(MotionEvent e) {
        // UiSettings is not checked, so a drag pans even with scroll gestures switched off.
        // Latitude moves by the same degrees per pixel as longitude rather than by Mercator scale;
        // at zoom 10 that is 360 / 262144 ≈ 0.00137° per pixel.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                double degPerPx = 360 / (256 * Math.pow(2, camera.zoom));
                camera = new CameraPosition(new LatLng(camera.target.latitude + (e.getY() - lastY) * degPerPx,
                        camera.target.longitude - (e.getX() - lastX) * degPerPx), camera.zoom, camera.tilt, camera.bearing);
                lastX = e.getX();
                lastY = e.getY();
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinished(camera);
                }
                dragging = false;
                break;
        }
    }
}
