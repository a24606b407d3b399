/*
 * Click handler that puts one consultation back into the activity's list at a fixed position. It
 * then shifts the starred rows, records the position under a key when one is given, and tells the
 * list adapter about the single new row.
 */
package app.ui;

import android.view.View;

import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.models.WardRequest;

public final class ConsultationInsertClickListener implements View.OnClickListener {
   public final ConsultationsActivity activity;
   public final int position;
   public final WardRequest consultation;
   public final int key;

   public ConsultationInsertClickListener(ConsultationsActivity activity, int position, WardRequest consultation, int key) {
      this.activity = activity;
      this.position = position;
      this.consultation = consultation;
      this.key = key;
   }

   @Override
   public final void onClick(View view) {
      ConsultationsActivity activity = this.activity;
      activity.consultations.add(this.position, this.consultation);
      // Runs after the add so the star positions line up with the list that now has one more row.
      activity.moveStars(this.position, 1); // the starred rows from here on move down by one
      int key = this.key;
      // A negative key means no index entry is written; with key 2 and position 5, positionIndex
      // gains the entry 2 → 5.
      if (key >= 0) {
         activity.positionIndex.append(key, this.position);
      }

      // The adapter is told only after the list and index are updated, so the new row is there
      // when it is bound.
      activity.consultationList.getAdapter().notifyItemRangeInserted(this.position, 1);
   }
}
