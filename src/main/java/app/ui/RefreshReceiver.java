/*
 * Broadcast receiver that calls refresh on the receiving context when that context implements
 * Refreshable, and ignores the broadcast otherwise.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      if (context instanceof Refreshable) {
         ((Refreshable)context).refresh();
      }

   }
}
