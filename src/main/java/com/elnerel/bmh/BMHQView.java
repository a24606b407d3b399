/*
 * Searches either a directory or a location list and shows results and saved favourites in one
 * list, with a contact dialog that offers calling, messaging, bookmarking or saving an entry. An
 * intent extra picks the mode, and the mode decides the request type, how rows are labelled, the
 * dialog layout and which preferences key holds the favourites. Favourites are a JSON object
 * loaded in onCreate, changed through ContactDialog.saveFavourite and written back in onStop.
 * Searches run on a NetworkTask. On newer platforms a call first asks for a runtime permission,
 * and the answer returns to onRequestPermissionsResult.
 */
package com.elnerel.bmh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.BookmarkLongClickListener;
import app.ui.ConfirmClickListener;
import app.ui.DialogActionListener;
import app.ui.ItemClickListener;
import app.ui.NetworkTask;
import app.ui.QueryDialogListener;
import app.ui.SearchActionListener;
import app.ui.SearchKeyListener;
import app.ui.SearchTextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class BMHQView extends AppCompatActivity {
    public ProgressBar progressBar;
    public JSONObject favourites;
    /**
     * Keys of the favourites object. Entry k pairs with details entry k and adapter row k, and
     * ContactDialog reads it as the number.
     */
    public ArrayList<String> names;
    /**
     * Values of the favourites object in the same order; ContactDialog reads these as the label.
     */
    public ArrayList<String> details;
    public ArrayAdapter adapter;
    public NetworkTask searchTask;
    /**
     * Boxed flag from the launch intent: true selects directory mode, false location mode.
     */
    public Boolean directorySearch;
    public boolean pending;
    /**
     * Set when a request is started and cleared when search tears one down; while it is true, a
     * new query cancels the running task first.
     */
    public boolean searching;
    /**
     * Number waiting for the call permission; dialNumber stores it and onRequestPermissionsResult
     * dials it.
     */
    public String pendingPhone;
    /**
     * ContactDialog reads this as a list position and subtracts one for the header row.
     */
    public int selectedIndex;
    public boolean listReset = false;
    /**
     * Value of the RUM preference, default '0', sent with every search request.
     */
    public String rumId;
    public boolean inputActive;
    /**
     * Trims a directory label for display. Everything from '[Mobile]' onward is cut, then
     * everything from '<' onward, and ' [Mobile]' is added back if the marker was found. Example:
     * 'Ward Desk <Cardio>[Mobile]' becomes 'Ward Desk  [Mobile]'. A marker at index 0 is not
     * counted, since both tests need a position above 0.
     */
    public static String formatLabel(String label) {
        String suffix = "";
        int mPos = label.indexOf("[Mobile]");
        boolean isMobile = mPos > 0;
        if (isMobile) {
            label = label.substring(0, mPos);
        }
        int bPos = label.indexOf('<');
        if (bPos > 0) {
            label = label.substring(0, bPos);
        }
        if (isMobile) {
            suffix = " [Mobile]";
        }
        return label + suffix;
    }
    /**
     * Empties both parallel lists together with the adapter so positions stay in step, and blanks
     * the header text.
     */
    public final void clearResults() {
        adapter.clear();
        names.clear();
        details.clear();
        ((TextView) findViewById(R.id.bmhqHeadTextView)).setText("");
        adapter.notifyDataSetChanged();
    }
    public final void loadFavourites() {
        try {
            // With no favourites, the header text and progress bar are left as they are.
            if (favourites.length() > 0) {
                TextView hdrView = findViewById(R.id.bmhqHeadTextView);
                hdrView.setText("Saved Favourites - Tap for Available Options.  Press and Hold to Delete.");
                // The map is keyed by each favourite's value, compared without case, so rows come
                // out sorted by value; two values equal when case is ignored keep only the key met
                // last.
                TreeMap<String, String> tMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                Iterator iterator = favourites.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    tMap.put(favourites.getString(key), key);
                }
                int i = 0;
                for(Map.Entry<String, String> ent : tMap.entrySet()) {
                    // Inserts at i into lists that are empty when called from onCreate, so names,
                    // details and adapter rows share each index.
                    names.add(i, ent.getValue());
                    details.add(i, ent.getKey());
                    // Directory rows show the trimmed value before the key; location rows show the
                    // key first.
                    if (directorySearch) {
                        adapter.add(formatLabel(ent.getKey()) + " - " + ent.getValue());
                    } else {
                        adapter.add(ent.getValue() + " - " + ent.getKey());
                    }
                    i++;
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
        }
    }
    public final void search(String query) {
        if (inputActive) {
            ((InputMethodManager) this.getSystemService("input_method")).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            // With input active, a query over two characters while no search is running returns
            // below without a request. Otherwise the running task is cancelled, the list cleared
            // and the flags reset, which lets the block after this start a fresh request.
            if (searching || query.length() <= 2) {
                AsyncTask task = searchTask;
                if (task != null) {
                    // cancel(true) also allows the task's running thread to be interrupted.
                    task.cancel(true);
                }
                clearResults();
                searching = false;
                listReset = false;
                progressBar.setVisibility(View.VISIBLE);
            } else if (query.length() > 2) {
                return;
            }
        }
        if (!searching) {
            // Set before the task starts so a later call sees a search in progress.
            searching = true;
            searchTask = new NetworkTask(this);
            // The request carries the mode letter, the percent-encoded query and rumId.
            searchTask.execute("https://directory.example/app/?t=" + (directorySearch ? "c" : "l") + "&q=" + Uri.encode(query) + "&rmob=" + this.rumId);
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmhqview);
        this.pending = false;
        this.searching = false;
        this.inputActive = true;
        // Defaults to directory mode when the extra is absent.
        this.directorySearch = getIntent().getBooleanExtra("com.elnerel.bmh.dQ", true);
        SharedPreferences prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);
        this.rumId = prefs.getString("RUM", "0");
        String title = "Search Locations";
        if (this.directorySearch) {
            title = "Search Directory";
        }
        setTitle(title);
        EditText editText = (EditText) findViewById(R.id.editBMHQ);
        progressBar = (ProgressBar) findViewById(R.id.bmhqProgressBar);
        names = new ArrayList();
        details = new ArrayList();
        ListView listView = (ListView) findViewById(R.id.bmhqListView);
        // The header takes list position 0, shifting every adapter row down by one position.
        View hdrView = getLayoutInflater().inflate(R.layout.bmhqlistheader, null);
        listView.addHeaderView(hdrView);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        listView.setAdapter(adapter);
        SharedPreferences fprefs = getSharedPreferences("BMHQ", MODE_PRIVATE);
        // Remote content version, compared below with the stored SCNT_VER, which defaults to 1.
        long cur_cnt_ver = FirebaseRemoteConfig.getInstance().getLong("cnt_ver");
        String favouritesData = "";
        // A newer content version from remote config discards the saved favourites
        if (cur_cnt_ver <= fprefs.getLong("SCNT_VER", 1L)) {
            if (this.directorySearch) {
                favouritesData = fprefs.getString("DFV", "");
            } else {
                favouritesData = fprefs.getString("LFV", "");
            }
        } else {
            fprefs.edit().putLong("SCNT_VER", cur_cnt_ver).apply();
        }
        // An empty string, whether nothing was saved or it was discarded above, gives an empty
        // object.
        if (favouritesData.equals("")) {
            this.favourites = new JSONObject();
        } else {
            try {
                this.favourites = new JSONObject(favouritesData);
            } catch (JSONException e) {
            }
        }
        // Must run after favourites and the adapter exist, because it fills the adapter straight
        // from the object.
        loadFavourites();
        editText.setOnEditorActionListener(new SearchActionListener(this, editText));
        editText.setOnKeyListener(new SearchKeyListener(this, editText));
        editText.addTextChangedListener(new SearchTextWatcher(this, 2));
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new BookmarkLongClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one dialNumber sends; the permission is checked again before
        // calling the number dialNumber stored.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.pendingPhone));
            this.startActivity(i);
        }
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onStop() {
        SharedPreferences fprefs = getSharedPreferences("BMHQ", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = fprefs.edit();
        // Only the key for the current mode is written; the other mode's favourites stay as
        // stored.
        if (directorySearch) {
            prefEditor.putString("DFV", favourites.toString());
        } else {
            prefEditor.putString("LFV", favourites.toString());
        }
        prefEditor.apply();
        super.onStop();
    }
    /**
     * Dialog for the tapped row. It reads the row's entry from the hosting BMHQView, so it must be
     * shown from that activity.
     */
    public static class ContactDialog extends DialogFragment {
        public String headerText;
        /**
         * Adds name or replaces its value in the favourites object; the change reaches disk only
         * when the activity's onStop runs.
         */
        public static void saveFavourite(String name, String number, BMHQView caller) {
            try {
                caller.favourites.put(name, number);
            } catch (JSONException e) {
            }
        }
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity currentActivity = getActivity();
            BMHQView cA = (BMHQView) currentActivity;
            int i = cA.selectedIndex;
            // selectedIndex counts the list header, so one is subtracted to index the parallel
            // lists.
            String label = cA.details.get(i - 1);
            String number = cA.names.get(i - 1);
            String mobile;
            if (!cA.directorySearch) {
                AlertDialog.Builder builder;
                // A location label ending in four digits gets those digits as its number. Example:
                // 'Ward 5 2231' gives mobile '2231' with Save Contact and Call buttons; other
                // labels get Bookmark and Dismiss.
                if (label.matches(".*\\d{4}$")) {
                    mobile = label.substring(label.length() - 4);
                    builder = new AlertDialog.Builder(currentActivity)
                            .setTitle(number + " - " + label)
                            .setNegativeButton("Save Contact", new QueryDialogListener(this, number, label, cA, mobile, 3))
                            .setPositiveButton("Call", new QueryDialogListener(this, number, label, cA, mobile, 4));
                } else {
                    builder = new AlertDialog.Builder(currentActivity)
                            .setTitle(number + " - " + label)
                            .setPositiveButton("Bookmark", new DialogActionListener(this, number, label, cA))
                            .setNegativeButton("Dismiss", null);
                }
                return builder.create();
            } else {
                // Four-digit numbers get the exchange prefix
                mobile = "+91" + (number.length() == 4 ? "555010" : "") + number;
                String department = null;
                // Numbers longer than four digits take this branch; four or fewer take the one
                // below.
                if (number.length() > 4) {
                    int dP = label.indexOf("[Mobile]");
                    // '[Mobile]' and everything after it are cut before the '<' search, so the
                    // department is read only from text before the marker. Example: 'Ward Desk
                    // <Cardio>[Mobile]' gives headerText 'Ward Desk ' and department 'Cardio'.
                    this.headerText = dP > 0 ? label.substring(0, dP) : label;
                    int bPos = this.headerText.indexOf('<');
                    if (bPos > 0) {
                        department = this.headerText.substring(bPos + 1, this.headerText.indexOf('>'));
                    }
                    this.headerText = bPos > 0 ? this.headerText.substring(0, bPos) : this.headerText;
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                            .setTitle(this.headerText + "\n" + mobile + " [Mobile]")
                            .setNegativeButton("Save Contact", new ConfirmClickListener(this, number, label, cA, department, mobile, 0))
                            .setNeutralButton("Message", new QueryDialogListener(this, number, label, cA, mobile, 0))
                            .setPositiveButton("Call", new QueryDialogListener(this, number, label, cA, mobile, 1));
                    // A label with no '<' after position 0 gets no department line.
                    if (department != null) {
                        builder.setMessage("Department: " + department);
                    }
                    return builder.create();
                } else {
                    // Short numbers carry no mobile marker, so header and department come straight
                    // from the label.
                    int bPos = label.indexOf('<');
                    this.headerText = bPos > 0 ? label.substring(0, bPos) : label;
                    if (bPos > 0) {
                        department = label.substring(bPos + 1, label.indexOf('>'));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                            .setTitle(this.headerText + "\n" + mobile)
                            .setNegativeButton("Save Contact", new ConfirmClickListener(this, number, label, cA, department, mobile, 1))
                            .setPositiveButton("Call", new QueryDialogListener(this, number, label, cA, mobile, 2));
                    if (department != null) {
                        builder.setMessage("Department: " + department);
                    }
                    return builder.create();
                }
            }
        }
        /**
         * Opens the system insert-or-edit contact screen prefilled through the standard contact
         * insert extras; job_title is added only when a department was found, and the company is a
         * fixed string.
         */
        public final void saveContact(String desc, String dept, String str, int type) {
            Intent saveConIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
            saveConIntent.setType("vnd.android.cursor.item/contact");
            saveConIntent.putExtra("phone", str);
            saveConIntent.putExtra("phone_type", type);
            saveConIntent.putExtra("name", desc);
            if (dept != null) {
                saveConIntent.putExtra("job_title", dept);
            }
            saveConIntent.putExtra("company", "Example Clinic");
            startActivity(saveConIntent);
        }
        /**
         * Opens the messaging app for str when sms is true, otherwise places a call.
         */
        public final void dialNumber(String str, boolean sms) {
            try {
                Intent dialIntent;
                if (sms) {
                    dialIntent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + str));
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dialIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + str));
                } else {
                    BMHQView cA = (BMHQView) getActivity();
                    if (ContextCompat.checkSelfPermission(cA, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The toast explains the request only when the platform reports that a
                        // rationale should be shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(cA, Manifest.permission.CALL_PHONE)) {
                            Toast.makeText(cA, R.string.explpc, Toast.LENGTH_LONG).show();
                        }
                        // The number is kept on the activity because the permission answer arrives
                        // there, in onRequestPermissionsResult, which dials it.
                        cA.pendingPhone = str;
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                        // Returns without calling; the call happens only if the permission is
                        // granted.
                        return;
                    }
                    dialIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + str));
                }
                // Any exception while starting the activity is caught below and ignored, so
                // nothing is dialled and no error is shown.
                startActivity(dialIntent);
            } catch (Exception e) {
            }
        }
    }
}
