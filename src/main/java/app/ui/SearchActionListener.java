/*
 * Handles the keyboard search action for the query field. Empty text cancels any running search
 * task, clears the results and resets the searching flag, while non-empty text marks input as
 * active and starts a search. It returns true only when a search starts, so all other actions fall
 * through to the default editor handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerel.bmh.BMHQView;

public final class SearchActionListener implements EditText.OnEditorActionListener {
    public final BMHQView view;
    public final EditText input;
    public SearchActionListener(BMHQView view, EditText input){this.view=view;this.input=input;}

    @Override
    public final boolean onEditorAction(TextView v,int actionId,KeyEvent k) {
        final BMHQView v_n=view;
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            if(input.getText().length()==0){
                if(v_n.searchTask!=null)v_n.searchTask.cancel(true);
                v_n.clearResults();
                v_n.searching=false;
            }else{
                v_n.inputActive=true;
                v_n.search(input.getText().toString());
                return true;
            }
        }
        return false;
    }
}
