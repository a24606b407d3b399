// Stand-in for Play services location's SettingsClient (the served client needs the Play services
// app): the settings check passes when the provider the requests need is on (GPS for high
// accuracy, else GPS or network) and otherwise fails with a ResolvableApiException whose
// resolution opens the location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsNeeded = false;
        for (LocationRequest r : request.requests)
            gpsNeeded |= r.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !gpsNeeded && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return Tasks.forResult(new LocationSettingsResponse());
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", settings)));
    }
}
