/*
 * Edits the user's name, UHID and mobile number, stored under NAME, UHID and MOBILE in the
 * BMHPREFS preferences. onStart fills the fields from those keys. saveDetails writes all three,
 * trimmed, when called from save, and it also runs silently on Back and on Up navigation. A
 * DoneSavesListener is attached to the UHID field's editor action.
 */
package com.elnerel.bmh;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.DoneSavesListener;
import app.ui.ShowKeyboardTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class InfoActivity extends AppCompatActivity {

    public EditText editName, editUHID, editMobile;
    public SharedPreferences prefs;
    public boolean shown;

    /**
     * Takes a View so a layout click can call it; it saves, shows a toast and closes the screen.
     */
    public void save(View view){
        saveDetails(true);
    }

    /**
     * Writes all three trimmed fields in one apply. showToast true also confirms the save and
     * finishes the activity, while false leaves navigation to the caller.
     */
    public final void saveDetails(boolean showToast){

        String name = editName.getText().toString().trim(), mob = editMobile.getText().toString().trim(), uhid = editUHID.getText().toString().trim();
        prefs.edit().putString("NAME",name).putString("MOBILE",mob).putString("UHID",uhid).apply();

        if(showToast){
            Toast.makeText(this, R.string.det_s, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The saved values are shown at the first start only, so a return to the screen keeps
        // the edits made since.
        if (shown)
            return;
        shown = true;

        if(prefs.contains("NAME")) {
            String nm = prefs.getString("NAME", null);
            if (nm != null) {
                editName.setText(nm);
                editName.setSelection(nm.length());
            }
        } else {
            // With no saved name, a ShowKeyboardTask is posted on the name field after 250 ms.
            editName.postDelayed(new ShowKeyboardTask(this, 16), 250);
        }

        if(prefs.contains("MOBILE")) {
            String nm = prefs.getString("MOBILE", null);
            if (nm != null) {
                editMobile.setText(nm);
                editMobile.setSelection(nm.length());
            }
        }

        if(prefs.contains("UHID")) {
            String nm = prefs.getString("UHID", null);
            if (nm != null) {
                editUHID.setText(nm);
                editUHID.setSelection(nm.length());
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Saves before super.onBackPressed finishes the activity.
        saveDetails(false);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);

        editName = (EditText) findViewById(R.id.editName);
        editUHID = (EditText) findViewById(R.id.editUHID);
        editMobile = (EditText) findViewById(R.id.editMobile);

        editUHID.setOnEditorActionListener(new DoneSavesListener(this,2));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            saveDetails(false);
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
