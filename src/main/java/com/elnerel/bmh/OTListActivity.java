/*
 * Shows a list of surgery entries with a search filter, a count in the menu and several dialogs.
 * On create, entries saved in otlist.json are shown, and each resume starts a NetworkTask2 fetch.
 * The list is written back as JSON on stop. The loading flag is set when a fetch starts, and while
 * it is set, further fetchOtList calls return at once. Visible rows map to indexes in items
 * through filteredPositions, which is null when no search is active.
 */
package com.elnerel.bmh;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ListAdapter;
import app.ui.NetworkTask2;
import app.ui.OTListCancelListener;

import androidx.appcompat.app.AppCompatActivity;

import com.elnerel.bmh.models.SurgeryEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import com.google.gson.Gson;

import search.SearchFilter;

import androidx.core.content.ContextCompat;

public class OTListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    @Override
    public final boolean onQueryTextChange(String newText) {
        filterList(newText);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Hides the soft keyboard from the focused view before filtering; if nothing has focus,
        // nothing is hidden.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        filterList(query);
        return true;
    }

    /**
     * Starts at most one fetch at a time. The progress dialog appears only when no items are
     * loaded, so a refresh over cached entries shows no dialog. The progress dialog can be
     * cancelled, which is handled by OTListCancelListener.
     */
    public final void fetchOtList() {
        if (loading)
            return;

        loading = true;
        if (items.size() == 0)
            progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.plswt), true, true, new OTListCancelListener(this));

        SharedPreferences prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);
        NetworkTask2 obj = new NetworkTask2(this);
        // The query carries the stored RUM string (empty when unset) and the OTLTYPE index chosen
        // in the type dialog, which defaults to 0.
        obj.execute(new String[]{"https://procs.hospital.example/otlist/otlist.php?rmob=" + prefs.getString("RUM", "")
            + "&type=" + prefs.getInt("OTLTYPE", 0)});
    }

    /**
     * Created on the first non-blank query and reused after that.
     */
    public SearchFilter filter;
    /**
     * An empty or whitespace-only query clears filteredPositions, refreshes the adapter and
     * restores the full count. Otherwise the trimmed, lower-cased query goes to SearchFilter, so "
     * Knee " is searched as "knee".
     */
    public final void filterList(String query) {
        if (query.length() == 0) {
            filteredPositions = null;
            list.getAdapter().notifyDataSetChanged();
            updateTitle();
        } else {
            String q = query.trim().toLowerCase(Locale.US);
            if (q.length() == 0) {
                filteredPositions = null;
                list.getAdapter().notifyDataSetChanged();
                updateTitle();
            } else {
                if (filter == null)
                    filter = new SearchFilter(this, 0);
                filter.filter(q);
            }
        }
    }

    /**
     * Replaces items with the entries parsed from a JSON array and sorts them by SurgeryEntry's
     * own ordering. The title then shows the first entry's ScheduleDateTime up to its first space.
     * A value with no space, or one starting with a space, is used whole, and an empty or null
     * value leaves the title as it was.
     */
    public final void loadItems(String json) {
        SurgeryEntry[] array = new Gson().fromJson(json, SurgeryEntry[].class);
        items = new ArrayList<SurgeryEntry>();
        items.addAll(Arrays.asList(array));
        Collections.sort(items);
        list.getAdapter().notifyDataSetChanged();

        if (items.size() > 0) {
            String date = items.get(0).ScheduleDateTime;
            if (date != null) {
                int p = date.indexOf(' ');
                if (p > 0)
                    date = date.substring(0, p);
                if (date.length() > 0)
                    setTitle("OT List: " + date);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Cleared first so the first onResume can start a fetch.
        loading = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ip);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must exist before anything reads it, since fetchOtList and updateTitle check its size.
        items = new ArrayList<SurgeryEntry>();

        ListAdapter adapter = new ListAdapter(this);
        list = (RecyclerView) findViewById(R.id.ip_list);
        list.setAdapter(adapter);

        // Shows the entries saved at the last onStop right away. readFile gives null for a
        // missing, empty or unreadable file, and then the list stays empty until a fetch fills it.
        String json = readFile(this, "otlist.json");
        if (json != null)
            loadItems(json);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
            actionbar.setDisplayHomeAsUpEnabled(true);//display up indicator on the actionbar
    }

    @Override
    public final void onResume() {
        super.onResume();
        fetchOtList();
    }

    @Override
    public final void onStop() {
        // Saves the whole unfiltered list so the next onCreate can show it before the network
        // answers.
        String json = new Gson().toJson(items);
        writeFile(this, json, "otlist.json");
        super.onStop();
    }

    /**
     * Puts the visible count on the menu's count item: the filtered count during a search,
     * otherwise the full count, and an empty title when there are no items. Before
     * onCreateOptionsMenu has set menuItem, it does nothing.
     */
    public final void updateTitle() {
        if (menuItem == null)
            return;
        String str = "";
        if (items.size() > 0) {
            str = String.valueOf(filteredPositions == null ? items.size() : filteredPositions.size());
        }
        menuItem.setTitle(str);
    }

    public MenuItem menuItem;
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.otmenu, menu);

        menuItem = menu.findItem(R.id.ipcount);
        updateTitle();

        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();
        sv.setOnQueryTextListener(this);
        return true;//displays the menu if true is returned
    }

    /**
     * The count item opens the totals dialog (ACTION 0) unless the list is empty. The settings
     * item opens the fetch-type chooser (ACTION 1) unless a search is active. Both return true
     * even when no dialog opens.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        OtItemDialog md;
        if (id == R.id.ipcount) {
            if (items.size() == 0)
                return true;
            md = new OtItemDialog();
            Bundle args = new Bundle();
            args.putBoolean("MENU", true);
            args.putInt("ACTION", 0);
            md.setArguments(args);
            md.show(getSupportFragmentManager(), "md");
        } else if (id == R.id.iplSet) {
            if (filteredPositions != null)
                return true;
            md = new OtItemDialog();
            Bundle args = new Bundle();
            args.putBoolean("MENU", true);
            args.putInt("ACTION", 1);
            md.setArguments(args);
            md.show(getSupportFragmentManager(), "md2");
        } else
            return super.onOptionsItemSelected(menuItem);
        return true;
    }

    /**
     * Builds its dialog from the arguments. With MENU true, ACTION 0 gives the count, 1 the
     * fetch-type chooser, and any other value the ward-call confirmation. With MENU false, it
     * shows the SurgeryEntry passed under OTLISTITEM.
     */
    public static class OtItemDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            OTListActivity activity = (OTListActivity) getActivity();
            Bundle args = getArguments();

            if (args.getBoolean("MENU")) {
                int action = args.getInt("ACTION");
                if (action == 0) {
                    String msg = getString(activity.filteredPositions == null ? R.string.total : R.string.sr);
                    msg += ": " + (activity.filteredPositions == null ? activity.items.size() : activity.filteredPositions.size());
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(msg);
                    builder.setNegativeButton(R.string.ok, null);
                    return builder.create();
                } else if (action == 1) {
                    final SharedPreferences prefs = activity.getSharedPreferences("BMHPREFS", MODE_PRIVATE);
                    // The stored index selects both the checked choice and the name in the title,
                    // so it has to be 0 or 1 to match the two-entry array.
                    final int ndx = prefs.getInt("OTLTYPE", 0);
                    final String[] items = {getString(R.string.all), getString(R.string.own)};
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = requireContext().getResources().getString(R.string.fetching, items[ndx]);
                    builder.setTitle(title);
                    builder.setSingleChoiceItems(items, ndx, new OtTypeClickListener(prefs, activity));
                    builder.setNegativeButton(R.string.dismiss, null);
                    return builder.create();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.call_ward);
                    builder.setMessage(null);
                    builder.setPositiveButton(R.string.call, new CallWardClickListener(activity));
                    builder.setNegativeButton(R.string.cancel, null);
                    return builder.create();
                }
            }

            //item clicked
            SurgeryEntry item = args.getParcelable("OTLISTITEM");
            int position = args.getInt("POSITION");//position in the loaded list items

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(item.getHeading());
            String msg = item.getMessage();
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, null);

            return builder.create();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int code, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        if (permissions.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if (code == 899) {
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse(null));
            if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED)
                startActivity(intent);
        }
    }

    /**
     * Returns the whole text of a file in the app's files directory. It returns null when the file
     * is missing or empty, or when any exception occurs. The buffer holds as many chars as the
     * file has bytes, and reads repeat until read returns -1.
     */
    public static String readFile(ContextWrapper cw, String fileName) {
        File filePath;
        BufferedReader in;
        String data;
        try {
            filePath = cw.getFilesDir();
            filePath.mkdirs();
            File file = new File(filePath, fileName);
            if (file.exists()) {
                int size = (int) file.length();
                char[] buf = new char[size];

                in = new BufferedReader(new FileReader(file), size);
                StringBuilder str = new StringBuilder(size);
                while (true) {
                    int n = in.read(buf, 0, size);
                    if (n == -1)
                        break;
                    str.append(buf, 0, n);
                }
                in.close();

                data = str.toString();
                // An empty file counts as no data, so callers only need to test for null.
                data = data.length() > 0 ? data : null;
            } else
                data = null;
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * Overwrites the named file in the files directory with data, since FileWriter truncates
     * earlier content. Any exception is swallowed, so the caller cannot tell whether the save
     * worked.
     */
    public static void writeFile(ContextWrapper cw, String data, String fileName) {
        File filePath;
        BufferedWriter out;
        try {
            filePath = cw.getFilesDir();
            filePath.mkdirs();
            File file = new File(filePath, fileName);

            // The buffer size equals the data length. An empty string gives size zero, which
            // BufferedWriter rejects, so nothing is written in that case.
            out = new BufferedWriter(new FileWriter(file), data.length());
            out.write(data);
            out.flush();
            out.close();
        } catch (Exception e) {}
    }

    public boolean loading;
    public ProgressDialog progressDialog;
    public ArrayList<SurgeryEntry> items;
    /**
     * Null when no search is active. Otherwise it maps each visible row to its index in items, and
     * its size is the visible count.
     */
    public SparseIntArray filteredPositions;
    public RecyclerView list;
}
