/*
 * Robolectric tests for flows that start on NewHome. The emergency call posts the current location
 * fix to the test server and dials, and with GPS off it first sends the user to location settings.
 * A first-aid page's tel link raises an alert, records the call in the Firebase database and
 * dials. Registration runs through BMHRegActivity and then an OTP dialog whose code comes from the
 * SMS the server recorded. Pushes go through MyFirebaseMessagingService and update offers open the
 * store. The helpers build NewHome, feed GPS fixes and press dialog buttons, draining the main
 * looper each time so posted work has run before assertions.
 */
package com.elnerel.bmh;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ui.NetworkTask2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobTests {
    /**
     * Granted before every test so the home screen can read location and post notifications; call
     * permission is left to each test.
     */
    private static final String[] HOME_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS"};

    @Before
    public void start() {
        shadowOf(app).grantPermissions(HOME_PERMISSIONS);
    }

    private NewHome home(Intent intent) {
        // The screen is built through resume, and the looper is drained so dialogs or activities
        // posted during start-up are already there.
        NewHome home = Robolectric.buildActivity(NewHome.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private Intent launcher() {
        return new Intent(app, NewHome.class);
    }

    private void deliverFix(double lat, double lng) {
        // Feeds one GPS fix through the shadow location manager, with accuracy and both time
        // stamps set to now, then drains the looper so listeners have run.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog clickOk() {
        // Presses OK on whichever dialog opened last, drains the looper so the work behind that
        // button has run, and returns the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void submit(BMHRegActivity reg, String mobile) throws InterruptedException {
        reg.mobileInput.setText(mobile);
        reg.findViewById(R.id.buttonReg).performClick();
        // A submission ends one of two ways: a failure re-enables the Register button and a
        // success finishes the activity. The wait covers both.
        waitFor(() -> reg.regButton.isEnabled() || reg.isFinishing());
    }

    /** Registers the number from NewHome, hands RESULT_OK back, and types the code into the OTP dialog. */
    private void registerAndEnterOtp(NewHome home, String mobile, boolean rightCode) throws Exception {
        home.findViewById(R.id.buttonRegister).performClick();
        Intent regIntent = shadowOf(home).getNextStartedActivity();
        BMHRegActivity reg = Robolectric.buildActivity(BMHRegActivity.class, regIntent).setup().get();
        submit(reg, mobile);
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The RESULT_OK is delivered to NewHome by hand, and the OTP dialog fragment appears only
        // after that.
        shadowOf(home).receiveResult(regIntent, Activity.RESULT_OK, null);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("OTP") != null);
        NewHome.AlertDialogFragment otp = (NewHome.AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("OTP");
        // The code is taken from the first SMS the test server recorded for this number, keeping
        // only digits; it must be four long.
        String code = server.sms.get(mobile).get(0).replaceAll("\\D", "");
        assertEquals(4, code.length());
        // OK stays disabled until a code is typed into the dialog's EditText. A wrong attempt
        // types 0000 instead of the real code.
        Button ok = otp.dialog.getButton(BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((EditText) find(otp.dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(rightCode ? code : "0000");
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test // job 2
    public void emergencyCallPostsTheDeliveredLocationAndDials() throws Exception {
        NewHome home = home(launcher());
        home.findViewById(R.id.buttonEmergency).performClick();
        ShadowLooper.idleMainLooper();
        // The fix arrives after the emergency tap and is confirmed with OK before the permission
        // step.
        deliverFix(9.9312, 76.2673);
        clickOk();
        // The call permission request uses code 999. The result is delivered by hand once the
        // permission is granted.
        assertEquals(999, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CALL_PHONE);
        home.onRequestPermissionsResult(999, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The alert post is not finished when the permission result returns, so the test waits for
        // the server to record it. Its lat and lng are the fix's values as strings.
        waitFor(() -> server.alerts.size() == 1);
        assertEquals("9.9312", server.alerts.get(0).get("lat"));
        assertEquals("76.2673", server.alerts.get(0).get("lng"));
        dials(home, "tel:+910000000000");
        // the home screen is gone before its reply comes, or before its post starts
        NetworkTask2 gone = new NetworkTask2(home);
        // Clearing ref leaves the task with no home screen. onPostExecute with the reply "2" must
        // return quietly, and a full run must finish uncancelled without posting a second alert.
        gone.ref.clear();
        gone.onPostExecute("2");
        gone.execute(new String[]{"https://procs.clinic.example/app/em.php"});
        waitFor(() -> gone.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(gone.isCancelled());
        assertEquals(1, server.alerts.size());
    }

    @Test // rules of job 2: location settings off, then resolved; cancel stops the updates
    public void emergencyWithLocationOffResolvesSettingsAndCancelStopsUpdates() throws Exception {
        // With GPS disabled, the emergency tap opens the location settings screen for a result,
        // with request code 1.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NewHome home = home(launcher());
        home.findViewById(R.id.buttonEmergency).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once GPS is on and RESULT_OK comes back, the next fix becomes lastLocation.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        deliverFix(9.5, 76.5);
        assertEquals(9.5, home.lastLocation.getLatitude(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's negative button cancels the emergency, leaving callRequested false.
        assertFalse(home.callRequested);
        // Ten seconds of looper time let any delayed work run. A later fix must still leave
        // lastLocation at 9.5, which shows that location updates stopped on cancel.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        deliverFix(10.5, 77.5);
        assertEquals(9.5, home.lastLocation.getLatitude(), 0);
    }

    @Test // job 3
    public void firstAidTopicTelLinkNotifiesRecordsAndDials() throws Exception {
        // The fix is delivered before the home screen exists, and call permission is granted up
        // front.
        deliverFix(9.95, 76.25);
        shadowOf(app).grantPermissions(CALL_PHONE);
        NewHome home = home(launcher());
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemFA, 0);
        FAList list = Robolectric.buildActivity(FAList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.fa_list);
        // The first-aid list holds 14 topics; row 5 opens the page titled faCK, which loads
        // CK.html from the assets.
        assertEquals(14, rows.getAdapter().getItemCount());
        rowAt(rows, 5).itemView.performClick();
        BMHFA page = Robolectric.buildActivity(BMHFA.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.faCK), page.getTitle().toString());
        WebView web = page.findViewById(R.id.webvw);
        assertEquals("file:///android_asset/CK.html", shadowOf(web).getLastLoadedUrl());
        // The first tel: link is read from the asset itself, so the test follows whatever number
        // the page holds. The WebView client must report it as handled by returning true.
        Matcher link = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(
                new String(page.getAssets().open("CK.html").readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        ShadowLooper.idleMainLooper();
        clickOk();
        waitFor(() -> server.alerts.size() == 1);
        assertEquals("9.95", server.alerts.get(0).get("lat"));
        // A one-element array lets the anonymous listener hand the value back; idling the looper
        // lets the single read deliver before it is used.
        Object[] calls = new Object[1];
        FirebaseDatabase.getInstance().getReference("calls").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                calls[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        // The first record under calls holds the fix's longitude, 76.25.
        Map<?, ?> record = (Map<?, ?>) ((Map<?, ?>) calls[0]).values().iterator().next();
        assertEquals(76.25, record.get("longitude"));
        dials(page, "tel:+910000000000");
        page.dbRef = null; // as before the sign-in has ended, or when it failed offline
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        ShadowLooper.idleMainLooper();
        clickOk();
        // Even without the database reference, following the link still posts an alert (count 2)
        // and dials.
        waitFor(() -> server.alerts.size() == 2);
        dials(page, "tel:+910000000000");
    }

    @Test // jobs 7 and 8
    public void registrationThenTheSmsCodeVerifies() throws Exception {
        NewHome home = home(launcher());
        registerAndEnterOtp(home, "9800000001", true);
        // A verified registration stores RU and VU as true, the server's name for the number as
        // RUN, and the number as RUM. It also creates the consultations notification channel.
        SharedPreferences prefs = home.prefs;
        assertTrue(prefs.getBoolean("RU", false));
        assertEquals("Dr Asha Menon", prefs.getString("RUN", null));
        assertEquals("9800000001", prefs.getString("RUM", null));
        assertTrue(prefs.getBoolean("VU", false));
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.notification_channel_id_consults)));
    }

    @Test // job 10
    public void pushWithCidNotifiesOnConsultationsAndItsTapOpensThem() throws Exception {
        // The cid string "7" becomes both the notification id and an int extra on the tap intent.
        // The message goes on the consultations channel.
        Bundle data = new Bundle();
        data.putString("cid", "7");
        data.putString("title", "New consultation");
        data.putString("body", "Ward 5");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals(app.getString(R.string.notification_channel_id_consults), shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NewHome.class.getName(), tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("cid", -1));
        // Opening NewHome with that tap intent forwards straight to ConsultationsActivity.
        NewHome home = home(tap);
        assertEquals(ConsultationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // job 23
    public void updateAndCompanionOffersOpenTheStore() throws Exception {
        // With latest_version published as 2, the home screen offers an update on launch, and OK
        // opens the store page for this app's package. The companion button does the same for the
        // companion package.
        FirebaseRemoteConfig.getInstance().publish("latest_version", 2);
        NewHome home = home(launcher());
        clickOk();
        assertEquals("market://details?id=com.elnerel.bmh", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.buttonCompanion).performClick();
        clickOk();
        assertEquals("market://details?id=com.care.bmh", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test // rules of job 7 (bad number, replies 0 and 2) and job 8 (a wrong code)
    public void registrationRepliesAndAWrongCode() throws Exception {
        NewHome home = home(launcher());
        home.findViewById(R.id.buttonRegister).performClick();
        BMHRegActivity reg = Robolectric.buildActivity(BMHRegActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Each reply is checked by its toast: a five-digit number, an unknown number, and a number
        // that is already registered.
        submit(reg, "98000");
        assertEquals("Invalid AdmitNo No", ShadowToast.getTextOfLatestToast());
        submit(reg, "9800000099");
        assertEquals("Sorry, mobile not found in Acme list", ShadowToast.getTextOfLatestToast());
        submit(reg, "9800000003");
        assertEquals("Sorry, this number has already been registered.  Please contact support.", ShadowToast.getTextOfLatestToast());
        // A temporary handler answers 200 with length -1, which in the JDK HTTP server means no
        // body, to produce the No data received error. It is removed afterwards so the later
        // registration reaches the normal handler.
        server.http.createContext("/app/reg.php", e -> {
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        submit(reg, "9800000002");
        assertEquals("Network Error (No data received). Please try again", ShadowToast.getTextOfLatestToast());
        server.http.removeContext("/app/reg.php");
        // None of these failures finishes the registration screen or stores RU.
        assertFalse(reg.isFinishing());
        assertFalse(home.prefs.contains("RU"));
        // Channels are set up before the OTP attempt, so the null check at the end shows that the
        // wrong code leaves no consultations channel.
        home.createNotificationChannels(true);
        registerAndEnterOtp(home, "9800000002", false);
        // RU is read with a default of true, so this passes only if RU was stored as false, not
        // merely left unset.
        assertFalse(home.prefs.getBoolean("RU", true));
        assertFalse(home.prefs.getBoolean("VU", false));
        assertEquals(app.getString(R.string.OTPFAIL), ShadowToast.getTextOfLatestToast());
        assertNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.notification_channel_id_consults)));
    }

    @Test // rule of job 10: a message without a cid
    public void pushWithoutCidUsesTheDefaultChannelAndOnlyShowsTheMessage() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Notice");
        data.putString("body", "Lift 2 out of order");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Without a cid, the notification uses id -1 and the default channel.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-1);
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertFalse(tap.hasExtra("cid"));
        NewHome home = home(tap);
        // The tap intent has no cid, so NewHome starts nothing and instead shows the message body
        // in a dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lift 2 out of order", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }
}
