/*
 * Saves the chosen fetch-type index under OTLTYPE, closes the chooser and refetches the OT list so
 * the new type takes effect at once.
 */
package com.elnerel.bmh;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class OtTypeClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;
    public final OTListActivity activity;

    public OtTypeClickListener(SharedPreferences prefs, OTListActivity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // apply() writes to disk in the background but updates the in-memory value at once, so
        // fetchOtList already reads the new index.
        prefs.edit().putInt("OTLTYPE", which).apply();
        dialog.dismiss();
        activity.fetchOtList();
    }
}
