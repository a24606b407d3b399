// Stand-in for Play services location's LocationCallback (the served client needs the Play
// services app): receives the fixes of requestLocationUpdates.
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {
    /** The platform listener that feeds this callback while its updates run. */
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
