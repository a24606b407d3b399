package com.elnerel.bmh;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import app.ui.NetworkTask2;

/**
 * A note on an admitted patient, sent to the server. The last note sent for the patient
 * (note<uhid>.txt) is shown when the screen opens.
 */
public class NotesActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public Button submitButton;
    public EditText noteInput;
    public String uhid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        progressBar = findViewById(R.id.progress);
        submitButton = findViewById(R.id.submitNote);
        noteInput = findViewById(R.id.editNote);

        uhid = getIntent().getStringExtra("com.elnerel.bmh.UHID");
        String saved = OTListActivity.readFile(this, "note" + uhid + ".txt");
        if (saved != null)
            noteInput.append(saved);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sends RUM, the UHID and the note; NetworkTask2 keeps the note once the server has it.
     */
    public void submitClicked(View view) {
        String note = noteInput.getText().toString().trim();
        if (note.length() == 0) return;
        NetworkTask2 task = new NetworkTask2();
        task.ref = new WeakReference<>(this);
        task.execute(new String[]{getSharedPreferences("BMHPREFS", MODE_PRIVATE).getString("RUM", ""), uhid, note});
    }
}
