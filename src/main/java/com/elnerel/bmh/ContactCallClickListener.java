/*
 * Handles the confirm button of a contact's call dialog. The number is stored on
 * ContactsActivity.callNumber first, and the dial URI is built from that field. With CALL_PHONE
 * granted, a tel: call starts at once. Otherwise a toast may explain the need, and the permission
 * is requested under code 99.
 */
package com.elnerel.bmh;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class ContactCallClickListener implements DialogInterface.OnClickListener {
    public final ContactsActivity activity;
    public final String number;

    public ContactCallClickListener(ContactsActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        // Kept on the activity so the number is still there if the call has to wait for the
        // permission answer.
        activity.callNumber = number;
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED)
            activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + activity.callNumber)));
        else {
            // whether a rationale should be shown before asking for the permission
            boolean explain = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE");
            // The explanation toast shows only when the system reports that a rationale is due.
            // The request itself is made either way.
            if (explain)
                Toast.makeText(activity, R.string.explpc, Toast.LENGTH_LONG).show();

            ActivityCompat.requestPermissions(activity, new String[] {"android.permission.CALL_PHONE"}, 99);
        }
    }
}
