/*
 * Runnable whose kind picks the step of the OTP flow. Kind 0 runs off the UI thread: it draws a
 * random four-digit code, stores it in NewHome.sentOtp and sends it by SMS through an HTTP GET. On
 * a 200 reply it posts a kind 1 task to the UI thread. Kind 1 and any other kind show the OTP
 * entry dialog under the tag "OTP".
 */
package app.ui;

import com.elnerel.bmh.NewHome;
import com.elnerel.bmh.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public final class OtpTask implements Runnable {
   public final int kind;
   public final NewHome home;

   public OtpTask(NewHome home, int kind) {
      this.kind = kind;
      this.home = home;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      NewHome home = this.home;
      switch(kind) {
      case 0:
         // nextInt(8999) yields 0 to 8998, so adding 1000 gives a code from 1000 to 9998, always
         // four digits.
         NewHome.sentOtp = (new SecureRandom()).nextInt(8999) + 1000;
         String message = "OTP for BMH App: " + NewHome.sentOtp;

         String encodedMessage;
         try {
            encodedMessage = URLEncoder.encode(message, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding fails, the raw text is used unencoded.
            encodedMessage = message;
         }

         // The mobile number comes from the RUM preference, and an empty string is used when it is
         // unset.
         String url = "https://procs.clinic.example/app/smsportal.php?mobile=" + home.prefs.getString("RUM", "") + "&msg=" + encodedMessage;
         boolean failed = false;
         HttpURLConnection connection = null;
         try {
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setConnectTimeout(5000);
            // The connect timeout is 5 seconds and the read timeout 3 seconds; exceeding either
            // counts as a failure.
            connection.setReadTimeout(3000);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            if (connection.getResponseCode() != 200) {
               failed = true;
            }
         } catch (IOException e) {
            failed = true;
            e.printStackTrace();
         } finally {
            if (connection != null) {
               connection.disconnect();
            }

            // the OTP entry dialog is shown only when the SMS request succeeded
            if (!failed) {
               // showing a dialog needs the UI thread, so the kind 1 step is posted there.
               home.runOnUiThread(new OtpTask(home, 1));
            }
         }
         break;
      case 1:
         NewHome.AlertDialogFragment otpDialog = NewHome.AlertDialogFragment.newInstance(R.string.ENT_OTP);
         otpDialog.show(home.getSupportFragmentManager(), "OTP");
         break;
      default:
         NewHome.AlertDialogFragment dialog = NewHome.AlertDialogFragment.newInstance(R.string.ENT_OTP);
         dialog.show(home.getSupportFragmentManager(), "OTP");
      }

   }
}
