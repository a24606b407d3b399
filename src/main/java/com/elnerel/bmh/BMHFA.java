/*
 * Shows a bundled HTML page in a zoomable WebView, with a confirmation dialog for placing an
 * emergency phone call. onCreate signs in anonymously when no user is signed in, and otherwise
 * takes the database root reference at once. placeCall sends a network request and stores a
 * PatientLocation, built from saved preferences and any Location passed in, under "calls". It then
 * dials only if CALL_PHONE is granted. The auth listener is added in onStart and removed in
 * onStop. A granted permission result with code 999 runs placeCall again.
 */
package com.elnerel.bmh;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.NavUtils;

import tasks.SignInCompleteListener;

import androidx.core.content.ContextCompat;

import app.ui.AuthStateWatcher;
import app.ui.NetworkTask;

import com.elnerel.bmh.models.PatientLocation;

public class BMHFA extends AppCompatActivity {

    public static class CallDialogFragment extends DialogFragment {
        /**
         * The framework re-creates fragments through a public no-argument constructor, so this one
         * must stay.
         */
        public CallDialogFragment() {
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The arguments must hold "title" as a string resource id, used as the dialog title.
            // Cancel passes no listener, so it only closes the dialog.
            final int titleId = getArguments().getInt("title");
            // The cast throws ClassCastException unless requireActivity() returns a BMHFA, so this
            // dialog belongs to that activity only.
            final BMHFA activity = (BMHFA) requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.call, new CallPermissionClickListener(activity));
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Set in onCreate and read by placeCall for the caller's saved details.
     */
    public SharedPreferences prefs;
    /**
     * Set in onCreate only when a user is already signed in. While it is null, placeCall skips the
     * database record.
     */
    public DatabaseReference dbRef;

    public FirebaseAuth auth;
    public AuthStateWatcher authListener;

    /**
     * The notify and database record steps run before the permission check, so they happen even
     * when the call itself is not placed. The record needs the signed-in dbRef; without it the
     * call goes on unrecorded.
     */
    public final void placeCall() {
        new NetworkTask(this).execute("https://procs.clinic.example/app/em.php");
        // The defaults stand in when the preferences have no saved details, so the record always
        // has all three strings.
        String name = prefs.getString("NAME", "N.A.");
        String uhid = prefs.getString("UHID", "n.a.");
        String mobile = prefs.getString("MOBILE", "unknown");
        final Location loc = getIntent().getParcelableExtra("com.elnerel.bmh.LOC");
        // A missing location is recorded as −1.0 for both latitude and longitude.
        double lat = loc != null ? loc.getLatitude() : -1.0;
        double lon = loc != null ? loc.getLongitude() : -1.0;
        PatientLocation pl = new PatientLocation(name, uhid, mobile, lat, lon);
        if (dbRef != null)
            dbRef.child("calls").push().setValue(pl);
        Intent help = new Intent(Intent.ACTION_CALL);
        help.setData(Uri.parse("tel:+910000000000"));
        // When permission is missing this returns silently. If permission is later granted with
        // code 999, placeCall runs again from the top and repeats the request and the record.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;
        startActivity(help);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webvw);
        final WebView webv = findViewById(R.id.webvw);
        final Intent startingIntent = getIntent();
        // The title falls back to R.string.faAS, and the page name comes from the "CD" extra.
        final int resId = startingIntent.getIntExtra("com.elnerel.bmh.WT", R.string.faAS);
        final String filename = startingIntent.getStringExtra("com.elnerel.bmh.CD");
        prefs = getSharedPreferences("BMHPREFS", Context.MODE_PRIVATE);
        setTitle(resId);
        WebSettings setting = webv.getSettings();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
        authListener = new AuthStateWatcher(this);
        if (auth.getCurrentUser() == null)
            auth.signInAnonymously().addOnCompleteListener(this, new SignInCompleteListener(this, 20));
        else dbRef = FirebaseDatabase.getInstance().getReference();
        webv.setWebViewClient(new TelLinkWebViewClient(this));
        webv.loadUrl("file:///android_asset/" + filename + ".html");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // This pairs with the removal in onStop, so the listener is attached only while the
        // activity is visible.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request can return empty arrays. The length check fails first, so
        // grantResults[0] is never read out of range.
        if ((permissions.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 999) { // CALL IT !!
                placeCall();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
