package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.elnerel.bmh.AddConsultationActivity;
import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.R;
import com.elnerel.bmh.models.WardRequest;

/**
 * One instance exists per action code and is shared by every card, so each click finds its own
 * list item from the clicked view rather than from stored state.
 */
public final class ConsultationClickListener implements View.OnClickListener
{
    public final ConsultationsAdapter adapter;
    public final int action;

    public ConsultationClickListener(ConsultationsAdapter adapter, int action)
    {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void onClick(View v)
    {
        switch (action)
        {
            case ConsultationsAdapter.DONE: // when the done checkbox is clicked
                RecyclerView consultationList = adapter.activity.consultationList;
                // The four getParent calls climb from the checkbox up to the card that is the list
                // item, so this depends on how deeply the layout nests the checkbox. Changing that
                // nesting breaks the index lookup.
                View listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                int index = consultationList.getChildAdapterPosition(listItem); // get the view holder, and thus the corresponding index
                WardRequest consultation = adapter.activity.consultations.get(index);
                consultation.done = ((CheckBox) v).isChecked(); // update the value
                if (consultation.done) // if the consultation was marked as "done"
                {
                    SparseIntArray positionIndex = adapter.activity.positionIndex; // get the position index
                    if (positionIndex != null)
                    {
                        // The adapter stars a card while its index appears as a value here, so
                        // removing the entry drops the star once the item is done.
                        int efIdx = positionIndex.indexOfValue(index); // get the index in the position index that the effective index corresponds to
                        if (efIdx >= 0)
                        {
                            positionIndex.removeAt(efIdx); // remove the entry from the position index
                        }
                    }
                }
                adapter.activity.consultationList.getAdapter().notifyItemChanged(index); // update the list
                break;

            case ConsultationsAdapter.DELETE: // when the delete button is clicked
                consultationList = adapter.activity.consultationList;
                listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                index = consultationList.getChildAdapterPosition(listItem); // get the view holder, and thus the corresponding index
                ConsultationsActivity activity = adapter.activity;
                consultation = activity.consultations.get(index);
                // The value stays -1 when no position-index entry was removed. Either way it goes
                // to the undo listener together with the index and the removed consultation.
                int position = -1;
                SparseIntArray positionIndex = activity.positionIndex; // get the position index
                if (positionIndex != null)
                {
                    int efIdx = positionIndex.indexOfValue(index); // get the effective index corresponding to the real index
                    if (efIdx >= 0)
                    {
                        position = positionIndex.keyAt(efIdx); // get the key corresponding to the index from the position index
                        positionIndex.removeAt(efIdx); // remove the entry from the position index
                    }
                    activity.moveStars(index + 1, -1); // the starred rows below move up by one
                }
                // The consultation was read before this removal so the undo action can still hand
                // it back.
                activity.consultations.remove(index);
                activity.consultationList.getAdapter().notifyItemRemoved(index); // update the list

                // set up the snack bar inside the nearest suitable parent of the home layout
                View target = activity.findViewById(R.id.consultation_home);
                ConsultationInsertClickListener ocl = new ConsultationInsertClickListener(activity, index, consultation, position); // set up the action listener

                // show the undo snack bar
                Snackbar.make(target, R.string.con_del, Snackbar.LENGTH_LONG).setAction(R.string.UNDO, ocl).setActionTextColor(Color.YELLOW).show();
                break;

            case ConsultationsAdapter.EDIT: // when the edit button is clicked
                consultationList = adapter.activity.consultationList;
                listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                index = consultationList.getChildAdapterPosition(listItem); // get the view holder, and thus the corresponding index
                activity = adapter.activity;
                // editPosition records which item is being edited. The result comes back to the
                // activity under request code 102.
                activity.editPosition = index;
                Intent intent = new Intent(activity, AddConsultationActivity.class);
                intent.putExtra("com.elnerel.bmh.WARD", activity.consultations.get(index).Ward);
                intent.putExtra("com.elnerel.bmh.DETAIL", activity.consultations.get(index).Details);
                activity.startActivityForResult(intent, 102);
                break;

            case ConsultationsAdapter.WARD:
                consultationList = adapter.activity.consultationList;
                listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                index = consultationList.getChildAdapterPosition(listItem); // get the view holder, and thus the corresponding index
                ConsultationsActivity.onWardClicked(adapter.activity, index);
                break;

            default:
                consultationList = adapter.activity.consultationList;
                // The detail view sits one level shallower than the other controls, so only three
                // getParent calls reach the list item here.
                listItem = (View) v.getParent().getParent().getParent(); // get the list item...
                index = consultationList.getChildAdapterPosition(listItem); // get the view holder, and thus the corresponding index
                adapter.activity.showConsultationDialog(index);
                break;
        }
    }
}
