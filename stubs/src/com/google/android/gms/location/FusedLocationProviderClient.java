// Stand-in for Play services location's FusedLocationProviderClient (the served client needs the
// Play services app): fixes from the GPS and network providers of android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime()))
                    last = fix;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(last);
    }

    /** Each fix goes to the callback on the looper until removeLocationUpdates(callback). */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // The platform's request has the same interval, fastest interval and priority (quality) values.
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setMinUpdateIntervalMillis(request.fastestInterval).setQuality(request.priority).build();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        try {
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, platformRequest, handler::post, listener);
                } catch (IllegalArgumentException e) {
                    // this device lacks the provider
                }
            }
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        callback.listener = listener;
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback.listener != null)
            manager.removeUpdates(callback.listener);
        callback.listener = null;
        return Tasks.forResult(null);
    }
}
