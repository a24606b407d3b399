package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.bmh.InfoActivity;

/**
 * Posted by InfoActivity when no name is saved yet: brings up the keyboard on the name field.
 */
public final class ShowKeyboardTask implements Runnable {
    public final InfoActivity activity;
    public final int kind;

    public ShowKeyboardTask(InfoActivity activity, int kind) {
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
