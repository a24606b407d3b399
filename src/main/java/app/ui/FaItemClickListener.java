package app.ui;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.elnerel.bmh.BMHFA;
import com.elnerel.bmh.FAList;

/**
 * The row click of the first-aid list: opens the clicked topic in BMHFA with its title and page
 * code, passing on FAList's location.
 */
public final class FaItemClickListener implements View.OnClickListener {
    public final int kind;
    public final FaListAdapter adapter;
    public final ContentViewHolder holder;

    public FaItemClickListener(int kind, FaListAdapter adapter, ContentViewHolder holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        FAList list = this.adapter.list;
        int position = this.holder.getAdapterPosition();
        Location location = list.getIntent().getParcelableExtra("com.elnerel.bmh.LOC");
        Intent intent = new Intent(list, BMHFA.class);
        intent.putExtra("com.elnerel.bmh.WT", this.adapter.titleIds[position]);
        intent.putExtra("com.elnerel.bmh.CD", this.adapter.codes[position]);
        intent.putExtra("com.elnerel.bmh.LOC", location);
        list.startActivity(intent);
    }
}
