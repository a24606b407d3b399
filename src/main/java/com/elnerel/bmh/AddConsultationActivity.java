/*
 * A form screen for entering or editing a ward and an optional detail, which hands them back to
 * the calling screen as an activity result. When the launching intent carries a ward extra,
 * onCreate fills both fields and changes the title. The Done button and the keyboard's done action
 * on the detail field both return the trimmed text with RESULT_OK. Cancel and back return
 * RESULT_CANCELED.
 */
package com.elnerel.bmh;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class AddConsultationActivity extends AppCompatActivity {

    public EditText wardField;
    public EditText detailField;

    public void cancelClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doneClicked(View view) {
        final String ward = wardField.getText().toString().trim();
        // A ward of only spaces trims to "" and returns here, so the screen stays open and no
        // result is set.
        if (ward.length() == 0) return;
        // Detail may be empty
        Intent retIntent = new Intent();
        retIntent.putExtra("com.elnerel.bmh.WARD", ward);
        retIntent.putExtra("com.elnerel.bmh.DETAIL", detailField.getText().toString().trim());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consultation);
        wardField = findViewById(R.id.editWard);
        detailField = findViewById(R.id.editDetail);
        Intent callingIntent = getIntent();
        // Edit mode depends only on the ward extra. The detail extra is then read without its own
        // check.
        if (callingIntent.hasExtra("com.elnerel.bmh.WARD")) { // Edit mode
            wardField.append(callingIntent.getStringExtra("com.elnerel.bmh.WARD"));
            detailField.append(callingIntent.getStringExtra("com.elnerel.bmh.DETAIL"));
            setTitle(R.string.editc);
        }
        detailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) doneClicked(v);
            // Returning false leaves the editor's own handling of the action in place.
            return false;
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without calling setResult, unlike the cancel and back paths.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
