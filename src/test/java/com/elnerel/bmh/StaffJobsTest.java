/*
 * Robolectric tests of staff screens against the clinic server, with 9800000001 registered as the
 * mobile before each test. The notes tests open NotesActivity for a UHID and submit text. They
 * then check what the server received and what a later screen for the same or another UHID shows.
 * The contacts tests open ContactsActivity, which lists contacts read from Firebase Realtime
 * Database with a signed-in user. They follow a row tap through a confirmation dialog and the
 * CALL_PHONE permission request to the call.
 */
package com.elnerel.bmh;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest extends JobTests {
    @Before
    public void start() {
        registered("9800000001");
    }

    /** The intent IPItemDialogListener builds for "Send note". */
    private NotesActivity notes(String uhid) {
        Intent intent = new Intent(app, NotesActivity.class).putExtra("com.elnerel.bmh.UHID", uhid);
        return Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
    }

    private static ContactsActivity contacts() {
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)).setup().get();
        // Idles the main looper twice, so results posted by the first pass and anything they post
        // in turn run before the list is checked.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test // job 13
    public void noteReachesTheServerAndIsShownNextTime() throws Exception {
        NotesActivity a = notes("00104521");
        assertEquals("", a.noteInput.getText().toString());
        a.noteInput.setText("Review echo & start beta blocker");
        a.submitButton.performClick();
        // The screen finishes only once the server has accepted the note, so waiting for finishing
        // also waits for the send.
        waitFor(() -> a.isFinishing());
        assertEquals(1, server.notes.size());
        Map<String, String> note = server.notes.get(0);
        assertEquals("9800000001", note.get("mobile"));
        assertEquals("00104521", note.get("uhid"));
        assertEquals("Review echo & start beta blocker", note.get("note"));
        // A new screen for the same UHID shows the note that was sent, while another UHID starts
        // empty.
        assertEquals("Review echo & start beta blocker", notes("00104521").noteInput.getText().toString());
        assertEquals("", notes("00098712").noteInput.getText().toString());
    }

    @Test // rule: a note is kept only once the server has it; until then the screen stays with it
    public void noteIsNotKeptWhenTheServerIsDown() throws Exception {
        server.stop();
        NotesActivity a = notes("00104521");
        a.noteInput.setText("Not sent");
        a.submitButton.performClick();
        // The submit button is enabled again when the failed send ends, which is the signal to
        // check the outcome.
        waitFor(() -> a.submitButton.isEnabled());
        assertFalse(a.isFinishing());
        assertEquals("Not sent", a.noteInput.getText().toString());
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // No note file is written for the UHID when the server never received the note.
        assertFalse(new File(app.getFilesDir(), "note00104521.txt").exists());
    }

    @Test // job 16
    public void contactsAreListedAndATapDialsAfterConfirmAndPermission() throws Exception {
        ContactsActivity a = contacts();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(3, a.contacts.size());
        assertFalse(a.progressDialog.isShowing());
        View row = rowAt(a.contactList, 1).itemView;
        assertEquals("Blood Bank", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The number is shown through the dispNum string resource, filled with the extension 1601.
        assertEquals(app.getString(R.string.dispNum, "1601"), ((TextView) row.findViewById(R.id.number)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation dialog is a DialogFragment added under the tag "d".
        DialogFragment confirm = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("d");
        AlertDialog dialog = (AlertDialog) confirm.getDialog();
        assertEquals("1601", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming asks for CALL_PHONE with request code 99; grantedCallDials then grants it and
        // checks the number that is dialled.
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        grantedCallDials(a, 99, "tel:+915550101601");
    }

    @Test // rule: no contacts in the database → the message, nothing listed
    public void emptyContactsShowTheMessage() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        // Clears the contacts node, so the screen loads an empty list and shows the lfptl message.
        FirebaseDatabase.getInstance().getReference("contacts").setValue(null);
        ContactsActivity a = contacts();
        assertEquals(0, a.contacts.size());
        assertFalse(a.progressDialog.isShowing());
        assertEquals(app.getString(R.string.lfptl), ShadowToast.getTextOfLatestToast());
    }
}
