/*
 * A dialog button handler whose action, fixed at construction, picks one of three jobs on the host
 * activity. Action 0 clears the done flag on patients of the IPActivity: only the checked rows
 * when checkedPositions is set, otherwise every patient. Action 1 and any other value place a
 * phone call, from IPActivity or ConsultationsActivity, after first asking for CALL_PHONE if it is
 * not granted. The host must be of the type its action casts to, or the cast throws
 * ClassCastException.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.IPActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppCompatActivity host;

    public DialogClickListener(AppCompatActivity activity, int clickAction) {
        this.action = clickAction;
        this.host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity activity = this.host;
        switch (this.action) {
            case 0:
                IPActivity ipActivity = (IPActivity) activity;
                SparseIntArray selectedRows = ipActivity.checkedPositions;
                if (selectedRows != null) {
                    int rowCnt = selectedRows.size();
                    // The loop reuses the which parameter as its counter, so the button value is
                    // never read.
                    for (which = 0; which < rowCnt; which++) {
                        // The counter is passed as a key to checkedPositions.get, and the int it
                        // returns is used as the index into patients.
                        com.elnerel.bmh.models.AdmittedPatient patient = ipActivity.patients.get(ipActivity.checkedPositions.get(which));
                        if (patient.done) {
                            patient.done = false;
                            // The adapter is told about each patient that changed, and is not told
                            // at all when none was done.
                            ipActivity.patientList.getAdapter().notifyDataSetChanged();
                        }
                    }
                    return;
                }
                int patientCnt = ipActivity.patients.size();
                for (which = 0; which < patientCnt; which++) {
                    com.elnerel.bmh.models.AdmittedPatient patient = ipActivity.patients.get(which);
                    if (patient.done) {
                        patient.done = false;
                        ipActivity.patientList.getAdapter().notifyDataSetChanged();
                    }
                }
                return;
            case 1:
                IPActivity clinicActivity = (IPActivity) activity;
                try {
                    if (ContextCompat.checkSelfPermission(clinicActivity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, only the request is made, under request code
                        // 899, and no call is placed from this click.
                        ActivityCompat.requestPermissions(clinicActivity, new String[]{"android.permission.CALL_PHONE"}, 899);
                        return;
                    } else {
                        clinicActivity.callNumberNow();
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    // If nothing can handle the call, the error is swallowed and no message is
                    // shown.
                    return;
                }
            default:
                ConsultationsActivity consultationsActivity = (ConsultationsActivity) activity;
                try {
                    if (ContextCompat.checkSelfPermission(consultationsActivity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                        // This follows the same flow as action 1 but uses request code 99 and
                        // ConsultationsActivity.callNumber.
                        ActivityCompat.requestPermissions(consultationsActivity, new String[]{"android.permission.CALL_PHONE"}, 99);
                        return;
                    } else {
                        consultationsActivity.callNumber();
                        return;
                    }
                } catch (ActivityNotFoundException e2) {
                    return;
                }
        }
    }
}
