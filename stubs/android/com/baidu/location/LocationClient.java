// Stand-in for the Baidu Location SDK's LocationClient: reports the device's last known fix
// (from Android's LocationManager) on the main thread at start and then every scanSpan ms until stop.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Location fix = lastFix();
            if (fix != null) {
                // This stub only labels the raw Android coordinates with option.coorType, whereas
                // the Baidu SDK converts the fix to the requested coordinate type.
                BDLocation location = new BDLocation(fix, option.coorType);
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            // Here any positive scanSpan repeats the report, whereas the Baidu SDK locates only
            // once for spans under 1000 ms.
            if (started && option.scanSpan > 0) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private Location lastFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = lm.getAllProviders();
            Location fix = providers.contains(LocationManager.GPS_PROVIDER)
                    ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            for (String provider : providers) {
                if (fix == null) {
                    fix = lm.getLastKnownLocation(provider);
                }
            }
            return fix;
        } catch (SecurityException e) {
            return null;
        }
    }
}
