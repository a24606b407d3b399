/*
 * Recomputes the total score whenever any rating bar changes, adding each bar's rating minus one
 * so that a bar at one counts as zero, then shows the total and refreshes the info for the changed
 * bar.
 */
package app.ui;

import android.widget.RatingBar;

import com.elnerel.bmh.BMHNIHSS;

public final class NihssRatingListener implements RatingBar.OnRatingBarChangeListener{
    public final BMHNIHSS screen;
    public NihssRatingListener(BMHNIHSS screen){this.screen=screen;}
    @Override
    public final void onRatingChanged(final RatingBar ratingBar,final float rating,final boolean fromUser){
        final int id=ratingBar.getId();
        int totalScore=0;
        for(final RatingBar r:screen.ratingBars){totalScore+=(r.getRating()-1);}
        screen.showScore(totalScore);
        screen.updateInfo(id);
    }
}
