/*
 * Dialog button handler whose constructor kind picks one action on NewHome: kind 0 opens the Play
 * Store page for this app's package, and kind 1 places a call once CALL_PHONE is granted, asking
 * for the permission first if needed. Kind 2 clears the call request and stops location updates,
 * and any other kind opens the Play Store page for a second package.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnerel.bmh.NewHome;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final NewHome home;

   public HomeDialogClickListener(NewHome home, int kind) {
      this.kind = kind;
      this.home = home;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int kind = this.kind;
      NewHome home = this.home;
      switch(kind) {
      case 0:
         home.openPlayStore("com.elnerel.bmh");
         break;
      case 1:
         try {
            if (ContextCompat.checkSelfPermission(home, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
               // Request code 999 links this prompt to NewHome's permission result handler.
               ActivityCompat.requestPermissions(home, new String[]{"android.permission.CALL_PHONE"}, 999);
            } else {
               home.placeCall();
            }
         } catch (ActivityNotFoundException e) {
            // A missing activity to handle the action is ignored.
            ;
         }
         break;
      case 2:
         home.callRequested = false;
         home.stopLocationUpdates();
         break;
      default:
         home.openPlayStore("com.care.bmh");
      }

   }
}
