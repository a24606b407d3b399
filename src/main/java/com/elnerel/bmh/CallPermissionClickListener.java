package com.elnerel.bmh;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import z.k_2;

public final class CallPermissionClickListener implements DialogInterface.OnClickListener {
    public final BMHFA activity;

    public CallPermissionClickListener(BMHFA activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (k_2.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED)
                y.g_2.a(activity, new String[] {"android.permission.CALL_PHONE"}, 999);
            else
                activity.placeCall();
        } catch (ActivityNotFoundException ignored) {}
    }
}
