/*
 * Holds one contact row's view with its name and number text views, looked up once at creation so
 * each bind reuses them.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.elnerel.bmh.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final View itemView;
    public final TextView numberView;

    public ContactViewHolder(View view) {
        super(view);
        this.itemView = view;
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.numberView = (TextView) view.findViewById(R.id.number);
    }

    @Override // RecyclerView.ViewHolder
    public final String toString() {
        // Adds the row's current name text in quotes after the default description.
        return super.toString() + " '" + this.nameView.getText() + "'";
    }
}
