/*
 * Robolectric tests of the OT list screen, run against the clinic server that JobTests starts for
 * each test, with 9800000003 registered as the mobile. open builds the screen from row 1 of the
 * More screen and waits until its first fetch ends. The test then checks the listed theatres, the
 * date in the title, the count in the menu, the row and detail dialogs, and search filtering. It
 * also checks refetching a narrower set, and that a reopened screen keeps the last list when the
 * server is down.
 */
package com.elnerel.bmh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.elnerel.bmh.models.SurgeryEntry;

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
import org.robolectric.shadows.ShadowToast;

import app.ui.PatientViewHolder;

@RunWith(RobolectricTestRunner.class)
public class OtListJobsTest extends JobTests {
    @Before
    public void start() {
        registered("9800000003");
    }

    // More (BMHSC) row 1 opens the OT list; the first fetch has ended on return.
    ActivityController<OTListActivity> open() throws InterruptedException {
        ActivityController<OTListActivity> c = Robolectric.buildActivity(OTListActivity.class, more(1)).setup();
        // loading is polled through waitFor, which idles the main looper between 20 ms sleeps so
        // the fetch result can be delivered.
        waitFor(() -> !c.get().loading);
        return c;
    }

    static List<String> theatres(OTListActivity a) {
        List<String> list = new ArrayList<>();
        for (SurgeryEntry s : a.items)
            list.add(s.OTDESC);
        return list;
    }

    static PatientViewHolder row(OTListActivity a, int i) {
        return (PatientViewHolder) rowAt(a.list, i);
    }

    static void search(OTListActivity a, String query, String count) throws InterruptedException {
        Toolbar bar = a.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        // The search is done once the menu item's title equals the expected number of matches.
        waitFor(() -> count.equals(a.menuItem.getTitle().toString()));
    }

    @Test
    public void otListShowsDatesCountsSearchesDetailsAndRetypes() throws Exception {
        // Changes the patient name of the first theatre entry in the served data before the fetch,
        // so the row and dialog must show exactly what the server sent, escaped characters
        // included.
        server.data.getAsJsonArray("theatre").get(0).getAsJsonObject().addProperty("Patientname", "George Abraham \u0d1c\u0d4b");
        ActivityController<OTListActivity> c = open();
        OTListActivity a = c.get();
        assertEquals(Arrays.asList("OT 1", "OT 2", "OT 3"), theatres(a));
        assertEquals("OT List: " + IPActivity.DATE_FORMAT.format(new Date()), a.getTitle().toString());
        assertEquals("3", a.menuItem.getTitle().toString());
        PatientViewHolder r = row(a, 0);
        assertEquals("George Abraham \u0d1c\u0d4b", r.patient.getText().toString());
        assertEquals("Laparoscopic cholecystectomy", r.surgery.getText().toString());

        r.itemView.performClick();
        AlertDialog d = latest();
        assertTrue(text(d).contains("George Abraham \u0d1c\u0d4b 35/M\n"));
        assertTrue(text(d).contains("UHID: 00120077\n"));
        d.dismiss();
        shadowOf(a).clickMenuItem(R.id.ipcount);
        d = latest();
        assertTrue(text(d).contains("Total: 3\n"));
        d.dismiss();

        search(a, "appendic", "1");
        assertEquals("Rekha Nair", row(a, 0).patient.getText().toString());
        search(a, "", "3");
        // An empty query drops the filter entirely rather than keeping a full list of positions.
        assertNull(a.filteredPositions);

        shadowOf(a).clickMenuItem(R.id.iplSet);
        d = latest();
        assertTrue(text(d).contains("Fetching: All\n"));
        // Picks the second option of the fetch setting dialog; the refetch then lists two
        // theatres.
        d.getListView().performItemClick(null, 1, 1);
        waitFor(() -> !a.loading);
        assertEquals(Arrays.asList("OT 1", "OT 2"), theatres(a));
        assertEquals("2", a.menuItem.getTitle().toString());

        c.pause().stop().destroy();
        // With the server stopped, the reopened screen still lists the two theatres of the last
        // fetch and shows the no-connection toast.
        server.stop();
        OTListActivity again = open().get();
        assertEquals(Arrays.asList("OT 1", "OT 2"), theatres(again));
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
