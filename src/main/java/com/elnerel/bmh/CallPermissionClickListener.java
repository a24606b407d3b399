/*
 * Handles the confirm button of a call dialog. If the phone-call permission is not granted yet, it
 * requests it under code 999; otherwise it has BMHFA place the call itself.
 */
package com.elnerel.bmh;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CallPermissionClickListener implements DialogInterface.OnClickListener {
    public final BMHFA activity;

    public CallPermissionClickListener(BMHFA activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If no activity can handle the call, the ActivityNotFoundException is caught and dropped,
        // so the click just does nothing.
        try {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[] {"android.permission.CALL_PHONE"}, 999);
            else
                activity.placeCall();
        } catch (ActivityNotFoundException ignored) {}
    }
}
