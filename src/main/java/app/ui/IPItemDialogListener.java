/*
 * Turns the choice made in the patient action dialog into its action. The dialog is always
 * dismissed first. The choice then reopens a details dialog, opens a web report or summary for the
 * patient's UHID, toggles the checked mark and redraws that row, starts the notes screen, or
 * stores the ward details and shows a call menu. The patient and both positions are captured when
 * the dialog is built.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.NotesActivity;
import com.elnerel.bmh.models.AdmittedPatient;

/**
 * The options of IPActivity.ActionDialogFragment, in their order: 0 Details, 1 Reports,
 * 2 Check/Uncheck, 3 Send Note, 4 Discharge Summary, 5 Call Ward.
 */
public final class IPItemDialogListener implements DialogInterface.OnClickListener {
    public final IPActivity.ActionDialogFragment fragment;
    public final AdmittedPatient patient;
    public final int position;
    /**
     * The row on screen, used to redraw it, as opposed to position, which is only passed on to the
     * details dialog.
     */
    public final int rowPosition;
    public final IPActivity activity;

    public IPItemDialogListener(IPActivity.ActionDialogFragment fragment, AdmittedPatient patient, int pos, int rowpos, IPActivity activity) {
        this.fragment = fragment;
        this.patient = patient;
        this.position = pos;
        this.rowPosition = rowpos;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IPActivity activity = this.activity;
        AdmittedPatient p = this.patient;
        // Dismissed before every branch, so the dialogs opened in cases 0 and 5 replace this one
        // rather than stacking on it.
        fragment.dismiss();
        switch (which) {
            case 0:
                IPActivity.ActionDialogFragment.newPatientInstance(p, position, rowPosition, true)
                        .show(activity.getSupportFragmentManager(), "d2");
                break;
            case 1:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://procs.clinic.example/iplist/report.php?uhid=" + Uri.encode(p.UHID))));
                break;
            case 2:
                // rowPosition is the row shown, whether or not a search is on.
                p.done = !p.done;
                // Only the one row is redrawn, and its checked text follows the flipped flag.
                activity.patientList.getAdapter().notifyItemChanged(rowPosition);
                break;
            case 3:
                Intent note = new Intent(activity, NotesActivity.class);
                note.putExtra("com.elnerel.bmh.UHID", p.UHID);
                activity.startActivity(note);
                break;
            case 4:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://procs.clinic.example/iplist/summary.php?uhid=" + Uri.encode(p.UHID))));
                break;
            // Any index past 4 lands here. The ward name and tel: URI are set on the activity
            // before the menu dialog with mode 2 is shown.
            default:
                activity.wardName = p.AdmitWard;
                activity.callNumber = "tel:" + p.WardExtn;
                IPActivity.ActionDialogFragment.newMenuInstance(2).show(activity.getSupportFragmentManager(), "md3");
                break;
        }
    }
}
