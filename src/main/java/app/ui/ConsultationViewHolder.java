/*
 * Caches the child views of one consultation card, so the adapter can fill them and attach its
 * click listeners without searching the layout again; each field is looked up once in the
 * constructor and never reassigned.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.R;

/**
 * View holder class for a consultation card.
 * Holds references to all (top-level) UI components used for a consultation card.
 */
public final class ConsultationViewHolder extends RecyclerView.ViewHolder
{

    public final TextView ward;
    public final TextView detail;
    public final TextView status;
    public final CheckBox doneCheckBox;
    public final ImageView deleteButton;
    public final ImageView editButton;
    public final TextView time;

    public ConsultationViewHolder(View v)
    {
        // The cast means the inflated root view must be a CardView, or construction throws
        // ClassCastException.
        super((CardView) v);
        ward = (TextView) v.findViewById(R.id.ward);
        detail = (TextView) v.findViewById(R.id.detail);
        status = (TextView) v.findViewById(R.id.status);
        doneCheckBox = (CheckBox) v.findViewById(R.id.doneCB);
        deleteButton = (ImageView) v.findViewById(R.id.deleteBtn);
        editButton = (ImageView) v.findViewById(R.id.editBtn);
        time = (TextView) v.findViewById(R.id.time);
    }

    @Override
    @NonNull
    public String toString()
    {
        // Appends the ward text currently shown, which may begin with the star prefix the adapter
        // adds.
        return super.toString() + " '" + ward.getText() + "'";
    }
}
