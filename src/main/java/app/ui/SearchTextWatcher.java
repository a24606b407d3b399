package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerel.bmh.BMHQView;

/**
 * The watcher of BMHQView's search field: searches as the user types, from the third character
 * on. Typing during a running search sets listReset, so that NetworkTask searches the current
 * text again when the running one ends.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final BMHQView view;
    public final int kind;

    public SearchTextWatcher(BMHQView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        BMHQView view = this.view;
        if (s.length() > 2) {
            if (view.searching) {
                view.listReset = true;
            } else {
                view.inputActive = false;
                view.search(s.toString());
            }
        }
    }
}
