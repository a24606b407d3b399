package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import android.view.ViewGroup;

import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.R;
import com.elnerel.bmh.models.WardRequest;

import java.util.Locale;

/**
 * Class representing the ReyclerView adapter for consultations.
 */
public final class ConsultationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    // action codes telling the click listener which view was clicked
    static final int
            DONE = 0,
            DELETE = 1,
            EDIT = 2,
            WARD = 3,
            MESSAGE = 4;
    /**
     * These listeners are built once and shared by every card. The clicked view identifies the row
     * when a click arrives.
     */
    public final ConsultationsActivity activity;
    public final ConsultationClickListener doneClickListener;
    public final ConsultationClickListener deleteClickListener;
    public final ConsultationClickListener editClickListener;
    public final ConsultationClickListener wardClickListener;
    public final ConsultationClickListener messageClickListener;

    public ConsultationsAdapter(ConsultationsActivity consultationsActivity)
    {
        // The listeners are created before activity is assigned. That is fine because they read
        // adapter.activity only when clicked.
        doneClickListener = new ConsultationClickListener(this, DONE);
        deleteClickListener = new ConsultationClickListener(this, DELETE);
        editClickListener = new ConsultationClickListener(this, EDIT);
        wardClickListener = new ConsultationClickListener(this, WARD);
        messageClickListener = new ConsultationClickListener(this, MESSAGE);
        activity = consultationsActivity;
    }

    @Override
    public int getItemCount()
    {
        // The count follows the consultations list, so the list must change before the adapter is
        // notified.
        return activity.consultations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Holders are reused across positions, so every field, including the star and the
        // checkbox, is set on each bind. Otherwise a recycled card would keep the previous item's
        // state.
        ConsultationViewHolder holder = (ConsultationViewHolder) viewHolder;
        WardRequest consultation = activity.consultations.get(position); // get the consultation associated with the given position
        boolean isStarred; // if this value is false, no star will be displayed next to the ward name
        SparseIntArray positionIndex = activity.positionIndex;
        // A null position index means no card is starred.
        isStarred = positionIndex != null && positionIndex.indexOfValue(position) >= 0; // if this is true, the position index contains (=> maps to) the given position

        // Format the star (optional) and the ward name into one string and set it to be the ward name TextView's text.
        holder.ward.setText(String.format(Locale.US, "%s%s",
                isStarred ? "\u2605 " : "", consultation.Ward));

        holder.detail.setText(consultation.Details); // set the details TextView's text to the details of the consultation which is to be displayed

        // Decide what string is to be displayed in the status TextView and color it appropriately.
        int statusString, color;
        // A value of 0 shows nothing and 1 shows accepted. Every other value falls through to
        // declined.
        switch (consultation.accepted)
        {
            case 0: // the consultation was not yet technically accepted or declined, so display nothing
                statusString = R.string.empty;
                color = Color.RED; // this actually doesn't matter
                break;
            case 1: // the consultation was accepted
                statusString = R.string.accepted;
                color = 0xFF008000; // this is green
                break;
            default:
            case 2: // the consultation was declined
                statusString = R.string.declined;
                color = Color.RED;
                break;
        }
        holder.status.setText(statusString);
        holder.status.setTextColor(color);

        // Make sure the time and date are formatted correctly and set them to the time TextView.
        String s = consultation.formattedDateTime(ConsultationsActivity.DATE_FORMAT);
        holder.time.setText(s);

        // Just don't forget to set the "Mark as done" checkbox's value respectively.
        holder.doneCheckBox.setChecked(consultation.done);
    }

    /**
     * Listeners are attached once, when the card is created, rather than on each bind. The row
     * position is looked up at click time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // inflate a card in the list and initialize its UI components
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the card to itself.
        View v = inflater.inflate(R.layout.consultation_list_content, parent, false);
        ConsultationViewHolder holder = new ConsultationViewHolder(v);

        // initialize all the card specific listeners in the recycler view when the card gets created

        // onClick listener for done checkbox
        holder.doneCheckBox.setOnClickListener(doneClickListener);
        // onClick listener for delete button
        holder.deleteButton.setOnClickListener(deleteClickListener);
        // onClick listener for edit button
        holder.editButton.setOnClickListener(editClickListener);
        //onClick listener for ward name text
        holder.ward.setOnClickListener(wardClickListener);
        // onClick listener for detail
        holder.detail.setOnClickListener(messageClickListener);

        return holder;
    }
}
