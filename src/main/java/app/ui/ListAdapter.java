package app.ui;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.IpItemClickListener;
import com.elnerel.bmh.OTListActivity;
import com.elnerel.bmh.OtItemClickListener;
import com.elnerel.bmh.R;
import com.elnerel.bmh.models.AdmittedPatient;
import com.elnerel.bmh.models.SurgeryEntry;

/**
 * The list adapter shared by IPActivity (admitted patients) and OTListActivity (the OT list).
 * While a search is on, the rows are the activity's selection, which maps row positions to
 * indexes into the full list.
 */
public final class ListAdapter extends RecyclerView.Adapter<PatientViewHolder> {
    public final AppCompatActivity activity;

    public ListAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        if (activity instanceof IPActivity) {
            IPActivity ip = (IPActivity) activity;
            return ip.checkedPositions == null ? ip.patients.size() : ip.checkedPositions.size();
        }
        OTListActivity ot = (OTListActivity) activity;
        return ot.filteredPositions == null ? ot.items.size() : ot.filteredPositions.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        if (activity instanceof IPActivity) {
            IPActivity ip = (IPActivity) activity;
            SparseIntArray selection = ip.checkedPositions;
            AdmittedPatient p = (AdmittedPatient) ip.patients.get(selection == null ? position : selection.get(position));
            // A star marks a row that came in with the last refresh.
            holder.patient.setText((p.brandNew ? "\u2605 " : "") + p.Patientname);
            holder.age.setText(p.PatAge);
            holder.sex.setText(p.PatGender);
            holder.block.setText(p.AdmitWard + " / " + p.Admitbed);
            holder.surgeon.setText(p.Doctor);
            holder.surgery.setText(p.UHID);
            holder.anaesthetist.setText(((p.isNew(ip.today, ip.yesterday) ? "New " : "")
                    + (p.done ? "\u2713 Checked " : "") + (p.DNV ? "DNV" : "")).trim());
        } else {
            OTListActivity ot = (OTListActivity) activity;
            SparseIntArray selection = ot.filteredPositions;
            SurgeryEntry s = ot.items.get(selection == null ? position : selection.get(position));
            holder.patient.setText(s.Patientname);
            holder.age.setText(s.PatAge);
            holder.sex.setText(s.PatGender);
            holder.block.setText(s.OTDESC);
            holder.surgeon.setText(s.Surgeon);
            holder.surgery.setText(s.Surgery);
            holder.anaesthetist.setText(s.Anaesthetist);
        }
    }

    /**
     * The row listener is set once, when the row is made; it looks the row up at click time.
     */
    @NonNull
    @Override
    public final PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PatientViewHolder holder = new PatientViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_adapter, parent, false));
        if (activity instanceof IPActivity)
            holder.itemView.setOnClickListener(new IpItemClickListener(this));
        else
            holder.itemView.setOnClickListener(new OtItemClickListener(this));
        return holder;
    }
}
