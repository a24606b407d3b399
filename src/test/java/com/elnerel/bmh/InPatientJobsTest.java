/*
 * Robolectric tests for IPActivity, the in-patient list opened from row 0 of the More screen. Each
 * open waits until the first fetch ends. The tests check how the server list is cached in
 * iplist.json on destroy and merged with the cached done flags on the next open. They also cover
 * counting and searching, switching the fetch type, and each option of a patient's action dialog.
 * Further tests check that a failed fetch falls back to the cache, and cover AdmittedPatient's
 * isNew and equals and ListFilter's word-start matching.
 */
package com.elnerel.bmh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elnerel.bmh.models.AdmittedPatient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.ListFilter;
import app.ui.PatientViewHolder;

@RunWith(RobolectricTestRunner.class)
public class InPatientJobsTest extends JobTests {
    @Before
    public void start() {
        registered("9800000001");
    }

    // More (BMHSC) row 0 opens the in-patient list; the first fetch has ended on return.
    ActivityController<IPActivity> open() throws InterruptedException {
        ActivityController<IPActivity> c = Robolectric.buildActivity(IPActivity.class, more(0)).setup();
        waitFor(() -> !c.get().loading);
        return c;
    }

    static List<String> uhids(IPActivity a) {
        // UHIDs in list order, so tests check both content and sort order.
        List<String> list = new ArrayList<>();
        for (AdmittedPatient p : a.patients)
            list.add(p.UHID);
        return list;
    }

    static PatientViewHolder row(IPActivity a, int i) {
        // Rows are read through their view holders, which give access to the patient and
        // anaesthetist text views.
        return (PatientViewHolder) rowAt(a.patientList, i);
    }

