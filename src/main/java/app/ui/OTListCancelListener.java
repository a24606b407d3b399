/*
 * Cancel handler for OTListActivity's loading dialog; it shows the "loading" string as a short
 * toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elnerel.bmh.OTListActivity;
import com.elnerel.bmh.R;

public final class OTListCancelListener implements DialogInterface.OnCancelListener {
   public final OTListActivity activity;

   public OTListCancelListener(OTListActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      OTListActivity activity = this.activity;
      Toast.makeText(activity, activity.getString(R.string.loading), Toast.LENGTH_SHORT).show();
   }
}
