/*
 * Handles the confirm button of the OTP dialog by comparing the typed code with the OTP most
 * recently generated by NewHome. Input that is not exactly 4 characters only shows a prompt and
 * leaves the dialog open. On a match it sets the VU preference, refreshes the messaging token and
 * creates notification channels. On a mismatch it clears RU and removes the consultations
 * notification channel. Both of those paths end with a result toast.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import com.elnerel.bmh.MyFirebaseMessagingService;
import com.elnerel.bmh.NewHome;
import com.elnerel.bmh.R;

public final class OtpConfirmClickListener implements DialogInterface.OnClickListener {
   public final NewHome.AlertDialogFragment dialog;
   public final EditText otpInput;
   public final NewHome home;

   public OtpConfirmClickListener(NewHome.AlertDialogFragment dialog, EditText otpInput, NewHome home) {
      this.dialog = dialog;
      this.otpInput = otpInput;
      this.home = home;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      NewHome.AlertDialogFragment fragment = this.dialog;
      String otp = this.otpInput.getText().toString();
      int length = otp.length();
      NewHome home = this.home;
      // Length is checked before parsing; e.g. "123" gets the prompt and the dialog stays up for
      // another try.
      if (length != 4) {
         Toast.makeText(home, "Please enter 4 digit OTP", Toast.LENGTH_LONG).show();
      } else {
         fragment.dialog.dismiss();
         // Compared with the value that OtpTask stored in NewHome.sentOtp when it sent the SMS.
         boolean verified = Integer.parseInt(otp) == NewHome.sentOtp;

         if (verified) {
            home.prefs.edit().putBoolean("VU", true).apply();
            MyFirebaseMessagingService.refreshTokenIfRegistered(home);
            // Notification channels exist only from Android 8.0 (API 26), so older versions skip
            // this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               home.createNotificationChannels(true);
            }
         } else {
            // Clearing RU rather than setting VU false is what a failed code changes.
            home.prefs.edit().putBoolean("RU", false).apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationManager notificationManager = (NotificationManager)home.getSystemService("notification");
               String channelId = fragment.getString(R.string.notification_channel_id_consults);
               if (notificationManager != null) {
                  notificationManager.deleteNotificationChannel(channelId);
               }
            }
         }

         Toast toast;
         if (verified) {
            toast = Toast.makeText(home, R.string.OTPVER, Toast.LENGTH_LONG);
         } else {
            toast = Toast.makeText(home, R.string.OTPFAIL, Toast.LENGTH_LONG);
         }

         toast.show();
      }
   }
}
