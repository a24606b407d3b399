/*
 * Feeds the activity's contacts list to a RecyclerView: rows are inflated into ContactViewHolder,
 * then bound with the contact's name, its display number formatted through a string resource, and
 * a click listener given this adapter and the holder. The list is read live from the activity, so
 * its changes appear once the adapter is notified.
 */
package app.ui;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.bmh.ContactItemClickListener;
import com.elnerel.bmh.ContactsActivity;
import com.elnerel.bmh.R;

import java.util.Map;

import android.view.ViewGroup;

// Binds the contacts to the list rows and handles clicks on them
public final class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ContactsActivity ctActivity;

    public ContactsAdapter(ContactsActivity ca) {
        this.ctActivity = ca;
    }

    // Returns the size.
    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        // Reads the activity's list directly, so it must not be null while the list is shown.
        return ctActivity.contacts.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ContactViewHolder instances.
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        Map<String, String> str = ctActivity.contacts.get(position);
        holder.nameView.setText(str.get("name"));
        String string = ctActivity.getString(R.string.dispNum,
                ctActivity.contacts.get(position).get("displayNumber"));
        holder.numberView.setText(string);
        holder.itemView.setOnClickListener(new ContactItemClickListener(this, holder));
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ct_list_content,
                viewGroup, false));
    }
}
