/*
 * Resets the BMHNIHSS screen: each rating bar goes back to one star, each info label to its item's
 * first option label, and the shown score to zero.
 */
package com.elnerel.bmh;

import android.content.DialogInterface;
import android.widget.RatingBar;
import android.widget.TextView;

public final class ResetRatingsClickListener implements DialogInterface.OnClickListener {
    public final BMHNIHSS.ResetDialog dialog;
    public ResetRatingsClickListener(BMHNIHSS.ResetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BMHNIHSS activity = (BMHNIHSS) dialog.getActivity();
        int itemIndex = 0;
        // Bars and labels are paired by position, so infoViews and optionLabels need at least as
        // many entries as ratingBars.
        for (RatingBar r : activity.ratingBars) {
            r.setRating(1f);
            ((TextView) activity.infoViews.get(itemIndex)).setText(BMHNIHSS.optionLabels[itemIndex][0]);
            itemIndex++;
        }
        activity.showScore(0);
    }
}
