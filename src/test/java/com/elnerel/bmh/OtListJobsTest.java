package com.elnerel.bmh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.models.SurgeryEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.PatientViewHolder;
import stubs.clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class OtListJobsTest {
    ClinicServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = ClinicServer.start();
        app.getSharedPreferences("BMHPREFS", 0).edit().putString("RUM", "9800000003").apply();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // More (BMHSC) row 1 opens the OT list; the first fetch has ended on return.
    ActivityController<OTListActivity> open() throws InterruptedException {
        BMHSC more = Robolectric.buildActivity(BMHSC.class).setup().get();
        more.onItemClick(null, null, 1, 1);
        ActivityController<OTListActivity> c = Robolectric.buildActivity(OTListActivity.class, shadowOf(more).getNextStartedActivity()).setup();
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
        RecyclerView list = a.list;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (PatientViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void search(OTListActivity a, String query, String count) throws InterruptedException {
        Toolbar bar = a.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        waitFor(() -> count.equals(a.menuItem.getTitle().toString()));
    }

    @Test
    public void otListShowsDatesCountsSearchesDetailsAndRetypes() throws Exception {
        ActivityController<OTListActivity> c = open();
        OTListActivity a = c.get();
        assertEquals(Arrays.asList("OT 1", "OT 2", "OT 3"), theatres(a));
        assertEquals("OT List: " + IPActivity.DATE_FORMAT.format(new Date()), a.getTitle().toString());
        assertEquals("3", a.menuItem.getTitle().toString());
        PatientViewHolder r = row(a, 0);
        assertEquals("George Abraham", r.patient.getText().toString());
        assertEquals("Laparoscopic cholecystectomy", r.surgery.getText().toString());

        r.itemView.performClick();
        AlertDialog d = latest();
        assertTrue(text(d.getWindow().getDecorView()).contains("George Abraham 35/M\n"));
        assertTrue(text(d.getWindow().getDecorView()).contains("UHID: 00120077\n"));
        d.dismiss();
        shadowOf(a).clickMenuItem(R.id.ipcount);
        d = latest();
        assertTrue(text(d.getWindow().getDecorView()).contains("Total: 3\n"));
        d.dismiss();

        search(a, "appendic", "1");
        assertEquals("Rekha Nair", row(a, 0).patient.getText().toString());
        search(a, "", "3");
        assertNull(a.filteredPositions);

        shadowOf(a).clickMenuItem(R.id.iplSet);
        d = latest();
        assertTrue(text(d.getWindow().getDecorView()).contains("Fetching: All\n"));
        d.getListView().performItemClick(null, 1, 1);
        waitFor(() -> !a.loading);
        assertEquals(Arrays.asList("OT 1", "OT 2"), theatres(a));
        assertEquals("2", a.menuItem.getTitle().toString());

        c.pause().stop().destroy();
        server.stop();
        OTListActivity again = open().get();
        assertEquals(Arrays.asList("OT 1", "OT 2"), theatres(again));
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
