package androidx.appcompat.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elnerel.bmh.InfoActivity;

/**
 * The app's own editor action of InfoActivity's UHID field, its last field (a merged lambda; the
 * kind picks the body): Done saves the details, as the Save button does.
 */
public final class i3_2 implements TextView.OnEditorActionListener {
    public final InfoActivity activity;
    public final int kind;

    public i3_2(InfoActivity activity, int kind) {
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
