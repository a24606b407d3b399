/*
 * Callbacks that NewHome registers with Play services tasks and with its toolbar menu. A kind code
 * chosen at construction picks what onSuccess does: kind 3 starts location updates, and any other
 * kind stores a non-null Location result as the last location. onComplete warns when anonymous
 * sign-in fails. onFailure starts the resolution of a resolvable API error. Menu clicks open the
 * matching screen, sending the last location along to the FAList screen.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.elnerel.bmh.BMHQView;
import com.elnerel.bmh.BMHSC;
import com.elnerel.bmh.FAList;
import com.elnerel.bmh.InfoActivity;
import com.elnerel.bmh.NewHome;
import com.elnerel.bmh.R;

public final class HomeCallbacks implements OnSuccessListener, Toolbar.OnMenuItemClickListener, OnCompleteListener, OnFailureListener {
   public final int kind;
   public final NewHome home;

   public HomeCallbacks(NewHome home, int kind) {
      this.kind = kind;
      this.home = home;
   }

   @Override
   public final void onSuccess(Object result) {
      int kind = this.kind;
      NewHome home = this.home;
      // Every kind except 3 expects result to be a Location; a null result leaves the last
      // location as it was.
      switch(kind) {
      default:
         Location location = (Location)result;
         if (location != null) {
            home.lastLocation = location;
         }
         break;
      case 3:
         home.startLocationUpdates();
      }

   }

   @Override
   public final void onComplete(Task task) {
      NewHome home = this.home;
      // Only failure is reported; a successful task does nothing here.
      if (!task.isSuccessful()) {
         Log.w("BMHTAG", "signInAnonymously", task.getException());
         Toast.makeText(home, "Authentication failed.", Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public final void onFailure(Exception exception) {
      NewHome home = this.home;
      if (exception instanceof ResolvableApiException) {
         try {
            PendingIntent resolution = ((ResolvableApiException)exception).getResolution();
            if (resolution != null) {
               // Request code 1 is what NewHome sees in its activity result for this resolution.
               home.startIntentSenderForResult(resolution.getIntentSender(), 1, (Intent)null, 0, 0, 0);
            }
         } catch (IntentSender.SendIntentException e) {
            // A failed send is dropped without a message.
            ;
         }
      }

   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      NewHome home = this.home;
      int itemId = item.getItemId();
      boolean handled;
      if (itemId == R.id.itemFA) {
         Intent faIntent = new Intent(home.getApplicationContext(), FAList.class);
         // lastLocation may still be null if no fix has arrived yet.
         faIntent.putExtra("com.elnerel.bmh.LOC", home.lastLocation);
         faIntent.putExtra("mode", false);
         home.startActivity(faIntent);
         handled = true;
      } else if (itemId == R.id.itemDir) {
         Intent queueIntent = new Intent(home.getApplicationContext(), BMHQView.class);
         queueIntent.putExtra("com.elnerel.bmh.dQ", true);
         home.startActivity(queueIntent);
         handled = true;
      } else if (itemId == R.id.itemMore) {
         Intent moreIntent = new Intent(home.getApplicationContext(), BMHSC.class);
         moreIntent.putExtra("mode", true);
         home.startActivity(moreIntent);
         handled = true;
      } else if (itemId == R.id.itemSet) {
         home.startActivity(new Intent(home, InfoActivity.class));
         handled = true;
      } else {
         // Returning false lets other handlers process items this listener does not know.
         handled = false;
      }

      return handled;
   }
}
