/*
 * Location callback that stores each reported fix on NewHome, so the last location in a batch
 * wins. Updates stop after a fix unless a call has been requested.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.elnerel.bmh.NewHome;

import java.util.Iterator;

public final class HomeLocationCallback extends LocationCallback {
   public final NewHome home;

   public HomeLocationCallback(NewHome home) {
      super();
      this.home = home;
   }

   @Override
   public final void onLocationResult(LocationResult result) {
      Iterator iterator = result.getLocations().iterator();

      while(iterator.hasNext()) {
         Location location = (Location)iterator.next();
         NewHome home = this.home;
         home.lastLocation = location;
         // While callRequested is true, updates keep running so later fixes keep replacing
         // lastLocation.
         if (!home.callRequested) {
            home.stopLocationUpdates();
         }
      }

   }
}
