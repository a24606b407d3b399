/*
 * Shows a fixed list of fourteen titles from string resources, one ContentViewHolder row each, and
 * gives every row a click listener built with the value 2, this adapter and the holder. The row
 * count comes from titleIds alone.
 */
package app.ui;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.FAList;
import com.elnerel.bmh.R;

import android.view.ViewGroup;

public final class FaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int[] titleIds = {R.string.faCP, R.string.faST, R.string.faRD,
            R.string.faFR, R.string.faSZ, R.string.faCK, R.string.faAS, R.string.faSK,
            R.string.faPO, R.string.faBN, R.string.faEL, R.string.faDW, R.string.faNS, R.string.faFY};
    public final String[] codes = {"CP", "ST", "RD", "FR", "SZ", "CK", "AS", "SK",
            "PO", "BN", "EL", "DW", "NS", "FY"};
    public final FAList list;

    public FaListAdapter(FAList fAList) {
        this.list = fAList;
    }

    // Returns the size.
    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return titleIds.length;
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns ContentViewHolder.
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        int vId = titleIds[position];
        // vId is a string resource id, so this setText overload looks up the text instead of
        // showing the number.
        holder.contentView.setText(vId);
        holder.itemView.setOnClickListener(new FaItemClickListener(2, this, holder));
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fa_list_content, viewGroup, false));
    }
}
