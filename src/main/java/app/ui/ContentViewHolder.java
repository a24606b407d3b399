/*
 * Holds one text row's view and its content text view, looked up once at creation; FaListAdapter
 * binds titles into it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.elnerel.bmh.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ContentViewHolder extends RecyclerView.ViewHolder {
    public final TextView contentView;
    public final View itemView;

    public ContentViewHolder(View view) {
        super(view);
        this.itemView = view;
        this.contentView = (TextView) view.findViewById(R.id.content);
    }

    @Override // RecyclerView.ViewHolder
    public final String toString() {
        // Adds the current content text in quotes.
        return super.toString() + " '" + this.contentView.getText() + "'";
    }
}
