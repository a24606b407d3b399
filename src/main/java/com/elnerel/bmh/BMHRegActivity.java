/*
 * Collects a ten-digit number, prefilling one saved in preferences, and sends it in a registration
 * request on a NetworkTask, showing progress and disabling the button while the request is made.
 */
package com.elnerel.bmh;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.ui.EnterKeyListener;
import app.ui.NetworkTask;

public class BMHRegActivity extends AppCompatActivity {
    public ProgressBar progressBar;
    public String mobileNumber;
    public Button regButton;
    public EditText mobileInput;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userreg);
        this.regButton = (Button) findViewById(R.id.buttonReg);
        this.progressBar = (ProgressBar) findViewById(R.id.progressReg);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.mobileInput = (EditText) findViewById(R.id.editMobile);
        SharedPreferences sPref = getSharedPreferences("BMHPREFS", MODE_PRIVATE);
        if (sPref.contains("MOBILE")) {
            String mobNo = sPref.getString("MOBILE", "");
            // Only a saved value of exactly ten digits is shown; anything else leaves the field as
            // the layout sets it.
            if (mobNo.matches("\\d{10}")) {
                this.mobileInput.setText("");
                this.mobileInput.append(mobNo);
            }
        }
        if (this.mobileInput != null) {
            this.mobileInput.setOnKeyListener(new EnterKeyListener(this));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Set on every resume so the keyboard opens each time the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    /**
     * Rejects anything other than exactly ten digits with a toast. Otherwise it shows progress and
     * disables the button so the number is not sent again while the request is pending.
     */
    public void userreg(View view) {
        this.mobileNumber = this.mobileInput.getText().toString();
        if (!this.mobileNumber.matches("\\d{10}")) {
            Toast.makeText(this, "Invalid AdmitNo No", Toast.LENGTH_LONG).show();
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.regButton.setEnabled(false);
        // The number is percent-encoded into the request query.
        new NetworkTask(this).execute("https://directory.example/app/reg.php?n=" + Uri.encode(this.mobileNumber));
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Items other than up go to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
}
