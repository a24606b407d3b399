package com.elnerel.bmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.clinic.ClinicServer;

/** What the job tests share: the clinic stand-in started for each test, and small helpers. */
public abstract class JobTests {
    static final String CALL_PHONE = "android.permission.CALL_PHONE";
    ClinicServer server;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ClinicServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Keeps the mobile as the registered user's (RUM), as registration does. */
    SharedPreferences registered(String mobile) {
        SharedPreferences prefs = app.getSharedPreferences("BMHPREFS", 0);
        prefs.edit().putString("RUM", mobile).commit();
        return prefs;
    }

    /** Sleeps 20 ms and idles the main looper, at most {@code tries} times, until the condition holds; gives the condition. */
    static boolean waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(waitFor(300, condition));
    }

    /** The intent that row {@code row} of the More screen (BMHSC), opened as the bottom bar does, starts. */
    static Intent more(int row) {
        BMHSC more = Robolectric.buildActivity(BMHSC.class, new Intent().putExtra("mode", true)).setup().get();
        ((ListView) more.findViewById(R.id.sc_list)).performItemClick(null, row, row);
        return shadowOf(more).getNextStartedActivity();
    }

    /** Lays the list out on a 1080 x 4000 screen and gives the row at the position. */
    static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The first view, depth first, that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null)
                return found;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of every TextView under the view, a line each. */
    static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String text(Dialog d) {
        return text(d.getWindow().getDecorView());
    }

    static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The screen asked for CALL_PHONE; grants it as the system would and checks that the number is then dialled. */
    static void grantedCallDials(Activity a, int requestCode, String tel) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        a.onRequestPermissionsResult(requestCode, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        dials(a, tel);
    }

    /** The last activity the screen started dials the number. */
    static void dials(Activity a, String tel) {
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
    }
}
