package search;

import android.util.SparseIntArray;
import android.widget.Filter;

import app.ui.ListFilter;

import com.elnerel.bmh.OTListActivity;

/**
 * The OT list's search, as ListFilter is IPActivity's: keeps the positions of the entries whose
 * search strings have a word starting with the query.
 */
public final class SearchFilter extends Filter {
    public final OTListActivity activity;
    public final int kind;

    public SearchFilter(OTListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * The query comes lowercased and trimmed from OTListActivity.filterList.
     */
    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        String query = constraint.toString();
        // filtered position -> position in items, appended in ascending order
        SparseIntArray positions = new SparseIntArray();
        for (int j = 0, size = activity.items.size(); j < size; j++) {
            if (ListFilter.matchWords(activity.items.get(j).getSearchStrings(), 0, query, query.length()))
                positions.append(positions.size(), j);
        }
        FilterResults results = new FilterResults();
        results.values = positions;
        results.count = positions.size();
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        activity.filteredPositions = (SparseIntArray) results.values;
        activity.list.getAdapter().notifyDataSetChanged();
        activity.updateTitle();
    }
}
