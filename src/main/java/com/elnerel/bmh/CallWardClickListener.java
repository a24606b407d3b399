/*
 * Handles the call button of the ward-call dialog that OTListActivity shows. Without CALL_PHONE it
 * requests the permission under code 899. OTListActivity.onRequestPermissionsResult answers that
 * code by building the same ACTION_CALL intent. With the permission already granted, it starts the
 * intent directly.
 */
package com.elnerel.bmh;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CallWardClickListener implements DialogInterface.OnClickListener {
    public final OTListActivity activity;

    public CallWardClickListener(OTListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // If no activity can handle the call intent, the ActivityNotFoundException is caught and
        // ignored.
        try {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[] {"android.permission.CALL_PHONE"}, 899);
            else {
                Intent intent = new Intent("android.intent.action.CALL");
                intent.setData(Uri.parse(null));
                // The permission is checked again right before startActivity, so the intent starts
                // only if CALL_PHONE is granted at that moment.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED)
                    activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException ignored) {}
    }
}
