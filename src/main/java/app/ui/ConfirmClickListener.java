/*
 * A dialog button handler that first records label and detail as a favourite on the host, then
 * asks the contact dialog to save the contact using its header text and the primary and secondary
 * values. The action set at construction only chooses the mode passed to saveContact: action 0
 * passes 2, and any other value passes 3.
 */
package app.ui;

import android.content.DialogInterface;

import com.elnerel.bmh.BMHQView;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BMHQView.ContactDialog dialog;
    public final String label;
    public final String detail;
    public final BMHQView host;
    public final String primary;
    public final String secondary;

    public ConfirmClickListener(BMHQView.ContactDialog contactDialog, String label, String detail, BMHQView activity, String primary, String secondary, int i) {
        this.action = i;
        this.dialog = contactDialog;
        this.label = label;
        this.detail = detail;
        this.host = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                BMHQView.ContactDialog.saveFavourite(this.label, this.detail, this.host);
                this.dialog.saveContact(this.dialog.headerText, this.primary, this.secondary, 2);
                return;
            // Every action other than 0 ends up here.
            default:
                BMHQView.ContactDialog.saveFavourite(this.label, this.detail, this.host);
                this.dialog.saveContact(this.dialog.headerText, this.primary, this.secondary, 3);
                return;
        }
    }
}
