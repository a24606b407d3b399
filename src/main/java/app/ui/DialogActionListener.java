/*
 * Handles the positive button of a contact dialog in location mode. It stores the shown number and
 * label as a favourite through the host screen, then confirms with a short toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elnerel.bmh.BMHQView;

/**
 * The Bookmark button of BMHQView.ContactDialog in location mode: keeps the favourite.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final BMHQView.ContactDialog dialog;
    public final String number;
    public final String label;
    public final BMHQView host;

    /**
     * The values are captured when the dialog builds its button, so a later click saves exactly
     * what the dialog showed.
     */
    public DialogActionListener(BMHQView.ContactDialog contactDialog, String number, String label, BMHQView activity) {
        this.dialog = contactDialog;
        this.number = number;
        this.label = label;
        this.host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BMHQView.ContactDialog.saveFavourite(this.number, this.label, this.host);
        // The toast uses the application context, not the dialog's.
        Toast.makeText(this.host.getApplicationContext(), "Bookmark Saved", Toast.LENGTH_SHORT).show();
    }
}
