/*
 * Key handler for the search field. Enter with an empty field cancels any running search task,
 * clears the results and resets the searching flag. Enter with text sets inputActive and searches
 * for that text. Only the text search consumes the event; every other key, and Enter on an empty
 * field, returns false so normal handling goes on.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elnerel.bmh.BMHQView;

public final class SearchKeyListener implements View.OnKeyListener {
    public final BMHQView host;
    public final EditText input;

    public SearchKeyListener(BMHQView activity, EditText et) {
        this.host = activity;
        this.input = et;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        BMHQView bmhqView = this.host;
        // Only the key-down searches, so the key-up of the same Enter press does not search a
        // second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (this.input.getText().length() == 0) {
                    // cancel(true) may interrupt the task's running work, and the null check
                    // covers the case where no search has started yet.
                    if (bmhqView.searchTask != null) bmhqView.searchTask.cancel(true);
                    bmhqView.clearResults();
                    bmhqView.searching = false;
                } else {
                    bmhqView.inputActive = true;
                    bmhqView.search(this.input.getText().toString());
                    handled = true;
                }
            }
        }
        return handled;
    }
}
