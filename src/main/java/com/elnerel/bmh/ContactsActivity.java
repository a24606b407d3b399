/*
 * Lists contacts from a database in a RecyclerView, behind a progress dialog. It first makes sure
 * a Firebase user exists, signing in anonymously when none is. An auth-state listener, attached in
 * onStart and removed in onStop, drives the load. A confirm dialog fragment wires its Call button
 * to ContactCallClickListener, and once call permission is granted afterwards, the stored
 * callNumber is dialled.
 */
package com.elnerel.bmh;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.ContactsAdapter;
import app.ui.ContactsAuthListener;

/**
 * Lists the contacts kept in the database; a tap asks to confirm, then calls.
 */
public class ContactsActivity extends AppCompatActivity {

    /**
     * Takes its title, displayed number and dialled number from its arguments bundle, so whoever
     * shows it must set all three keys. The displayed and dialled numbers are kept apart and may
     * differ.
     */
    public static class CallConfirmDialog extends DialogFragment {
        /**
         * The empty public constructor lets the fragment manager recreate the dialog, for example
         * after rotation.
         */
        public CallConfirmDialog() {
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // requireActivity throws if the fragment is detached, and the cast requires that the
            // dialog be hosted by this activity.
            ContactsActivity activity = (ContactsActivity) requireActivity();
            return new AlertDialog.Builder(activity)
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("displayNumber"))
                    .setPositiveButton(R.string.call, new ContactCallClickListener(activity, args.getString("number")))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    public List<Map<String, String>> contacts;
    public RecyclerView contactList;
    public ProgressDialog progressDialog;
    public boolean loading;
    /**
     * Holds the number across the permission request, until onRequestPermissionsResult dials it.
     */
    public String callNumber;

    public FirebaseAuth auth;
    public ContactsAuthListener authListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        contacts = new ArrayList<>();
        contactList = findViewById(R.id.contact_list);
        contactList.setAdapter(new ContactsAdapter(this));

        // Shown until ContactsLoadListener answers
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.plswt), true, true);

        auth = FirebaseAuth.getInstance();
        authListener = new ContactsAuthListener(this);
        // The listener loads the contacts once a user is signed in
        if (auth.getCurrentUser() == null)
            auth.signInAnonymously();

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Firebase calls a newly added listener at once with the current user, so a user already
        // signed in needs no further sign-in event.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaching on stop keeps sign-in changes from reaching the screen while it is not
        // visible.
        auth.removeAuthStateListener(authListener);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ContactCallClickListener asks for CALL_PHONE under code 99 and keeps the number in callNumber
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber)));
    }
}
