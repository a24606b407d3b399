/*
 * Robolectric tests for BMHQView in its two modes: the directory search, opened with the dQ extra,
 * and the location search, opened from the More screen. Small helpers type into the search field,
 * read the adapter's rows, tap or long-press list positions, and press dialog buttons. After each
 * button press they drain the main looper so the resulting intent or dialog can be checked. The
 * tests cover the result lists, the call, SMS and save-contact intents, and favourites and
 * bookmarks that last across reopened screens. They also check how a published cnt_ver clears
 * favourites, which error toasts the user sees, and how formatLabel rewrites labels.
 */
package com.elnerel.bmh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.NetworkTask;

@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest extends JobTests {
    @Before
    public void start() {
        // Every test runs with 9800000001 registered, the same number that shows as Dr Asha
        // Menon's mobile entry in the results below.
        registered("9800000001");
    }

    // The intents the bottom bar (HomeCallbacks) and the More screen (BMHSC row 4) build.
    Intent intent(boolean directory) {
        // The directory screen is the one launched with the dQ extra set to true. Otherwise the
        // More screen's row 4 intent is used, which opens the screen titled Search Locations.
        if (directory)
            return new Intent(app, BMHQView.class).putExtra("com.elnerel.bmh.dQ", true);
        return more(4);
    }

    static List<String> rows(BMHQView q) {
        // Copies the adapter's items in order so assertions can compare whole result lists of
        // display strings such as "Blood Bank - 1601".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < q.adapter.getCount(); i++)
            rows.add((String) q.adapter.getItem(i));
        return rows;
    }

    static void type(BMHQView q, String text) throws InterruptedException {
        EditText edit = q.findViewById(R.id.editBMHQ);
        edit.requestFocus();
        // Only the text is set, with no Enter key and no search action. A text change alone starts
        // the search here, and the wait ends once the searching flag clears.
        edit.setText(text);
        waitFor(() -> !q.searching);
    }

    static AlertDialog tap(BMHQView q, int position) {
        ((ListView) q.findViewById(R.id.bmhqListView)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void longPress(BMHQView q, int position) {
        ListView list = q.findViewById(R.id.bmhqListView);
        // Calls the long-click listener directly, using the same position convention as tap. In
        // the directory screen this adds or removes a favourite, as the row lists after each
        // reopen show.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Draining the looper after the click lets any activity start or dialog that the button
        // causes happen before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void directorySearchOffersCallMessageSaveAndKeepsFavourites() throws Exception {
        // setup() takes the activity through create, start and resume, so the title and views are
        // live.
        ActivityController<BMHQView> c = Robolectric.buildActivity(BMHQView.class, intent(true)).setup();
        BMHQView q = c.get();
        assertEquals("Search Directory", q.getTitle().toString());
        EditText edit = q.findViewById(R.id.editBMHQ);
        edit.requestFocus();
        edit.setText("bl");
        // The first query is sent with the Enter key and the second with the IME search action, so
        // both triggers are exercised.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> !q.searching);
        assertEquals(Arrays.asList("Blood Bank - 1601"), rows(q));
        edit.setText("ph");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !q.searching);
        assertEquals(Arrays.asList("Pharmacy Counter - 1501"), rows(q));
        type(q, "card");
        // "card" gives three results: the desk extension and two mobiles, each shown as the name,
        // an optional [Mobile] marker, and the number.
        assertEquals(Arrays.asList("Dr Asha Menon - 2101", "Dr Asha Menon [Mobile] - 9800000001",
                "Dr Ravi Kumar [Mobile] - 9800000002"), rows(q));
        assertEquals("Search Results - Tap for Available Options",
                ((TextView) q.findViewById(R.id.bmhqHeadTextView)).getText().toString());

        AlertDialog d = tap(q, 2);
        // The dialog title adds the +91 prefix to the mobile number. The neutral button sends an
        // SMS to that number, the positive one calls it, and the negative one saves it as a
        // contact.
        assertEquals("Dr Asha Menon\n+919800000001 [Mobile]", shadowOf(d).getTitle().toString());
        assertEquals("Department: Cardiology", shadowOf(d).getMessage().toString());
        click(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("sms:+919800000001", shadowOf(q).getNextStartedActivity().getDataString());
        // The dialog is opened again for each button because a button click dismisses an
        // AlertDialog.
        click(tap(q, 2), AlertDialog.BUTTON_POSITIVE);
        grantedCallDials(q, 1, "tel:+919800000001");
        click(tap(q, 2), AlertDialog.BUTTON_NEGATIVE);
        Intent save = shadowOf(q).getNextStartedActivity();
        // The save intent carries the name, the prefixed number, and the department as the job
        // title.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        assertEquals("Dr Asha Menon", save.getStringExtra("name"));
        assertEquals("+919800000001", save.getStringExtra("phone"));
        assertEquals("Cardiology", save.getStringExtra("job_title"));
        // Position 3 is rows index 2, Dr Ravi Kumar's mobile; the reopened screen lists him among
        // the favourites.
        longPress(q, 3);
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(BMHQView.class, intent(true)).setup();
        BMHQView again = c.get();
        // With no query, a fresh screen shows the stored favourites. Long-pressing position 1
        // (index 0) removes Dr Asha Menon, and that removal survives another reopen.
        assertEquals(Arrays.asList("Dr Asha Menon [Mobile] - 9800000001", "Dr Ravi Kumar [Mobile] - 9800000002"), rows(again));
        longPress(again, 1);
        assertEquals(Arrays.asList("Dr Ravi Kumar [Mobile] - 9800000002"), rows(again));
        assertFalse(again.favourites.has("9800000001"));
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(BMHQView.class, intent(true)).setup();
        assertEquals(Arrays.asList("Dr Ravi Kumar [Mobile] - 9800000002"), rows(c.get()));
        c.pause().stop().destroy();

        // After cnt_ver is published as 2, the next directory screen opens with no favourites.
        FirebaseRemoteConfig.getInstance().publish("cnt_ver", 2);
        c = Robolectric.buildActivity(BMHQView.class, intent(true)).setup();
        assertTrue(rows(c.get()).isEmpty());
        c.pause().stop().destroy();
        // One more open after the clear is still empty, so the clear is not undone on later
        // launches.
        assertTrue(rows(Robolectric.buildActivity(BMHQView.class, intent(true)).setup().get()).isEmpty());
    }

    @Test
    public void locationSearchCallsTheExtensionAndBookmarks() throws Exception {
        // Call permission is granted before the screen opens, so the positive button below dials
        // at once.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<BMHQView> c = Robolectric.buildActivity(BMHQView.class, intent(false)).setup();
        BMHQView q = c.get();
        assertEquals("Search Locations", q.getTitle().toString());
        type(q, "main");
        // Location entries read as a name, " - ", then a description. The Ext 4200 at the end of
        // Main Theatre's description is used both for the call (tel:4200) and as the saved phone,
        // with "Main Theatre" as the contact name.
        assertEquals(Arrays.asList("Main Gate - Beside the car park", "Main Theatre - Block C, Second Floor, Ext 4200"), rows(q));
        AlertDialog d = tap(q, 2);
        assertEquals("Main Theatre - Block C, Second Floor, Ext 4200", shadowOf(d).getTitle().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:4200", shadowOf(q).getNextStartedActivity().getDataString());
        click(tap(q, 2), AlertDialog.BUTTON_NEGATIVE);
        Intent save = shadowOf(q).getNextStartedActivity();
        assertEquals("4200", save.getStringExtra("phone"));
        assertEquals("Main Theatre", save.getStringExtra("name"));
        d = tap(q, 1);
        // For Main Gate, which has no extension, the positive button is labelled Bookmark.
        assertEquals("Bookmark", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        c.pause().stop().destroy();
        // A reopened location screen lists both places, while the directory screen stays empty, so
        // location bookmarks are kept apart from directory favourites.
        assertEquals(Arrays.asList("Main Gate - Beside the car park", "Main Theatre - Block C, Second Floor, Ext 4200"),
                rows(Robolectric.buildActivity(BMHQView.class, intent(false)).setup().get()));
        assertTrue(rows(Robolectric.buildActivity(BMHQView.class, intent(true)).setup().get()).isEmpty());
    }

    @Test
    public void enterAndSearchKeyOnAnEmptyFieldOfAFreshScreenLeaveTheListEmpty() {
        BMHQView q = Robolectric.buildActivity(BMHQView.class, intent(true)).setup().get();
        EditText edit = q.findViewById(R.id.editBMHQ);
        edit.requestFocus();
        // Neither the Enter key nor the search action may start a search or close the screen while
        // the field is empty.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(q.isFinishing());
        assertTrue(rows(q).isEmpty());
    }

    @Test
    public void searchErrorsAndNoMatchAreToldToTheUser() throws Exception {
        BMHQView q = Robolectric.buildActivity(BMHQView.class, intent(true)).setup().get();
        EditText edit = q.findViewById(R.id.editBMHQ);
        edit.requestFocus();
        edit.setText("zq");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> !q.searching);
        // "zq" matches nothing, and the user is told so by a toast.
        assertEquals("Sorry, no matches found", ShadowToast.getTextOfLatestToast());
        // A page path on the test host and a bare "nohost" string each lead to their own network
        // error toast.
        String[][] cases = {{"https://directory.example/nothing.php", "Network Error (Failed Download). Please try again"},
                {"nohost", "Network Error (Client Protocol). Please try again"}};
        for (String[] e : cases) {
            // The flag is set by hand before each direct task run; otherwise the wait below would
            // pass at once, before the task had finished.
            q.searching = true;
            new NetworkTask(q).execute(e[0]);
            waitFor(() -> !q.searching);
            assertEquals(e[1], ShadowToast.getTextOfLatestToast());
        }
        // With the test server stopped, an ordinary typed search reports the IO error.
        server.stop();
        type(q, "cardio");
        assertEquals("Network Error (IO). Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatLabelDropsTheDepartmentAndMovesTheMobileMarker() {
        // The <...> department part is dropped, and a trailing [Mobile] follows the name after a
        // space, so "Ward A<Cardio>[Mobile]" becomes "Ward A [Mobile]". A label that starts with
        // [Mobile], or holds only a department, comes back unchanged.
        assertEquals("Ward A [Mobile]", BMHQView.formatLabel("Ward A<Cardio>[Mobile]"));
        assertEquals("Blood Bank", BMHQView.formatLabel("Blood Bank"));
        assertEquals("Pharmacy Counter", BMHQView.formatLabel("Pharmacy Counter<Pharmacy>"));
        assertEquals("[Mobile]x", BMHQView.formatLabel("[Mobile]x"));
        assertEquals("<Cardio>", BMHQView.formatLabel("<Cardio>"));
    }
}
