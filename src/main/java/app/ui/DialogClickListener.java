package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.SparseIntArray;

import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.IPActivity;

import d.o_2;

/**
 * Action 0 clears the done marks on IPActivity. Action 1 and any other value place a phone call
 * from IPActivity or ConsultationsActivity, but only once CALL_PHONE is granted.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final o_2 host;

    public DialogClickListener(o_2 activity, int clickAction) {
        this.action = clickAction;
        this.host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        o_2 activity = this.host;
        switch (this.action) {
            case 0:
                IPActivity ipActivity = (IPActivity) activity;
                SparseIntArray selectedRows = ipActivity.checkedPositions;
                // With checkedPositions set, only those rows are reset; otherwise every patient
                // is. The adapter is refreshed once for each patient that changes.
                if (selectedRows != null) {
                    int rowCnt = selectedRows.size();
                    for (which = 0; which < rowCnt; which++) {
                        com.elnerel.bmh.models.AdmittedPatient patient = ipActivity.patients.get(ipActivity.checkedPositions.get(which));
                        if (patient.done) {
                            patient.done = false;
                            ipActivity.patientList.getAdapter().c();
                        }
                    }
                    return;
                }
                int patientCnt = ipActivity.patients.size();
                for (which = 0; which < patientCnt; which++) {
                    com.elnerel.bmh.models.AdmittedPatient patient = ipActivity.patients.get(which);
                    if (patient.done) {
                        patient.done = false;
                        ipActivity.patientList.getAdapter().c();
                    }
                }
                return;
            case 1:
                IPActivity clinicActivity = (IPActivity) activity;
                try {
                    // Without the permission no call is placed here. The request goes out under
                    // code 899, and the activity receives the result under that code. A missing
                    // dialer app is ignored.
                    if (z.k_2.checkSelfPermission(clinicActivity, "android.permission.CALL_PHONE") != 0) {
                        y.g_2.a(clinicActivity, new String[]{"android.permission.CALL_PHONE"}, 899);
                        return;
                    } else {
                        clinicActivity.callNumberNow();
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    return;
                }
            default:
                ConsultationsActivity consultationsActivity = (ConsultationsActivity) activity;
                try {
                    if (z.k_2.checkSelfPermission(consultationsActivity, "android.permission.CALL_PHONE") != 0) {
                        // ConsultationsActivity gets its permission result under request code 99.
                        y.g_2.a(consultationsActivity, new String[]{"android.permission.CALL_PHONE"}, 99);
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