    // Taps a row and picks an option of its action dialog (none for -1); gives the latest dialog.
    static AlertDialog choose(IPActivity a, int row, int which) {
        row(a, row).itemView.performClick();
        AlertDialog d = latest();
        if (which >= 0)
            d.getListView().performItemClick(null, which, which);
        // Picking an option can open a new dialog, so latest() is read again after the click.
        return latest();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void search(IPActivity a, String query, String count) throws InterruptedException {
        a.searchView.setQuery(query, false);
        // The count menu item's title serves as the sign that filtering has finished: the wait
        // ends when it shows the expected count.
        waitFor(() -> count.equals(a.ipCountItem.getTitle().toString()));
    }

    @Test
    public void inPatientListIsCachedMergedCountedSearchedAndRetyped() throws Exception {
        ActivityController<IPActivity> c = open();
        IPActivity a = c.get();
        // Three patients are listed but the count shows 2. The count dialog gives Total 2, New 2,
        // Checked 0 and DNV 1, and row 0 carries the DNV mark.
        assertEquals(Arrays.asList("00087005", "00098712", "00104521"), uhids(a));
        assertEquals("2", a.ipCountItem.getTitle().toString());
        assertEquals("Suresh Pillai", row(a, 0).patient.getText().toString());
        assertEquals("DNV", row(a, 0).anaesthetist.getText().toString());
        assertEquals("New", row(a, 1).anaesthetist.getText().toString());

        shadowOf(a).clickMenuItem(R.id.ipcount);
        AlertDialog d = latest();
        assertTrue(text(d).contains("Total: 2\nNew: 2 Checked: 0 DNV: 1"));
        // The positive button is hidden while no patient is checked. Once patient 1 is marked done
        // it appears, and pressing it clears that check.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        d.dismiss();
        a.patients.get(1).done = true;
        shadowOf(a).clickMenuItem(R.id.ipcount);
        d = latest();
        assertTrue(text(d).contains("Checked: 1"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.patients.get(1).done);

        // Destroying the screen writes the list to iplist.json, and patient 0's done flag comes
        // back from the cache on the next open.
        a.patients.get(0).done = true;
        c.pause().stop().destroy();
        assertTrue(IPActivity.readFile(a, "iplist.json").contains("00104521"));
        // The server's list changes between opens: a copy of its first patient, with a new UHID, a
        // non-ASCII name and bed 3B-07, is appended, and the first patient is removed.
        JsonArray patients = server.data.getAsJsonArray("patients");
        JsonObject added = patients.get(0).getAsJsonObject().deepCopy();
        added.addProperty("UHID", "00140001");
        added.addProperty("Patientname", "Latha Nair \u0d32\u0d24");
        added.addProperty("Admitbed", "3B-07");
        patients.add(added);
        patients.remove(0);

        a = open().get();
        // After the merge, 00104521 is gone and the new patient sits between the others. The
        // cached done flag of 00087005 is kept, and the new patient's name is shown with a star in
        // front.
        assertEquals(Arrays.asList("00087005", "00140001", "00098712"), uhids(a));
        assertTrue(a.patients.get(0).done);
        assertEquals("\u2605 Latha Nair \u0d32\u0d24", row(a, 1).patient.getText().toString());
        assertEquals("Mary Varghese", row(a, 2).patient.getText().toString());

        // A plain query filters by name. A leading * gives other counts ("*asha" 3, "*mary" 0).
        // Clearing the query restores the count of 2 and leaves no checked positions.
        search(a, "mary", "1");
        assertEquals("Mary Varghese", row(a, 0).patient.getText().toString());
        search(a, "*asha", "3");
        search(a, "*mary", "0");
        search(a, "", "2");
        assertNull(a.checkedPositions);

        // The settings dialog shows the current fetch type. Picking item 1 stores IPLTYPE 1 and
        // fetches again, which brings in 00110034 and a count of 3.
        shadowOf(a).clickMenuItem(R.id.iplSet);
        d = latest();
        assertTrue(text(d).contains("Fetching: Unit"));
        d.getListView().performItemClick(null, 1, 1);
        IPActivity ip = a;
        waitFor(() -> !ip.loading);
        assertEquals(1, a.prefs.getInt("IPLTYPE", 0));
        assertTrue(uhids(a).contains("00110034"));
        assertEquals("3", a.ipCountItem.getTitle().toString());
    }

    @Test
    public void eachPatientActionDoesItsPart() throws Exception {
        IPActivity a = open().get();
        AlertDialog d = choose(a, 1, -1);
        // The action dialog has six options. Option 0 shows the details with the UHID, and options
        // 1 and 4 open the report and summary pages for that UHID.
        assertEquals(6, d.getListView().getAdapter().getCount());
        d.dismiss();
        assertTrue(text(choose(a, 1, 0)).contains("UHID: 00098712\n"));
        latest().dismiss();

        choose(a, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://procs.clinic.example/iplist/report.php?uhid=00098712", i.getDataString());
        choose(a, 1, 4);
        assertEquals("https://procs.clinic.example/iplist/summary.php?uhid=00098712", shadowOf(a).getNextStartedActivity().getDataString());

        // Option 2 toggles the check: the row text gains " ✓ Checked" and the option reads Uncheck
        // until it is pressed again.
        choose(a, 1, 2);
        assertTrue(a.patients.get(1).done);
        assertEquals("New \u2713 Checked", row(a, 1).anaesthetist.getText().toString());
        d = choose(a, 1, -1);
        assertEquals("Uncheck", d.getListView().getAdapter().getItem(2));
        d.getListView().performItemClick(null, 2, 2);
        assertFalse(a.patients.get(1).done);

        // Option 3 opens NotesActivity with the patient's UHID as an extra.
        choose(a, 1, 3);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("00098712", i.getStringExtra("com.elnerel.bmh.UHID"));

        // Option 5 shows the ward with a call button; the call uses permission request code 899
        // and dials extension 3302.
        d = choose(a, 1, 5);
        assertTrue(text(d).contains("Ward 3B"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        grantedCallDials(a, 899, "tel:3302");
    }

    @Test
    public void aServerFailureKeepsTheListAndTellsTheUser() throws Exception {
        // The first open writes the cache on destroy. With the server stopped, the next open shows
        // the three cached patients and the no_connection toast.
        open().pause().stop().destroy();
        server.stop();
        IPActivity a = open().get();
        assertEquals(3, a.patients.size());
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    static AdmittedPatient patient(String json) {
        return new Gson().fromJson(json, AdmittedPatient.class);
    }

    @Test
    public void admittedPatientIsNewAndEquals() {
        String today = IPActivity.DATE_FORMAT.format(new Date());
        // 86400000 ms is one day, giving yesterday's date in the list's own date format.
        String yesterday = IPActivity.DATE_FORMAT.format(new Date(System.currentTimeMillis() - 86400000));
        // Admissions today count as new at 07:00 am. Yesterday, 09:15 am and 03:45 pm are new
        // while 07:30 am and 12:10 am are not, and the 2000 date is not new.
        String[][] cases = {{today, "07:00 am", "true"}, {yesterday, "03:45 pm", "true"}, {yesterday, "09:15 am", "true"},
                {yesterday, "07:30 am", "false"}, {yesterday, "12:10 am", "false"}, {"1-1-2000", "03:45 pm", "false"}};
        for (String[] c : cases) {
            AdmittedPatient p = patient("{UHID:'1',Admitbed:'B1',AdmitDate:'" + c[0] + "',AdmitTime:'" + c[1] + "'}");
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), p.isNew(today, yesterday));
            // The same answers come back when the two date arguments are "x" and "y", so for these
            // cases the result does not depend on them.
            assertEquals(Boolean.parseBoolean(c[2]), p.isNew("x", "y"));
        }
        AdmittedPatient p = patient("{UHID:'1',Admitbed:'B1'}");
        // Equality needs the same UHID, bed, DNV flag and notes, while age and the done flag are
        // ignored. The notes case is checked in both directions.
        assertEquals(p, patient("{UHID:'1',Admitbed:'B1',PatAge:'40',done:true}"));
        assertNotEquals(p, patient("{UHID:'1',Admitbed:'B2'}"));
        assertNotEquals(p, patient("{UHID:'2',Admitbed:'B1'}"));
        assertNotEquals(p, patient("{UHID:'1',Admitbed:'B1',DNV:true}"));
        assertNotEquals(p, patient("{UHID:'1',Admitbed:'B1',Notes:'n'}"));
        assertNotEquals(patient("{UHID:'1',Admitbed:'B1',Notes:'n'}"), p);
        assertEquals(patient("{UHID:'1',Admitbed:'B1',Notes:'n'}"), patient("{UHID:'1',Admitbed:'B1',Notes:'n'}"));
    }

    @Test
    public void matchWordsFindsWordStartsInAnyString() {
        // A match must begin a word, either at the start of any string in the array or after a
        // space or dot. So "sm" inside "johnsmith" and "b" inside "ward 3b" fail, as does "abc"
        // against "ab".
        assertTrue(ListFilter.matchWords(new String[]{"Mary Varghese"}, 0, "varg", 4));
        assertTrue(ListFilter.matchWords(new String[]{"john.smith"}, 0, "sm", 2));
        assertFalse(ListFilter.matchWords(new String[]{"johnsmith"}, 0, "sm", 2));
        assertTrue(ListFilter.matchWords(new String[]{"ab", "Cardiology"}, 0, "card", 4));
        assertTrue(ListFilter.matchWords(new String[]{"card", "x"}, 0, "card", 4));
        assertFalse(ListFilter.matchWords(new String[]{"ab", "x y"}, 0, "abc", 3));
        assertFalse(ListFilter.matchWords(new String[]{"ward 3b", ""}, 0, "b", 1));
    }
}
