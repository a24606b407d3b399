/*
 * Runs the app's home screen. It offers an emergency call that first checks location settings and
 * posts the position, and a registration path whose result leads to an SMS one-time code entered
 * in AlertDialogFragment. It also shows a remote-config update offer and tapped notifications, and
 * sets up notification channels. Location is shared state: onCreate builds the client, request and
 * callback, emergency starts the settings check, and results come back by request code. Code 1 is
 * location (as a permission or a settings activity), 2 is registration and 999 is the call. The VU
 * preference decides both the register button and the consultations channel.
 */
package com.elnerel.bmh;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ui.HomeCallbacks;
import app.ui.HomeDialogClickListener;
import app.ui.HomeLocationCallback;
import app.ui.NetworkTask2;
import app.ui.OtpConfirmClickListener;
import app.ui.OtpDialogShowListener;
import app.ui.OtpTask;

/**
 * The launcher: emergency call with the location, staff registration with the OTP check, the
 * update offer, notification taps and the bottom bar to the other screens.
 */
public class NewHome extends AppCompatActivity {

    /**
     * The OTP entry dialog; its title comes from the arguments and OK stays off until 4 digits.
     */
    public static class AlertDialogFragment extends DialogFragment {
        public AlertDialog dialog;

        /**
         * The title is a string resource id kept in the fragment arguments rather than in a field,
         * so a fragment that the system recreates after a configuration change still finds it
         * under "title".
         */
        public static AlertDialogFragment newInstance(int titleId) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", titleId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // requireActivity throws if the fragment is detached, and the cast means only NewHome
            // can host this dialog; the confirm listener is handed that activity along with the
            // input.
            final NewHome home = (NewHome) requireActivity();
            final EditText otpInput = new EditText(home);
            otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The number input type only brings up a digit keyboard; the length filter cuts typing
            // or pasting beyond four characters, so the watcher never sees a fifth.
            otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            otpInput.addTextChangedListener(new FourDigitTextWatcher(this));
            dialog = new AlertDialog.Builder(home).setTitle(getArguments().getInt("title")).setView(otpInput)
                    .setPositiveButton(R.string.ok, new OtpConfirmClickListener(this, otpInput, home)).create();
            dialog.setOnShowListener(new OtpDialogShowListener(this));
            return dialog;
        }
    }

    /** The OTP last sent by SMS. */
    public static int sentOtp;

    public SharedPreferences prefs;
    public Location lastLocation;
    /** While true, location updates go on after each fix. */
    public boolean callRequested;
    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public HomeLocationCallback locationCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);

        SplitToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.home_menu);
        // Kind 4 of HomeCallbacks serves as the toolbar's menu listener; other kinds are used
        // below for task results.
        toolbar.setOnMenuItemClickListener(new HomeCallbacks(this, 4));

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create().setInterval(10000).setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new HomeLocationCallback(this);
        // Location for the emergency call; from Android 13 on, notifications need leave too.
        if (locationGranted())
            fetchLastLocation();
        // One request with code 1 asks for all three permissions if either location or, from API
        // 33, notifications is missing; a grant comes back to fetchLastLocation in
        // onRequestPermissionsResult.
        if (!locationGranted() || Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, 1);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Sign-in runs only when no user is cached; kind 1 of HomeCallbacks gets the completion,
        // and passing the activity ties the listener to its lifecycle, so it is dropped once the
        // activity stops.
        if (auth.getCurrentUser() == null)
            auth.signInAnonymously().addOnCompleteListener(this, new HomeCallbacks(this, 1));

        // Channels follow VU as it is at creation: a user verified later gets the consultations
        // channel only when onCreate next runs.
        createNotificationChannels(prefs.getBoolean("VU", false));
        showNotification(getIntent());

        // The update offer: a version number in remote config above the installed one.
        try {
            long installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // getLong gives 0 when the key has no value, so no offer appears until remote config
            // supplies one; a remote value of 15 against an installed 14 shows the dialog, while
            // 14 against 14 does not.
            if (FirebaseRemoteConfig.getInstance().getLong("latest_version") > installed) {
                new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage(R.string.update_msg)
                        .setPositiveButton(R.string.update, new HomeDialogClickListener(this, 0))
                        .setNegativeButton(R.string.cancel, null).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showNotification(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registration is offered until the OTP has been verified.
        findViewById(R.id.buttonRegister).setVisibility(prefs.getBoolean("VU", false) ? View.GONE : View.VISIBLE);
    }

    /** A tapped notification: a cid opens the consultations, the title and body are shown. */
    public final void showNotification(Intent intent) {
        // The two checks are independent: an intent with both cid and a title opens the
        // consultations screen and also shows the dialog here.
        if (intent.hasExtra("cid"))
            startActivity(new Intent(this, ConsultationsActivity.class));
        if (intent.hasExtra("title") || intent.hasExtra("body"))
            new AlertDialog.Builder(this).setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("body")).setPositiveButton(R.string.ok, null).show();
    }

    public void emergency(View view) {
        // The flag is set before the settings check so that any updates started from it keep
        // running until placeCall clears it.
        callRequested = true;
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        // Kind 3 of HomeCallbacks receives a passed settings check and kind 2 a failed one; both
        // listeners are scoped to this activity.
        LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest)
                .addOnSuccessListener(this, new HomeCallbacks(this, 3))
                .addOnFailureListener(this, new HomeCallbacks(this, 2));
        // The confirmation is shown at once, not after the check, so the user can answer while a
        // fix is still being sought; kind 1 listens on Call and kind 2 on Cancel.
        new AlertDialog.Builder(this).setTitle(R.string.em_call).setMessage(R.string.em_conf)
                .setPositiveButton(R.string.call, new HomeDialogClickListener(this, 1))
                .setNegativeButton(R.string.cancel, new HomeDialogClickListener(this, 2)).show();
    }

    public void register(View view) {
        startActivityForResult(new Intent(this, BMHRegActivity.class), 2);
    }

    public void companion(View view) {
        new AlertDialog.Builder(this).setTitle(R.string.companion_app).setMessage(R.string.companion_conf)
                .setPositiveButton(R.string.ok, new HomeDialogClickListener(this, 3))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Posts the location to the server, then dials the number BMHFA dials. */
    public final void placeCall() {
        // The task gets this activity and one address and runs on its own; the dial below does not
        // wait for it.
        new NetworkTask2(this).execute(new String[]{"https://procs.clinic.example/app/em.php"});
        // The next fix ends the updates.
        callRequested = false;
        // ACTION_CALL dials without the dialler's confirmation and needs CALL_PHONE granted;
        // request code 999 in onRequestPermissionsResult comes back here once that permission is
        // given.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+910000000000")));
    }

    public final boolean locationGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public final void fetchLastLocation() {
        // Kind 0 of HomeCallbacks receives the cached fix, which can be null when the device has
        // none.
        locationClient.getLastLocation().addOnSuccessListener(this, new HomeCallbacks(this, 0));
    }

    public final void startLocationUpdates() {
        // Updates are delivered on the main looper, so the callback runs on the UI thread; without
        // the permission nothing is requested and no error is raised.
        if (locationGranted())
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    public final void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    public final void openPlayStore(String pkg) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /** The default channel, and the consultations channel for verified staff. */
    public final void createNotificationChannels(boolean consults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id),
                getString(R.string.channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        if (consults)
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.notification_channel_id_consults),
                    getString(R.string.sc_consults), NotificationManager.IMPORTANCE_HIGH));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read. For request 1 that is coarse location, so the last fix is
        // fetched even if fine location or notifications were refused. An empty array, as on a
        // cancelled prompt, ends here.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if (requestCode == 999)
            placeCall();
        else if (requestCode == 1)
            fetchLastLocation();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a declined settings dialog or backing out of
        // registration, leaves things as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1) // location settings resolved
            startLocationUpdates();
        else if (requestCode == 2) // registered: SMS the OTP, then ask for it
            new Thread(new OtpTask(this, 0)).start();
    }
}
