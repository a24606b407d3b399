/*
 * Stores the chosen dialog item index as IPLTYPE, resets IPLSTAR to false, closes the dialog and
 * reloads the list through fetchIpList(false). The which value is saved as it is, so the stored
 * type is the item's position in the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.elnerel.bmh.IPActivity;

public final class IplTypeDialogListener implements DialogInterface.OnClickListener {
    public final IPActivity activity;
    public final SharedPreferences prefs;

    public IplTypeDialogListener(SharedPreferences sharedPreferences, IPActivity ipActivity) {
        this.prefs = sharedPreferences;
        this.activity = ipActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.prefs.edit().putInt("IPLTYPE", which).putBoolean("IPLSTAR", false).apply();
        dialog.dismiss();
        this.activity.fetchIpList(false);
    }
}
