/*
 * Robolectric tests of the BMHNIHSS score screen, opened with the intent that row 10 of the More
 * screen starts. The asserts show that a rating bar's value is one above its item score: a rating
 * of 1 is a score of 0 and shows the item's "0-" text. The result field sums the scores. The tests
 * cover the total, the item texts, the reset menu with its confirmation dialog, and restoring the
 * ratings on a reopened screen only while they are recent.
 */
package com.elnerel.bmh;

import static com.elnerel.bmh.JobTests.more;
import static com.elnerel.bmh.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NihssTest {

    /** Opens the NIHSS row of the More screen (BMHSC) with the intent it builds. */
    static ActivityController<BMHNIHSS> open() {
        return Robolectric.buildActivity(BMHNIHSS.class, more(10)).setup();
    }

    static RatingBar bar(BMHNIHSS n, int id) {
        return n.findViewById(id);
    }

    @Test
    public void totalItemTextResetAndKeptOnReopen() {
        ActivityController<BMHNIHSS> ctl = open();
        BMHNIHSS n = ctl.get();
        assertEquals(15, n.ratingBars.size());
        assertEquals("0", text(n, R.id.result));
        assertEquals("0-Alert; keenly responsive", text(n, R.id.info1a));
        bar(n, R.id.rating1a).setRating(3);
        bar(n, R.id.rating5a).setRating(5);
        // Ratings 3 and 5 count as scores 2 and 4, so the total is 2 + 4 = 6.
        assertEquals("6", text(n, R.id.result));
        assertTrue(text(n, R.id.info1a).startsWith("2-Not alert; requires repeated stimulation"));
        assertEquals("4-No movement", text(n, R.id.info5a));
        bar(n, R.id.rating6a).setRating(3);
        // The two leg items show the same text for a score of 2.
        bar(n, R.id.rating6b).setRating(3);
        String leg = "2-Some effort against gravity; leg falls to bed by 5 seconds, but has some effort against gravity";
        assertEquals(leg, text(n, R.id.info6a));
        assertEquals(leg, text(n, R.id.info6b));

        shadowOf(n).clickMenuItem(R.id.nihreset);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset all NIHSS items?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", text(n, R.id.result));
        // Reset puts the bar back at rating 1, which is score 0.
        assertEquals(1f, bar(n, R.id.rating5a).getRating(), 0f);
        assertEquals("0-No drift; limb holds 90 (or 45) degrees for full 10 seconds / Not Tested", text(n, R.id.info5a));

        bar(n, R.id.rating9).setRating(4);
        // Destroying the screen and opening a new one checks that ratings are stored and read
        // back: rating 4 on item 9 is score 3, the whole total.
        ctl.pause().stop().destroy();
        n = open().get();
        assertEquals("3", text(n, R.id.result));
        assertEquals(4f, bar(n, R.id.rating9).getRating(), 0f);
        assertEquals("3-Mute, global aphasia; no usable speech or auditory comprehension", text(n, R.id.info9));
    }

    @Test
    public void ratingsOlderThanThirtyMinutesAreNotRestored() {
        ActivityController<BMHNIHSS> ctl = open();
        bar(ctl.get(), R.id.rating3).setRating(4);
        ctl.pause().stop().destroy();
        BMHNIHSS n = ctl.get();
        // Moves the stored time stamp LNCT back 31 minutes, past the thirty-minute limit, so the
        // next open starts from the defaults.
        n.getSharedPreferences("NIHSS", 0).edit().putLong("LNCT", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        n = open().get();
        assertEquals("0", text(n, R.id.result));
        assertEquals(1f, bar(n, R.id.rating3).getRating(), 0f);
        assertEquals("0-No visual loss", text(n, R.id.info3));
    }
}
