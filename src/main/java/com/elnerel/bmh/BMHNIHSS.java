/*
 * Presents a fifteen-item rating form. Each rating bar picks one option for its item, the text
 * view beside it shows that option's label, and the sum of all items is shown as the total.
 * Ratings are stored one-based on the bars, so a bar at 1 selects option 0 and adds nothing to the
 * total. onCreate restores the last saved ratings from shared preferences when they are under
 * thirty minutes old, and onStop writes them back with a timestamp. The menu offers a reset behind
 * a confirmation dialog, plus an up button.
 */
package com.elnerel.bmh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import app.ui.NihssRatingListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class BMHNIHSS extends AppCompatActivity {
    /**
     * Bars in a fixed item order. Position k here must match row k of optionLabels and entry k of
     * infoViews, because updateInfo and onCreate index all three by the same position.
     */
    public ArrayList<RatingBar> ratingBars;
    /**
     * Raw list of the label views, one per bar in the same order; elements are cast to TextView at
     * each use.
     */
    public ArrayList infoViews;
    /**
     * Writes the total as plain digits into the result view; callers pass the zero-based sum of
     * points, not the sum of bar values.
     */
    public final void showScore(int score) {
        ((TextView) findViewById(R.id.result)).setText(String.valueOf(score));
    }
    /**
     * Finds the bar's position from its view id, then turns its one-based rating into a zero-based
     * option index. Example: the third bar (position 2) at rating 2 gives i = 1 and shows
     * optionLabels[2][1].
     */
    public final void updateInfo(int viewId) {
        final int[] index = {ratingBars.indexOf(findViewById(viewId))};
        int i = (int) ratingBars.get(index[0]).getRating() - 1;
        ((TextView) infoViews.get(index[0])).setText(optionLabels[index[0]][i]);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The reset item only opens a confirmation; the title string id travels in the fragment
        // arguments because ResetDialog reads it from there.
        if (i == R.id.nihreset) {
            ResetDialog resetDialogFragment = new ResetDialog();
            Bundle args = new Bundle();
            args.putInt("title", R.string.nih_reset_alert);
            resetDialogFragment.setArguments(args);
            resetDialogFragment.show(getSupportFragmentManager(), "dialog");
            return true;
        } else if (i == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        // Returning false leaves any other item to normal menu processing.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int totalScore = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutnihss);
        // The add order below fixes each item's position for every parallel lookup.
        this.ratingBars = new ArrayList(15);
        this.ratingBars.add((RatingBar) findViewById(R.id.rating1a));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating1b));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating1c));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating2));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating3));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating4));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating5a));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating5b));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating6a));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating6b));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating7));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating8));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating9));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating10));
        this.ratingBars.add((RatingBar) findViewById(R.id.rating11));
        this.infoViews = new ArrayList(15);
        this.infoViews.add((TextView) findViewById(R.id.info1a));
        this.infoViews.add((TextView) findViewById(R.id.info1b));
        this.infoViews.add((TextView) findViewById(R.id.info1c));
        this.infoViews.add((TextView) findViewById(R.id.info2));
        this.infoViews.add((TextView) findViewById(R.id.info3));
        this.infoViews.add((TextView) findViewById(R.id.info4));
        this.infoViews.add((TextView) findViewById(R.id.info5a));
        this.infoViews.add((TextView) findViewById(R.id.info5b));
        this.infoViews.add((TextView) findViewById(R.id.info6a));
        this.infoViews.add((TextView) findViewById(R.id.info6b));
        this.infoViews.add((TextView) findViewById(R.id.info7));
        this.infoViews.add((TextView) findViewById(R.id.info8));
        this.infoViews.add((TextView) findViewById(R.id.info9));
        this.infoViews.add((TextView) findViewById(R.id.info10));
        this.infoViews.add((TextView) findViewById(R.id.info11));
        // Saved state is a comma-separated list of fifteen one-based ratings plus the time of the
        // last save; the default of all ones puts every item at option 0, total 0.
        SharedPreferences allPrefs = getSharedPreferences("NIHSS", MODE_PRIVATE);
        String scoresStr = allPrefs.getString("NIHSCORES", "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
        long now = System.currentTimeMillis();
        // With no saved time the default of 0 makes the elapsed time huge, so a first launch
        // always starts from the defaults. Example: a save 29 minutes ago (1740000 ms) is reused,
        // one 30 minutes or older is replaced.
        long lastChecked2 = allPrefs.getLong("LNCT", 0);
        // Saved scores are only reused within 30 minutes of the last save
        if (now - lastChecked2 >= 1800000) {
            scoresStr = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
        }
        // The split yields one string per item, and the loop reads scores[index] for each of the
        // fifteen bars.
        final String[] scores = scoresStr.split(",");
        int index = 0;
        Iterator iterator = this.ratingBars.iterator();
        while (iterator.hasNext()) {
            RatingBar rb = (RatingBar) iterator.next();
            // Whole steps keep each rating an integer, so the int casts in updateInfo and onStop
            // lose nothing.
            rb.setStepSize(1.0f);
            int storedScore = Integer.parseInt(scores[index]);
            // The rating is set before the change listener is attached, so restoring values does
            // not invoke the listener.
            rb.setRating((float) storedScore);
            // Subtracting one turns the bar value into the item's points. Example: stored values
            // 1, 3, 2 on the first three bars add 0 + 2 + 1 = 3.
            totalScore += storedScore - 1;
            rb.setOnRatingBarChangeListener(new NihssRatingListener(this));
            ((TextView) this.infoViews.get(index)).setLines(4);
            updateInfo(rb.getId());
            index++;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Shows the total of the restored ratings.
        showScore(totalScore);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nihmenu, menu);
        return true;
    }

    @Override
    public final void onStop() {
        // Collects each bar's rating as an integer string in bar order, the same order onCreate
        // reads them back in.
        ArrayList<String> scores = new ArrayList(15);
        Iterator iterator = this.ratingBars.iterator();
        while (iterator.hasNext()) {
            scores.add(String.valueOf((int) ((RatingBar) iterator.next()).getRating()));
        }
        String str = "";
        Iterator iterator2 = scores.iterator();
        while (iterator2.hasNext()) {
            str = str + ((String) iterator2.next()) + ",";
        }
        // Drops the trailing comma; the list always has fifteen entries, so the string is never
        // empty here. Example: ratings 1, 2, 1 build '1,2,1,' and are stored as '1,2,1'.
        String formatted = str.substring(0, str.length() - 1);
        SharedPreferences.Editor prefEditor = getSharedPreferences("NIHSS", MODE_PRIVATE).edit();
        prefEditor.putString("NIHSCORES", formatted);
        // This timestamp is what onCreate compares against its thirty-minute window.
        prefEditor.putLong("LNCT", System.currentTimeMillis());
        // apply commits the edit in the background, so stopping is not held up by the disk write.
        prefEditor.apply();
        super.onStop();
    }

    /**
     * One row per item in bar order. Entry k is the label for option k, reached when the bar is at
     * k + 1, and rows hold three, four or five options.
     */
    public static final String[][] optionLabels = {new String[]{"0-Alert; keenly responsive", "1-Not alert; but arousable by minor stimulation to obey, answer, or respond.", "2-Not alert; requires repeated stimulation to attend, or is obtunded and requires strong or painful stimulation to make movement.", "3-Responds only with reflex motor or autonomic effects or totally unresponsive, flaccid, and areflexic"}, new String[]{"0-Answers both questions correctly", "1-Answers one question correctly", "2-Answers neither question correctly"}, new String[]{"0-Performs both tasks correctly", "1-Performs one task correctly", "2-Performs neither task correctly"}, new String[]{"0-Normal", "1-Partial gaze palsy; gaze is abnormal in one or both eyes,but forced deviation or total gaze paresis is not present", "2-Forced deviation, or total gaze paresis not overcome by the oculocephalic maneuver"}, new String[]{"0-No visual loss", "1-Partial hemianopia", "2-Complete hemianopia", "3-Bilateral hemianopia (blind including cortical blindness)"}, new String[]{"0-Normal symmetrical movements", "1-Minor paralysis (flattened nasolabial fold, asymmetry on smiling)", "2-Partial paralysis (total or near-total paralysis of lower face).", "3-Complete paralysis of one or both sides (absence of facial movement in the upper and lower face)."}, new String[]{"0-No drift; limb holds 90 (or 45) degrees for full 10 seconds / Not Tested", "1-Drift; limb holds 90 (or 45) degrees, but drifts down before full 10 seconds; does not hit bed or other support", "2-Some effort against gravity; limb cannot get to or maintain 90 (or 45) degrees, drifts down to bed", "3-No effort against gravity; limb falls", "4-No movement"}, new String[]{"0-No drift; limb holds 90 (or 45) degrees for full 10 seconds / Not Tested", "1-Drift; limb holds 90 (or 45) degrees, but drifts down before full 10 seconds; does not hit bed or other support", "2-Some effort against gravity; limb cannot get to or maintain 90 (or 45) degrees, drifts down to bed", "3-No effort against gravity; limb falls", "4-No movement"}, new String[]{"0-No drift; leg holds 30-degree position for full 5 seconds / Not Tested", "1-Drift; leg falls by the end of the 5-second period but does not hit bed", "2-Some effort against gravity; leg falls to bed by 5 seconds, but has some effort against gravity", "3-No effort against gravity; leg falls to bed immediately", "4-No movement"}, new String[]{"0-No drift; leg holds 30-degree position for full 5 seconds / Not Tested", "1-Drift; leg falls by the end of the 5-second period but does not hit bed", "2-Some effort against gravity; leg falls to bed by 5 seconds, but has some effort against gravity", "3-No effort against gravity; leg falls to bed immediately", "4-No movement"}, new String[]{"0-Absent / Not Tested", "1-Present in one limb", "2-Present in two limbs"}, new String[]{"0-Normal; no sensory loss", "1-Mild-to-moderate sensory loss; pinprick is less sharp or is dull on the affected side; or there is a loss of pinprick, but aware of being touched", "2-Severe to total sensory loss; not aware of being touched in the face, arm, and leg"}, new String[]{"0-No aphasia; normal", "1-Mild-to-moderate aphasia; some obvious loss of fluency or comprehension, without significant limitation on form of expression", "2-Severe aphasia; all communication is through fragmentary expression; great need for inference, questioning, and guessing by the listener", "3-Mute, global aphasia; no usable speech or auditory comprehension"}, new String[]{"0-Normal / Not Tested", "1-Mild-to-moderate dysarthria; slurs but can be understood", "2-Severe dysarthria; speech unintelligible, out of proportion to any dysphasia, or mute/anarthric"}, new String[]{"0-No abnormality", "1-Visual, tactile, auditory, spatial, or personal inattention or extinction to bilateral simultaneous stimulation in one of the sensory modalities.", "2-Profound hemi-inattention or extinction to more than one modality; does not recognize own hand or orients to only one side of space."}};

    /**
     * Yes/no confirmation for the reset menu item; it expects a 'title' int argument holding a
     * string resource id.
     */
    public static class ResetDialog extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final int titleId = getArguments().getInt("title");
            final Activity activity = getActivity();
            // Yes hands the choice to ResetRatingsClickListener with this fragment, and the null
            // listener for No just closes the dialog.
            return new AlertDialog.Builder(activity).setTitle(titleId).setPositiveButton("YES", new ResetRatingsClickListener(this)).setNegativeButton("NO", null).create();
        }
    }
}
