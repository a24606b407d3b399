/*
 * Disables the OTP dialog's positive button as soon as the dialog appears.
 */
package app.ui;

import android.content.DialogInterface;

import com.elnerel.bmh.NewHome;

public final class OtpDialogShowListener implements DialogInterface.OnShowListener {
   public final NewHome.AlertDialogFragment dialog;

   public OtpDialogShowListener(NewHome.AlertDialogFragment dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      this.dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
   }
}
