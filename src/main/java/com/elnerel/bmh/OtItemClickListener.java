/*
 * Opens the detail dialog for a tapped entry of the OT list. While a search is active, the row
 * position from the RecyclerView becomes an index in items through filteredPositions. The entry is
 * passed as a Parcelable under OTLISTITEM with MENU false, so OtItemDialog builds its detail
 * dialog.
 */
package com.elnerel.bmh;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ListAdapter;

import com.elnerel.bmh.models.SurgeryEntry;

public final class OtItemClickListener implements View.OnClickListener {
    public final ListAdapter adapter;

    public OtItemClickListener(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        OTListActivity activity = (OTListActivity) adapter.activity;
        int position = activity.list.getChildAdapterPosition(view);
        int adapterPosition = position;
        if (activity.filteredPositions != null)
            adapterPosition = activity.filteredPositions.get(position);
        SurgeryEntry item = activity.items.get(adapterPosition);

        OTListActivity.OtItemDialog dialog = new OTListActivity.OtItemDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("OTLISTITEM", item);
        // POSITION is the index in items and ROWPOSITION the row on screen; the two can differ
        // only while a filter is active.
        bundle.putInt("POSITION", adapterPosition);
        bundle.putInt("ROWPOSITION", position);
        bundle.putBoolean("MENU", false);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "d");
    }
}
