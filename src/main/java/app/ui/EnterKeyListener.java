package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.elnerel.bmh.BMHRegActivity;

/**
 * Enter in the mobile number field registers, as the button does.
 */
public final class EnterKeyListener implements View.OnKeyListener {
    public final BMHRegActivity activity;

    public EnterKeyListener(BMHRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter registers, so one press sends one request.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.activity.userreg(v);
            return true;
        }
        return false;
    }
}
