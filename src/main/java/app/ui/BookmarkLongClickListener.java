/*
 * Handles a long press on a bookmark row: row 0 is skipped, and every other row maps to index
 * position - 1 in the host's parallel names and details lists. When the host's pending flag is
 * set, that entry is stored in favourites. Otherwise it is removed from favourites, both lists and
 * the adapter, and the header text is cleared once the adapter is empty.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnerel.bmh.BMHQView;
import com.elnerel.bmh.R;

import org.json.JSONException;

public final class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    public final BMHQView host;

    public BookmarkLongClickListener(BMHQView activity) {
        this.host = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        BMHQView activity = this.host;
        // Row 0 maps to no entry, so returning false leaves the press unconsumed.
        if (position == 0) {
            return false;
        }
        String name = activity.names.get(position - 1);
        if (activity.pending) {
            try {
                activity.favourites.put(name, activity.details.get(position - 1));
                Toast.makeText(activity.getApplicationContext(), "Bookmark Saved", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // A failed put shows no toast and leaves the press unconsumed.
                return false;
            }
        } else {
            activity.favourites.remove(name);
            activity.names.remove(position - 1);
            activity.details.remove(position - 1);
            // The adapter item is read at the same index and then removed by its value.
            activity.adapter.remove((String) activity.adapter.getItem(position - 1));
            activity.adapter.notifyDataSetChanged();
            if (activity.adapter.isEmpty()) {
                ((TextView) activity.findViewById(R.id.bmhqHeadTextView)).setText("");
            }
            Toast.makeText(activity.getApplicationContext(), "Bookmark Deleted", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
