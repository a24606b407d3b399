/*
 * Caches the seven text fields of a patient card, each looked up by id once when the holder is
 * built, so binding code can set their text directly.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.R;

/**
 * View holder class for a patient card.
 * Holds references to all (top-level) UI components used for a patient card.
 */
public final class PatientViewHolder extends RecyclerView.ViewHolder
{

    public final TextView patient;
    public final TextView age;
    public final TextView sex;
    public final TextView block;
    public final TextView surgeon;
    public final TextView surgery;
    public final TextView anaesthetist;

    public PatientViewHolder(View v)
    {
        // The root passed in must be a CardView; any other view makes the cast throw
        // ClassCastException.
        super((CardView) v);
        patient = (TextView) v.findViewById(R.id.patient);
        age = (TextView) v.findViewById(R.id.ageField);
        sex = (TextView) v.findViewById(R.id.sexField);
        block = (TextView) v.findViewById(R.id.blockField);
        surgeon = (TextView) v.findViewById(R.id.surgeonField);
        surgery = (TextView) v.findViewById(R.id.surgeryField);
        anaesthetist = (TextView) v.findViewById(R.id.anaesthetistField);
    }

    @Override
    @NonNull
    public String toString()
    {
        // Adds the patient text currently displayed to the default description, so the label
        // changes whenever the holder is rebound.
        return super.toString() + " '" + patient.getText() + "'";
    }
}
