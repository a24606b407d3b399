package com.elnerel.bmh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.ui.ConsultationActionClickListener;
import app.ui.ConsultationsAdapter;
import app.ui.ConsultationsFetchTask;
import app.ui.DialogClickListener;
import app.ui.LoadingCancelListener;
import app.ui.RefreshReceiver;
import app.ui.Refreshable;

import com.elnerel.bmh.models.WardRequest;

/**
 * Screen listing the consultation requests. The list is kept in consultations.json between stops,
 * since the server only sends the requests newer than LASTID.
 */
public class ConsultationsActivity extends AppCompatActivity implements Refreshable {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-M-yyyy HH:mm", Locale.US);

    public RecyclerView consultationList;
    public ArrayList<WardRequest> consultations;
    /**
     * Maps the n-th request of the last fetch to its row, for the star. Null until a fetch brings
     * new requests.
     */
    public SparseIntArray positionIndex;
    public int editPosition;
    public boolean loading;
    public ProgressDialog progressDialog;
    public String wardNumber;
    public RefreshReceiver refreshReceiver;

    /**
     * Asks whether to call the ward. Like a location, a ward text ending in a 4-digit extension can
     * be called; it is dialled with the exchange prefix, as BMHQView does for extensions.
     */
    public static void onWardClicked(ConsultationsActivity activity, int index) {
        String ward = activity.consultations.get(index).Ward;
        if (ward == null || !ward.matches(".*\\d{4}$"))
            return;
        activity.wardNumber = "+91555010" + ward.substring(ward.length() - 4);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.call_ward)
                .setMessage(ward)
                .setPositiveButton(R.string.call, new DialogClickListener(activity, 2))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultations);

        consultations = new ArrayList<>();
        // The saved list is shown before the fetch
        String fromDsk = IPActivity.readFile(this, "consultations.json");
        if (fromDsk != null)
            consultations.addAll(Arrays.asList(new Gson().fromJson(fromDsk, WardRequest[].class)));

        consultationList = findViewById(R.id.consultation_list);
        consultationList.setAdapter(new ConsultationsAdapter(this));

        refreshReceiver = new RefreshReceiver();

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * While the screen is visible, a push with a cid refreshes it.
     */
    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.elnerel.bmh.new_consultation");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(refreshReceiver, filter);
        refresh();
    }

    @Override
    public final void onStop() {
        unregisterReceiver(refreshReceiver);
        IPActivity.writeFile(this, new Gson().toJson(consultations), "consultations.json");
        super.onStop();
    }

    /**
     * Fetches the requests newer than LASTID; returns at once while a fetch is running.
     */
    @Override
    public final void refresh() {
        if (loading)
            return;
        loading = true;

        // The progress dialog appears only when there is nothing to show yet.
        if (consultations.size() == 0)
            progressDialog = ProgressDialog.show(this, getString(R.string.loading),
                    getString(R.string.plswt), true, true, new LoadingCancelListener(this, 0));

        SharedPreferences prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);
        ConsultationsFetchTask task = new ConsultationsFetchTask();
        task.activityRef = new WeakReference<>(this);
        task.execute(new String[]{"https://procs.clinic.example/consult/requests.php?rmob="
                + prefs.getString("RUM", "") + "&lastid=" + prefs.getInt("LASTID", 0)});
    }

    public void addClicked(View view) {
        startActivityForResult(new Intent(this, AddConsultationActivity.class), 101);
    }

    /**
     * 101 adds the returned request at the top, 102 writes it back into the edited one.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        String ward = data.getStringExtra("com.elnerel.bmh.WARD");
        String detail = data.getStringExtra("com.elnerel.bmh.DETAIL");
        if (requestCode == 102) {
            WardRequest consultation = consultations.get(editPosition);
            consultation.Ward = ward;
            consultation.Details = detail;
            consultationList.getAdapter().notifyItemChanged(editPosition);
        } else if (requestCode == 101) {
            consultations.add(0, new WardRequest(ward, detail));
            // the starred rows move down by one
            moveStars(0, 1);
            consultationList.getAdapter().notifyItemInserted(0);
            consultationList.scrollToPosition(0);
        }
    }

    /** Moves the stars of the rows from {@code from} on by {@code by} rows. */
    public final void moveStars(int from, int by) {
        if (positionIndex != null)
            for (int i = 0; i < positionIndex.size(); i++)
                if (positionIndex.valueAt(i) >= from)
                    positionIndex.put(positionIndex.keyAt(i), positionIndex.valueAt(i) + by);
    }

    public final void showConsultationDialog(int index) {
        new AlertDialog.Builder(this)
                .setMessage(consultations.get(index).toString())
                .setPositiveButton(R.string.call_ward, new ConsultationActionClickListener(this, index))
                .setNegativeButton(R.string.dismiss, null)
                .show();
    }

    public final void callNumber() {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + wardNumber)));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DialogClickListener asks for CALL_PHONE under code 99
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            callNumber();
    }
}
