/*
 * Shows the admitted-patient list. It loads the last saved list from iplist.json at creation,
 * fetches a fresh one over the network on each resume, and merges every JSON result into the
 * shared patients list through updateList, so the RecyclerView adapter gets item-level insert and
 * remove notices. A search query narrows the view through checkedPositions, which is null while no
 * filter is applied, and many methods branch on that null to choose between whole-list and
 * filtered behaviour. ActionDialogFragment builds the summary, list-type, call-ward and
 * per-patient dialogs from the activity's public fields, and onStop writes the list back to disk.
 */
package com.elnerel.bmh;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.google.gson.Gson;

import app.ui.DialogClickListener;
import app.ui.DialogOpenListener;
import app.ui.IPItemDialogListener;
import app.ui.IplTypeDialogListener;
import app.ui.ListAdapter;
import app.ui.ListFilter;
import app.ui.LoadingCancelListener;
import app.ui.NetworkTask2;

import com.elnerel.bmh.models.AdmittedPatient;

import androidx.core.content.ContextCompat;

public class IPActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public SharedPreferences prefs;

    public RecyclerView patientList;
    /**
     * Kept sorted, and it holds every patient even while a search is active, so it is also what
     * onStop saves.
     */
    public ArrayList<AdmittedPatient> patients;

    /**
     * Produces the today and yesterday strings given to AdmittedPatient.isNew: two-digit day,
     * unpadded month, four-digit year, joined by dashes.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-M-yyyy",Locale.US);
    public String today, yesterday;
    public MenuItem ipCountItem;
    /**
     * loading stops a second fetch from starting while one is under way; isRefresh records whether
     * patients first seen in the current fetch get marked brandNew.
     */
    public boolean loading, isRefresh;
    public ProgressDialog progressDialog;
    public Random random;
    /**
     * Null while no search filter is applied, and filterList resets it to null for an empty query.
     * When set, its values are indexes into patients, read in order by the summary dialog.
     */
    public SparseIntArray checkedPositions;
    public SearchView searchView;

    public ListFilter patientFilter;

    public String wardName, callNumber;


    /**
     * One dialog class with two roles, picked by the MENU argument: menu dialogs chosen by ACTION,
     * and a per-patient action or details dialog. All of its input is kept in the arguments
     * bundle, which the fragment manager restores when it recreates the dialog.
     */
    public static class ActionDialogFragment extends DialogFragment {

        public static final int[] optionSizes = {10,12,18};
        public static final int[] optionCounts = {2,3,2};
        public static final char[] optionCodes = {'C','N','Q'};

        /**
         * pos and rpos are passed unchanged to the item listeners; details true opens the
         * read-only details view instead of the action list.
         */
        public static ActionDialogFragment newPatientInstance(AdmittedPatient p, int pos, int rpos, boolean details){

            ActionDialogFragment af = new ActionDialogFragment();

            Bundle args = new Bundle();
            args.putParcelable("PATIENT",p);
            args.putInt("POSITION",pos);
            args.putInt("ROWPOSITION",rpos);
            args.putBoolean("MENU",false);
            args.putBoolean("DETAILS",details);
            af.setArguments(args);

            return af;

        }

        /**
         * action 0 gives the count summary, 1 the list-type chooser, and any other value the
         * call-ward dialog.
         */
        public static ActionDialogFragment newMenuInstance(int action){

            ActionDialogFragment fm = new ActionDialogFragment();

            Bundle args = new Bundle();
            args.putBoolean("MENU",true);
            args.putInt("ACTION",action);

            fm.setArguments(args);

            return fm;

        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            // The cast requires the fragment to be hosted by IPActivity, since every branch reads
            // its fields.
            IPActivity activity = (IPActivity) getActivity();

            Bundle args = getArguments();

            if(args.getBoolean("MENU")){

                int action = args.getInt("ACTION");

                if(action == 0){

                    int checkedPatients = 0, newPatients = 0, vipPatients = 0;

                    // With a search active, only the matched rows are counted, each position
                    // mapped back into patients.
                    if(activity.checkedPositions != null){

                        for(int i=0,s=activity.checkedPositions.size();i<s;i++){
                            AdmittedPatient p = activity.patients.get(activity.checkedPositions.get(i));
                            if(p.done)
                                checkedPatients++;
                            if(p.isNew(activity.today,activity.yesterday))
                                newPatients++;
                            if(p.DNV)
                                vipPatients++;
                        }

                    } else {

                        for(Object o : activity.patients){
                            AdmittedPatient p = (AdmittedPatient) o;
                            if(p.done)
                                checkedPatients++;
                            if(p.isNew(activity.today,activity.yesterday))
                                newPatients++;
                            if(p.DNV)
                                vipPatients++;
                        }
                    }

                    // This order fixes the format arguments below: new, then checked (done), then
                    // DNV.
                    int[] batchCounts = {newPatients,checkedPatients,vipPatients};

                    String subTitle = getString(activity.checkedPositions == null ? R.string.total : R.string.sr);

                    // The count shown leaves out DNV patients for the whole list but includes them
                    // for a filtered set. For example, 20 patients with 3 DNV show 17 unfiltered,
                    // while a filter matching 5 rows shows 5.
                    String title = requireContext().getResources().getString(R.string.btaptitle,
                            subTitle,
                            activity.checkedPositions == null ? activity.patients.size() - batchCounts[2] : activity.checkedPositions.size() ,
                            batchCounts[0],batchCounts[1],batchCounts[2]);

                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle(title);

                    b.setNegativeButton(R.string.ok, null);

                    // Clearing checks is offered only when at least one counted patient is done.
                    if(batchCounts[1] > 0)
                        b.setPositiveButton(R.string.clear_checks, new DialogClickListener(activity,0));
                    return b.create();

                } else if(action == 1){

                    // IPLTYPE defaults to 0 and indexes the three options, so a stored value must
                    // stay within 0 to 2.
                    int currentType = activity.prefs.getInt("IPLTYPE",0);
                    String[] options = {getString(R.string.unit),getString(R.string.department),getString(R.string.own)};
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle(requireContext().getResources().getString(R.string.fetching,options[currentType]));
                    b.setSingleChoiceItems(options,currentType,new IplTypeDialogListener(activity.prefs,activity));
                    b.setNegativeButton(R.string.dismiss, null);

                    return b.create();

                } else {

                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle(R.string.call_ward);
                    b.setMessage(activity.wardName);

                    b.setPositiveButton(R.string.call, new DialogClickListener(activity,1));
                    b.setNegativeButton(R.string.cancel, null);

                    return b.create();

                }

            } else {

                AdmittedPatient p = args.getParcelable("PATIENT");
                int pos = args.getInt("POSITION");
                int rowpos = args.getInt("ROWPOSITION");

                boolean details = args.getBoolean("DETAILS");

                // The third option's label flips between uncheck and check according to the
                // patient's done flag.
                String actionLabel = p.done ? getString(R.string.uncheck) : getString(R.string.check);

                String[] newArr = null;
                // Call Ward is offered only when the patient has a ward extension. It is appended
                // last, so the first five indexes mean the same thing in both arrays.
                if (p.WardExtn == null)
                    newArr = new String[]{"Details", "Reports", actionLabel, "Send Note", "Discharge Summary"};
                else
                    newArr = new String[]{"Details", "Reports", actionLabel, "Send Note", "Discharge Summary","Call Ward"};
                final String[] options = newArr;

                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(p.Patientname + " / " + p.AdmitWard);

                // Details mode shows the patient's text form, and Back is handled by a
                // DialogOpenListener given the same patient and positions.
                if(details) {

                    b.setMessage(p.toString());
                    b.setPositiveButton(R.string.dismiss, null);
                    b.setNegativeButton(R.string.back, new DialogOpenListener(p, pos, rowpos, activity));

                } else {
                    // Passing -1 leaves no item selected; the listener gets this fragment as well
                    // as the patient and both positions.
                    b.setSingleChoiceItems( options, -1, new IPItemDialogListener(this, p, pos, rowpos, activity) );
                    b.setPositiveButton(R.string.dismiss, null);
                }

                return b.create();
            }

        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        loading = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        patients = new ArrayList();
        random = new Random();
        patientList = (RecyclerView) findViewById(R.id.ip_list);
        // The adapter is set before the cached list is loaded because updateList sends change
        // notices to it.
        patientList.setAdapter(new ListAdapter(this));

        Date date = new Date();
        today = DATE_FORMAT.format(date);
        // Subtracting 86,400,000 ms, exactly 24 hours, gives yesterday's date string.
        date.setTime(date.getTime() - 86400000);
        yesterday = DATE_FORMAT.format(date);

        // The list saved by the last onStop appears at once. prefs is still null at this point, so
        // updateList skips its IPLSTAR write for this call.
        String fromDsk = readFile(this,"iplist.json");
        if(fromDsk != null)
            updateList(fromDsk);

        prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Linear scan by UHID that returns the first match, or null. Entries in the list need a
     * non-null UHID, since equals is called on them.
     */
    public static AdmittedPatient findByUhid(ArrayList patients, AdmittedPatient ap) {
        for (Object o : patients) {
            AdmittedPatient iter = (AdmittedPatient) o;
            if (iter.UHID.equals(ap.UHID))
                return iter;
        }
        return null;
    }

    /**
     * Merges a JSON array of patients into patients in place. The incoming list is sorted first.
     * Entries missing from it are then removed, surviving entries keep their object but take
     * PatAge and WardExtn from the new data where theirs are null, and unseen entries are inserted
     * at their sorted index. The adapter is told of each change only while no filter is active.
     */
    public final void updateList(String jsonData) {

        // Any update that is not a refresh sets IPLSTAR, which onResume passes to fetchIpList as
        // the refresh flag for the next fetch.
        if(!isRefresh && prefs != null)
            prefs.edit().putBoolean("IPLSTAR",true).apply();

        // A snapshot is taken here because the loop below removes from patients while it iterates.
        Object[] oldPatients = null;
        if (patients.size() > 0) {
            oldPatients = patients.toArray();
        }

        // jsonData must be a JSON array; an empty string gives a null array from Gson, and
        // Arrays.asList then throws.
        AdmittedPatient[] newPatientArray = new Gson().fromJson(jsonData, AdmittedPatient[].class);
        ArrayList newPatients = new ArrayList(Arrays.asList(newPatientArray));

        // Sorting both lists in the patients' natural order lets index i below serve as the
        // insertion position in the merged list.
        Collections.sort(newPatients);

        if (oldPatients != null) {

            // Remove deleted items from the list & reassign empty PatAge and WardExtn
            for (Object o5 : oldPatients) {
                AdmittedPatient p = (AdmittedPatient) o5;
                // Membership uses AdmittedPatient.equals; the UHID lookup below only fills missing
                // fields.
                if (!newPatients.contains(p)) {
                    int idx = patients.indexOf(p);
                    patients.remove(idx);
                    if(checkedPositions == null)
                        patientList.getAdapter().notifyItemRemoved(idx);
                } else {
                    if(p.PatAge==null){
                        AdmittedPatient np = findByUhid(newPatients,p);
                        if(np!=null)
                            p.PatAge = np.PatAge;
                    }
                    if(p.WardExtn==null){
                        AdmittedPatient np = findByUhid(newPatients,p);
                        if(np!=null)
                            p.WardExtn = np.WardExtn;
                    }
                }
            }

            boolean matched = false;

            // Insert new items into the list
            Object[] currentObjects = patients.toArray();
            for (int s = newPatients.size(), i = 0; i < s; i++) {
                AdmittedPatient p = (AdmittedPatient) newPatients.get(i);
                matched = false;
                for (Object currentObject : currentObjects) {
                    if (p.equals(currentObject)) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    // Only patients found by a refresh fetch are flagged brandNew; the first-load
                    // path below clears the flag instead.
                    if(isRefresh)
                        p.brandNew = true;
                    patients.add(i, p);
                    if(checkedPositions == null)
                        patientList.getAdapter().notifyItemRangeInserted(i, 1);
                }
            }

            // Run the active search again
            if(checkedPositions == null || searchView == null)
                return;
            // Reached only with a filter active and the SearchView created, so the filter is
            // rebuilt from the updated list.
            CharSequence query = searchView.getQuery();
            if(query.length() > 0)
                filterList(query.toString());

        } else {
            // Empty-list path, taken by the first load from disk or network: everything is added
            // and no one is flagged brandNew.
            patients.addAll(newPatients);
            Collections.sort(patients);

            for(Object p : patients)
                ((AdmittedPatient)p).brandNew = false;

            if(checkedPositions == null)
                patientList.getAdapter().notifyItemRangeInserted(0,patients.size());

            if(checkedPositions == null || searchView == null)
                return;
            CharSequence query = searchView.getQuery();
            if(query.length() > 0)
                filterList(query.toString());
        }

    }

    public final void onStop() {

        // Saves the full list, including rows hidden by a filter, for onCreate to reload.
        String jsonString = new Gson().toJson(patients);
        IPActivity.writeFile(this,jsonString,"iplist.json");

        super.onStop();
    }

    /**
     * Does nothing while loading is set, so no second request starts during a fetch. anim is
     * stored in isRefresh, which updateList reads.
     */
    public final void fetchIpList(boolean anim) {

        if(loading)
            return;

        loading = true;

        isRefresh = anim;

        // A progress dialog appears only when the list is empty; otherwise the fetch runs behind
        // the rows already shown.
        if (patients.size() == 0) {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading),
                    getString(R.string.plswt), true, true,
                    new LoadingCancelListener(this, 1));
        }

        // The query carries the stored mobile number from RUM (empty if unset) and the list type
        // from IPLTYPE, which defaults to 0.
        String dataPath = "https://procs.clinic.example/iplist/iplist.php?rmob="
                + prefs.getString("RUM","") + "&type="
                + prefs.getInt("IPLTYPE", 0) + "&dnv=1";

        NetworkTask2 networkTask = new NetworkTask2(this);
        networkTask.execute(new String[]{dataPath});
    }

    /**
     * Calls callNumber with the CALL action. A permission result with request code 899 that grants
     * the first permission calls this method again.
     */
    public final void callNumberNow() {
        Intent in = new Intent("android.intent.action.CALL");
        in.setData(Uri.parse(callNumber));
        // Without the call permission nothing happens here
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(in);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // IPLSTAR defaults to true, so with no stored flag the fetch runs as a refresh.
        fetchIpList(prefs.getBoolean("IPLSTAR",true));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ipmenu, menu);

        // ipCountItem stays null until the menu is built, which is why updateCountTitle checks for
        // null.
        ipCountItem = menu.findItem(R.id.ipcount);

        updateCountTitle();

        MenuItem searchItem = menu.findItem(R.id.search);
        // Kept for updateList, which re-runs the current query after new data arrives.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        return true;
    }

    /**
     * Returns the whole file from the app's files directory, or null when it is missing, empty or
     * cannot be read. The buffer is sized to the file's byte length; for an empty file
     * BufferedReader rejects a zero size, and the catch returns null.
     */
    public static String readFile(ContextWrapper cw,String fileName){
        try {
            File dir = cw.getFilesDir();
            dir.mkdirs();
            File file = new File(dir, fileName);

            if (file.exists()) {

                int length = (int) file.length();

                char[] bytes = new char[length];
                String contents;

                BufferedReader br = new BufferedReader(new FileReader(file), length);
                StringBuilder sb = new StringBuilder(length);

                int count;
                // Loops until end of stream, since one read may return fewer characters than asked
                // for.
                while ((count = br.read(bytes, 0, length)) != -1)
                    sb.append(bytes, 0, count);

                br.close();
                contents = sb.toString();

                return contents.length()>0 ? contents : null;

            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites fileName in the app's files directory with content. Every exception is swallowed,
     * so callers get no sign of a failure.
     */
    public static void writeFile(ContextWrapper cw,String content, String fileName){
        try {
            File root = cw.getFilesDir();
            root.mkdirs();

            File file = new File(root, fileName);

            BufferedWriter bufferedWriter = new BufferedWriter(
                    new FileWriter(file), content.length());

            bufferedWriter.write(content);
            bufferedWriter.flush();
            bufferedWriter.close();

        }catch(Exception e){
        }

    }

    /**
     * Sets the menu count. Unfiltered, it is the number of non-DNV patients, so 12 patients with 2
     * DNV show 10; filtered, it is the number of matched rows; with an empty list it is blank.
     */
    public final void updateCountTitle(){
        if(ipCountItem == null)
            return;

        int vipCount = 0;
        if(checkedPositions == null){
            for(Object o : patients)
                if(((AdmittedPatient)o).DNV)
                    vipCount++;
        }

        ipCountItem.setTitle(patients.size()>0 ?
                String.valueOf( checkedPositions == null ?
                        patients.size() - vipCount : checkedPositions.size() ) : ""
        );
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.iplSet) {

            // The list-type chooser is ignored while a search filter is active.
            if(checkedPositions != null)
                return true;

            ActionDialogFragment md = ActionDialogFragment.newMenuInstance(1);
            md.show(getSupportFragmentManager(), "md2");
            return true;

        } else if(id == R.id.ipcount){

            // No summary is shown for an empty list.
            if(patients.size() == 0)
                return true;

            ActionDialogFragment md = ActionDialogFragment.newMenuInstance(0);
            md.show(getSupportFragmentManager(), "md");

            return true;

        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only on request code 899 when the first permission is granted.
        if (permissions.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 899) {
            callNumberNow();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {

        // Hides the keyboard if a view has focus, then applies the query.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        filterList(query);
        return true;
    }

    /**
     * An empty or whitespace-only query removes the filter and redraws the whole list. Any other
     * query is trimmed and lower-cased with Locale.US, so "  Ward " becomes "ward", and is handed
     * to a ListFilter created on first use.
     */
    public final void filterList(final String s){

        if(s.length() == 0){
            checkedPositions = null;
            patientList.getAdapter().notifyDataSetChanged();
            updateCountTitle();
            return;
        }

        String query = s.trim().toLowerCase(Locale.US);

        if(query.length() == 0){
            checkedPositions = null;
            patientList.getAdapter().notifyDataSetChanged();
            updateCountTitle();
            return;
        }

        if(patientFilter == null)
            patientFilter = new ListFilter(this);

        patientFilter.filter(query);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {

        // Filters on each keystroke, so clearing the box restores the full list.
        filterList(newText);
        return true;
    }

}
