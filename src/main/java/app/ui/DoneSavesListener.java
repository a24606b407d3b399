package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elnerel.bmh.InfoActivity;

/**
 * The editor action of InfoActivity's UHID field, its last field: Done saves the details, as the
 * Save button does.
 */
public final class DoneSavesListener implements TextView.OnEditorActionListener {
    public final InfoActivity activity;
    public final int kind;

    public DoneSavesListener(InfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.activity.saveDetails(true);
            return true;
        }
        return false;
    }
}
