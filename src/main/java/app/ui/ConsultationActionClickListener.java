/*
 * Dialog button handler that passes its activity and the row position it was built with to
 * ConsultationsActivity.onWardClicked, whatever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.elnerel.bmh.ConsultationsActivity;

public final class ConsultationActionClickListener implements DialogInterface.OnClickListener {
   public final ConsultationsActivity activity;
   public final int position;

   /**
    * The position is fixed at construction, so it must be the row the dialog was opened for.
    */
   public ConsultationActionClickListener(ConsultationsActivity activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ConsultationsActivity.onWardClicked(this.activity, this.position);
   }
}
