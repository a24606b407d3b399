/*
 * Opens a further action dialog for the patient it was built with: on click it creates an
 * IPActivity.ActionDialogFragment from the stored patient, position and index with the flag false.
 * It shows the fragment on the host's fragment manager under the tag d2.
 */
package app.ui;

import android.content.DialogInterface;

import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.models.AdmittedPatient;

public final class DialogOpenListener implements DialogInterface.OnClickListener {
    public final AdmittedPatient patient;
    public final int position;
    public final int index;
    public final IPActivity host;

    public DialogOpenListener(AdmittedPatient patient, int position, int index, IPActivity activity) {
        this.patient = patient;
        this.position = position;
        this.index = index;
        this.host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IPActivity.ActionDialogFragment.newPatientInstance(this.patient, this.position, this.index, false).show(this.host.getSupportFragmentManager(), "d2");
    }
}
