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

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.elnerel.bmh.AddConsultationActivity;
import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.R;
import com.elnerel.bmh.models.WardRequest;

import p3.i_2;
import p3.n_2;
import p3.o_2;
import p3.p_2;
import p3.q;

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
                int index = consultationList.K(listItem); // get the view holder, and thus the corresponding index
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
                            int position = positionIndex.keyAt(efIdx); // get the key stored for this index
                            positionIndex.removeAt(efIdx); // remove the entry from the position index
                        }
                    }
                }
                adapter.activity.consultationList.getAdapter().a.d(index); // update the list
                break;

            case ConsultationsAdapter.DELETE: // when the delete button is clicked
                consultationList = adapter.activity.consultationList;
                listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                index = consultationList.K(listItem); // get the view holder, and thus the corresponding index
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
                }
                // The consultation was read before this removal so the undo action can still hand
                // it back.
                activity.consultations.remove(index);
                activity.consultationList.getAdapter().a.f(index); // update the list

                // set up the snack bar inside the nearest suitable parent of the home layout
                View target = activity.findViewById(R.id.consultation_home);
                CharSequence message = target.getResources().getText(R.string.con_del);
                ViewGroup snackParent = null;
                // The search walks up from the home layout. A CoordinatorLayout ends it at once,
                // and each FrameLayout found replaces the last one as the fallback. The search
                // stops at the window content frame or at the root, so without a content frame the
                // outermost FrameLayout seen is used.
                while (true)
                {
                    if (target instanceof CoordinatorLayout)
                    {
                        snackParent = (ViewGroup) target;
                        break;
                    }
                    if (target instanceof FrameLayout)
                    {
                        snackParent = (ViewGroup) target;
                        if (target.getId() == android.R.id.content)
                        {
                            break;
                        }
                    }
                    ViewParent viewParent = target.getParent();
                    target = viewParent instanceof View ? (View) viewParent : null;
                    if (target == null)
                    {
                        break;
                    }
                }
                // This is reached only when neither a CoordinatorLayout nor a FrameLayout lies
                // between the home layout and the root.
                if (snackParent == null)
                {
                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                }
                Context context = snackParent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                // Slot 0 holds the button style and slot 1 the text style, with -1 marking an
                // unset attribute. The array is recycled as soon as both are read.
                TypedArray styles = context.obtainStyledAttributes(o_2.C);
                int buttonStyle = styles.getResourceId(0, -1);
                int textViewStyle = styles.getResourceId(1, -1);
                styles.recycle();
                // the Material layout is only used when both snack bar styles are set in the theme
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(
                        buttonStyle != -1 && textViewStyle != -1 ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include,
                        snackParent, false);
                o_2 snack = new o_2(context, snackParent, contentLayout, contentLayout);
                ((SnackbarContentLayout) snack.i.getChildAt(0)).getMessageView().setText(message);
                snack.k = 0; // long duration
                ConsultationInsertClickListener ocl = new ConsultationInsertClickListener(activity, index, consultation, position); // set up the action listener
                CharSequence actionText = context.getText(R.string.UNDO);
                Button actionView = ((SnackbarContentLayout) snack.i.getChildAt(0)).getActionView();
                // The action button shows only for non-empty text. B records whether an action
                // exists, and the timeout calculation below reads it.
                if (!TextUtils.isEmpty(actionText))
                {
                    snack.B = true;
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(actionText);
                    actionView.setOnClickListener(new n_2(snack, ocl));
                }
                else
                {
                    actionView.setVisibility(View.GONE);
                    actionView.setOnClickListener(null);
                    snack.B = false;
                }
                ((SnackbarContentLayout) snack.i.getChildAt(0)).getActionView().setTextColor(Color.YELLOW);

                // show the undo snack bar
                q manager = q.b();
                int length = snack.k;
                // A requested length of -2 passes through unchanged. Any other length is adjusted
                // for accessibility.
                int duration = -2;
                if (length != -2)
                {
                    AccessibilityManager accessibility = snack.A;
                    boolean hasAction = snack.B;
                    if (Build.VERSION.SDK_INT >= 29)
                    {
                        // icons, text and (if there is an action) controls
                        duration = accessibility.getRecommendedTimeoutMillis(length, (hasAction ? 4 : 0) | 1 | 2);
                    }
                    else
                    {
                        // Below API 29 no recommended timeout is available. With an action present
                        // and touch exploration on, -2 is used instead of the requested length.
                        duration = hasAction && accessibility.isTouchExplorationEnabled() ? -2 : length;
                    }
                }
                i_2 callback = snack.t;
                // All reads and writes of c and d happen under the lock on a.
                synchronized (manager.a)
                {
                    // If this callback is already current, only its duration changes. Handler
                    // messages queued for it are dropped before f is called, so the old timing
                    // does not fire.
                    if (manager.c(callback))
                    {
                        p_2 current = manager.c;
                        current.b = duration;
                        manager.b.removeCallbacksAndMessages(current);
                        manager.f(manager.c);
                    }
                    else
                    {
                        p_2 next = manager.d;
                        // An entry for the same callback that is already waiting gets its duration
                        // updated instead of a second entry being queued.
                        if (next != null && callback != null && next.a.get() == callback)
                        {
                            manager.d.b = duration;
                        }
                        else
                        {
                            manager.d = new p_2(duration, callback);
                        }
                        p_2 current = manager.c;
                        // When nothing is current, or a(current, 4) returns false, the current
                        // slot is cleared and g is called.
                        if (current == null || !manager.a(current, 4))
                        {
                            manager.c = null;
                            manager.g();
                        }
                    }
                }
                break;

            case ConsultationsAdapter.EDIT: // when the edit button is clicked
                consultationList = adapter.activity.consultationList;
                listItem = (View) v.getParent().getParent().getParent().getParent(); // get the list item...
                index = consultationList.K(listItem); // get the view holder, and thus the corresponding index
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
                index = consultationList.K(listItem); // get the view holder, and thus the corresponding index
                ConsultationsActivity.onWardClicked(adapter.activity, index);
                break;

            default:
                consultationList = adapter.activity.consultationList;
                // The detail view sits one level shallower than the other controls, so only three
                // getParent calls reach the list item here.
                listItem = (View) v.getParent().getParent().getParent(); // get the list item...
                index = consultationList.K(listItem); // get the view holder, and thus the corresponding index
                adapter.activity.showConsultationDialog(index);
                break;
        }
    }
}
