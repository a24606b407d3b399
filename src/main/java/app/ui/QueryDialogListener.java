package app.ui;

import android.content.DialogInterface;

import com.elnerel.bmh.BMHQView;

/**
 * Buttons of BMHQView.ContactDialog. Action 0 messages the number, 1 and 2 call it (directory),
 * 3 saves the location as a contact and a favourite, and 4 calls the location's extension.
 */
public final class QueryDialogListener implements DialogInterface.OnClickListener {
    public final BMHQView.ContactDialog dialog;
    public final String number;
    public final String label;
    public final BMHQView host;
    public final String mobile;
    public final int action;

    public QueryDialogListener(BMHQView.ContactDialog contactDialog, String number, String label, BMHQView activity, String mobile, int action) {
        this.dialog = contactDialog;
        this.number = number;
        this.label = label;
        this.host = activity;
        this.mobile = mobile;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                this.dialog.dialNumber(this.mobile, true);
                return;
            case 3:
                // In location mode the number is the place's name; 3 is a work number.
                BMHQView.ContactDialog.saveFavourite(this.number, this.label, this.host);
                this.dialog.saveContact(this.number, null, this.mobile, 3);
                return;
            default:
                this.dialog.dialNumber(this.mobile, false);
        }
    }
}
