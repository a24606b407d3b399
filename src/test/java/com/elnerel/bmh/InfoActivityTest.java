/*
 * Robolectric tests of InfoActivity, the screen that keeps a name, UHID and mobile number in the
 * BMHPREFS preferences. Each test fills the three fields through type and ends the screen in one
 * of three ways: a form button, the keyboard's Done action, or back. It then reads the stored
 * values and opens a fresh screen to see the fields filled in again.
 */
package com.elnerel.bmh;

import static com.elnerel.bmh.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Builds the activity and runs it through create, start and resume, so its views exist before
     * type is called.
     */
    static InfoActivity open() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    static void type(InfoActivity a, String name, String uhid, String mobile) {
        ((EditText) a.findViewById(R.id.editName)).setText(name);
        ((EditText) a.findViewById(R.id.editUHID)).setText(uhid);
        ((EditText) a.findViewById(R.id.editMobile)).setText(mobile);
    }

    @Test
    public void detailsSavedInPrefsAndShownAgain() {
        InfoActivity a = open();
        // The spaces around each value let the asserts below show that values are trimmed before
        // saving; for example, "UH123 " is kept as "UH123".
        type(a, "  Asha Menon ", "UH123 ", " 9800000001");
        // Clicks every Button in the same parent as the name field, so the save button is reached
        // without its id.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.editName).getParent();
        for (int i = 0; i < form.getChildCount(); i++)
            if (form.getChildAt(i) instanceof Button) form.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
        assertEquals("Details saved", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = a.getSharedPreferences("BMHPREFS", 0);
        assertEquals("Asha Menon", prefs.getString("NAME", null));
        assertEquals("UH123", prefs.getString("UHID", null));
        assertEquals("9800000001", prefs.getString("MOBILE", null));

        ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity b = c.get();
        assertEquals("Asha Menon", text(b, R.id.editName));
        assertEquals("UH123", text(b, R.id.editUHID));
        assertEquals("9800000001", text(b, R.id.editMobile));
        ((EditText) b.findViewById(R.id.editUHID)).setText("UH456");
        // A full stop and restart must keep the edited, unsaved UHID rather than reload the stored
        // one.
        c.pause().stop().restart().start().resume();
        assertEquals("UH456", text(b, R.id.editUHID));
        ((EditText) b.findViewById(R.id.editUHID)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(b.isFinishing());
        assertEquals("UH456", prefs.getString("UHID", null));
    }

    @Test
    public void backSavesWithoutToast() {
        InfoActivity a = open();
        type(a, "Ravi", "UH7", "9800000002");
        a.onBackPressed();
        // Back saves silently, so no toast has been shown in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", a.getSharedPreferences("BMHPREFS", 0).getString("NAME", null));
        assertEquals("UH7", text(open(), R.id.editUHID));
    }
}
