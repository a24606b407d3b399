/*
 * Opens the action dialog for a tapped patient row in IPActivity. The row position from the
 * RecyclerView goes through checkedPositions, when that map exists, to reach an index in the
 * patients list. The dialog gets the patient and both indices.
 */
package com.elnerel.bmh;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ListAdapter;

public final class IpItemClickListener implements View.OnClickListener {
    public final ListAdapter adapter;

    public IpItemClickListener(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = ((IPActivity) adapter.activity).patientList.getChildAdapterPosition(view);
        IPActivity activity = (IPActivity) adapter.activity;
        SparseIntArray checkedPositions = activity.checkedPositions;
        int adapterPosition = position;
        // If checkedPositions holds 2→7, tapping row 2 opens patient 7. When the map is null, the
        // row position is used as the index.
        if (checkedPositions != null)
            adapterPosition = checkedPositions.get(position);

        IPActivity.ActionDialogFragment dialog = IPActivity.ActionDialogFragment.newPatientInstance(activity.patients.get(adapterPosition), adapterPosition, position, false);
        dialog.show(activity.getSupportFragmentManager(), "d");
    }
}
