/*
 * Watches the code field of NewHome.AlertDialogFragment and enables the dialog's positive button
 * only while the text is exactly four characters long.
 */
package com.elnerel.bmh;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class FourDigitTextWatcher implements TextWatcher {
    public final NewHome.AlertDialogFragment fragment;

    public FourDigitTextWatcher(NewHome.AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Button b = fragment.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Rechecked on every edit. Typing the fourth character enables the button, and deleting
        // one or typing a fifth disables it again.
        b.setEnabled(s.length() == 4);
    }

    @Override
    public final void afterTextChanged(Editable s) {}
}
