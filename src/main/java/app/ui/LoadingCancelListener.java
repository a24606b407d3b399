/*
 * Cancel handler for a loading dialog that shows the "loading" toast on the activity it was built
 * with. Kind 0 uses a ConsultationsActivity, and any other kind uses an IPActivity.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.R;

public final class LoadingCancelListener implements DialogInterface.OnCancelListener {
   public final int kind;
   public final AppCompatActivity activity;

   /**
    * The activity passed must match the kind, since the casts in onCancel would otherwise throw
    * ClassCastException.
    */
   public LoadingCancelListener(AppCompatActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      int kind = this.kind;
      AppCompatActivity activity = this.activity;
      switch(kind) {
      case 0:
         ConsultationsActivity consultationsActivity = (ConsultationsActivity)activity;
         Toast.makeText(consultationsActivity, consultationsActivity.getString(R.string.loading), Toast.LENGTH_SHORT).show();
         break;
      default:
         IPActivity ipActivity = (IPActivity)activity;
         Toast.makeText(ipActivity, ipActivity.getString(R.string.loading), Toast.LENGTH_SHORT).show();
      }

   }
}
