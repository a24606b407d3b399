/*
 * Opens the contact dialog for a tapped row other than row 0, first storing the raw row position,
 * not position - 1, in the host's selectedIndex.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elnerel.bmh.BMHQView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final BMHQView host;

    public ItemClickListener(BMHQView activity) {
        this.host = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        BMHQView activity = this.host;
        if (position != 0) {
            activity.selectedIndex = position;
            new BMHQView.ContactDialog().show(activity.getSupportFragmentManager(), "dialog");
        }
    }
}
