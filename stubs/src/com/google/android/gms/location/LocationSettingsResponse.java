// Stand-in for Play services location's LocationSettingsResponse (the served client needs the Play
// services app): a passed settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
