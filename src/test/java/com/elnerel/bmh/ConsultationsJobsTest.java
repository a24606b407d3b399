/*
 * Robolectric tests of the consultations screen against the test server from JobTests, starting
 * with a registered number. Every helper goes through the real UI: rows are read from
 * consultationList, buttons are clicked, and the add and edit screen runs as its own activity
 * whose result is handed back. Pushes go through the messaging service. Fetches finish off the
 * main thread, so tests wait on the loading flag, and the LASTID preference is checked after the
 * fetch.
 */
package com.elnerel.bmh;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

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

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class ConsultationsJobsTest extends JobTests {
    private SharedPreferences prefs;

    @Before
    public void start() {
        // Runs before every test, so each starts with this number stored as registered; the first
        // test finds the server holding two requests for it.
        prefs = registered("9800000001");
    }

    private static ActivityController<ConsultationsActivity> open() throws InterruptedException {
        ActivityController<ConsultationsActivity> c = Robolectric.buildActivity(ConsultationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultationsActivity.class)).setup();
        // The first fetch starts during setup and finishes later, so the controller is returned
        // only once loading has dropped.
        waitFor(() -> !c.get().loading);
        return c;
    }

    private static View row(ConsultationsActivity a, int position, int id) {
        return rowAt(a.consultationList, position).itemView.findViewById(id);
    }

    private static String ward(ConsultationsActivity a, int position) {
        return ((TextView) row(a, position, R.id.ward)).getText().toString();
    }

    private static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Runs AddConsultationActivity with the intent the screen started and hands its result back. */
    private static void addOrEdit(ConsultationsActivity a, String ward, String detail) {
        // getNextStartedActivity removes the intent it returns, so each call takes the screen's
        // latest unconsumed start; receiveResult then delivers the result with that intent's
        // request code.
        Intent started = shadowOf(a).getNextStartedActivity();
        AddConsultationActivity add = Robolectric.buildActivity(AddConsultationActivity.class, started).setup().get();
        add.wardField.setText(ward);
        add.detailField.setText(detail);
        find(add.findViewById(android.R.id.content), add.getString(R.string.ok)).performClick();
        shadowOf(a).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test // job 15: fetch, star, LASTID, done, delete with undo, kept over a stop
    public void requestsAppearStarredAndDoneAndDeleteWithUndoChangeTheList() throws Exception {
        ActivityController<ConsultationsActivity> c = open();
        ConsultationsActivity a = c.get();
        assertEquals(2, a.consultations.size());
        assertEquals("\u2605 Ward 2A 3201", ward(a, 0));
        assertEquals("\u2605 Ward 5A 3501", ward(a, 1));
        // LASTID now holds 2, the last of the two fetched ids.
        assertEquals(2, prefs.getInt("LASTID", 0));
        assertFalse(a.progressDialog.isShowing());
        row(a, 0, R.id.doneCB).performClick();
        assertTrue(a.consultations.get(0).done);
        assertEquals("Ward 2A 3201", ward(a, 0));
        row(a, 1, R.id.deleteBtn).performClick();
        // The delete's undo bar appears through the main looper, which must run before the bar can
        // be found by its UNDO text.
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.consultations.size());
        View undo = find(a.findViewById(R.id.consultation_home), app.getString(R.string.UNDO));
        undo.performClick();
        assertEquals(2, a.consultations.size());
        assertEquals("\u2605 Ward 5A 3501", ward(a, 1));
        // Destroying and reopening refetches the list, and the done mark must survive it, so that
        // mark is kept outside the activity.
        c.pause().stop().destroy();
        ConsultationsActivity again = open().get();
        assertEquals(2, again.consultations.size());
        assertTrue(again.consultations.get(0).done);
    }

    /** One mark a row, '*' for a starred one, after a redraw that binds each row anew. */
    private static String stars(ConsultationsActivity a) {
        // Rebinding every row makes the stars reflect the list's current state rather than views
        // bound before a delete.
        a.consultationList.getAdapter().notifyDataSetChanged();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.consultations.size(); i++)
            s.append(ward(a, i).startsWith("\u2605") ? '*' : '-');
        return s.toString();
    }

    @Test // job 15: a delete, with or without undo, leaves the stars on the new requests
    public void starsStayOnTheNewRequestsAfterADelete() throws Exception {
        // Two more requests give four rows, and marking the bottom one done gives "***-".
        server.addRequest("9800000001", "Ward 6C 3601", "Palpitations");
        Thread.sleep(5);
        server.addRequest("9800000001", "ICU 3901", "Sepsis review");
        ConsultationsActivity a = open().get();
        row(a, 3, R.id.doneCB).performClick();
        assertEquals("***-", stars(a));
        row(a, 0, R.id.deleteBtn).performClick();
        // Five seconds of main-looper time pass before the next step, and the first delete stands,
        // leaving three rows.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("**-", stars(a));
        row(a, 0, R.id.deleteBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Undoing the second delete must put Ward 6C back at row 0 with its star, not hand that
        // star to another row.
        find(a.findViewById(R.id.consultation_home), app.getString(R.string.UNDO)).performClick();
        assertEquals("Ward 6C 3601", a.consultations.get(0).Ward);
        assertEquals("**-", stars(a));
    }

    @Test // job 15: add (request 101) and edit (request 102 from editBtn)
    public void addedAndEditedRequestsShow() throws Exception {
        ConsultationsActivity a = open().get();
        ((ViewGroup) a.findViewById(R.id.consultation_home)).getChildAt(2).performClick();
        addOrEdit(a, "ICU 3901", "Sepsis review");
        assertEquals(3, a.consultations.size());
        // A request added here is listed first and without a star, ahead of the starred fetched
        // ones.
        assertEquals("ICU 3901", ward(a, 0));
        assertEquals("\u2605 Ward 2A 3201", ward(a, 1));
        row(a, 1, R.id.editBtn).performClick();
        // The edit button starts the same screen with request code 102; afterwards the detail
        // changes in place and the count stays at 3.
        assertEquals(102, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        addOrEdit(a, "Ward 2A 3201", "Cardiac fitness before hernia repair");
        assertEquals("Cardiac fitness before hernia repair", ((TextView) row(a, 1, R.id.detail)).getText().toString());
        assertEquals(3, a.consultations.size());
    }

    @Test // job 15 / job 10: a push with a cid refreshes the open screen
    public void pushWithCidRefreshesTheOpenScreen() throws Exception {
        ConsultationsActivity a = open().get();
        int cid = server.addRequest("9800000001", "Ward 6C \u00b7 3601", "Palpitations");
        Bundle data = new Bundle();
        data.putString("cid", String.valueOf(cid));
        data.putString("title", "New consultation");
        data.putString("body", "Ward 6C \u00b7 3601");
        // The message carries cid, title and body as data; the lines after it check that the
        // service broadcasts an intent with no component.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        // Robolectric hands registered receivers the ContextImpl, a device the activity itself;
        // an intent naming a component would reach no receiver registered at run time
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertNull(sent.getComponent());
        assertTrue(shadowOf(app).getReceiversForIntent(sent).contains(a.refreshReceiver));
        // The broadcast is delivered by hand, then the test waits for the refetch to list three
        // requests, with the pushed one first and LASTID equal to its cid.
        a.refreshReceiver.onReceive(a, sent);
        waitFor(() -> a.consultations.size() == 3);
        assertEquals("\u2605 Ward 6C \u00b7 3601", ward(a, 0));
        assertEquals(cid, prefs.getInt("LASTID", 0));
    }

    @Test // job 15: the ward's details dialog → confirm → CALL_PHONE (99) → call
    public void wardCallDialsItsExtensionAfterThePermission() throws Exception {
        ConsultationsActivity a = open().get();
        // Tapping the detail opens the ward's dialog; its positive button leads to a confirmation
        // whose positive button asks for CALL_PHONE with code 99.
        row(a, 0, R.id.detail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        // The dialled number ends in the ward's extension, 3201.
        grantedCallDials(a, 99, "tel:+915550103201");
    }

    @Test // rule: a ward with no extension gives no prompt
    public void wardWithoutExtensionGivesNoPrompt() throws Exception {
        ConsultationsActivity a = open().get();
        ((ViewGroup) a.findViewById(R.id.consultation_home)).getChildAt(2).performClick();
        addOrEdit(a, "Casualty", "");
        Dialog before = ShadowDialog.getLatestDialog();
        // Casualty has no extension, so tapping its ward must leave the latest dialog the same one
        // as before.
        row(a, 0, R.id.ward).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test // rules: "1" (none newer, nothing to list), server down, a non-JSON reply
    public void fetchHandlesNoneNewerServerDownAndErrorReplies() throws Exception {
        // The server has nothing newer for this number, so the list stays empty and LASTID stays
        // 0, with no toast and no spinner.
        prefs.edit().putString("RUM", "9800000003").commit();
        ConsultationsActivity a = open().get();
        assertEquals(0, a.consultations.size());
        assertEquals(0, prefs.getInt("LASTID", 0));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(a.progressDialog.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // With the server stopped, a refresh must end with the no_connection toast and the
        // progress dialog closed.
        server.stop();
        a.refresh();
        waitFor(() -> !a.loading);
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", e -> {
            // A single byte '0' with status 200 is a body that is not the expected JSON; it must
            // end in the error toast with the list still empty.
            e.sendResponseHeaders(200, 1);
            e.getResponseBody().write('0');
            e.close();
        });
        broken.start();
        // The clinic.port property points the next refresh at the broken server.
        System.setProperty("clinic.port", String.valueOf(broken.getAddress().getPort()));
        a.refresh();
        waitFor(() -> !a.loading);
        broken.stop(0);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.consultations.size());
    }
}
