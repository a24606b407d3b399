package androidx.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.bmh.InfoActivity;

/**
 * The app's own task posted by InfoActivity when no name is saved yet (a merged lambda; the kind
 * picks the body): brings up the keyboard on the name field.
 */
public final class i_2 implements Runnable {
    public final InfoActivity activity;
    public final int kind;

    public i_2(InfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InfoActivity activity = this.activity;
        activity.editName.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.editName, InputMethodManager.SHOW_IMPLICIT);
    }
}
