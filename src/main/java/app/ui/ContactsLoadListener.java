/*
 * Handles a database read of the contacts: both outcomes first dismiss the activity's progress
 * dialog; a failure shows its message in a long toast, while success turns each map in a
 * list-valued snapshot into a string map, appends it to the activity's contacts and notifies the
 * list's adapter, then shows a fixed toast if the list is still empty.
 */
package app.ui;

import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.elnerel.bmh.ContactsActivity;
import com.elnerel.bmh.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

// Loads the contact entries from the database into the activity's list.
public final class ContactsLoadListener implements ValueEventListener {
    public final ContactsActivity activity;

    public ContactsLoadListener(ContactsActivity ctActivity) {
        activity = ctActivity;
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onCancelled(DatabaseError error) {
        activity.progressDialog.dismiss();
        Toast toast = Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onDataChange(DataSnapshot dataSnapshot) {
        activity.progressDialog.dismiss();
        // A snapshot whose value is not a list, such as null for a missing node, adds nothing and
        // skips the adapter notice.
        if (dataSnapshot.getValue() instanceof List) {
            // Each map entry of the list is one contact; only its name and numbers are kept
            for (Object newObj : (List<?>) dataSnapshot.getValue()) {
                // Elements that are not maps are skipped.
                if (newObj instanceof Map) {
                    Map<?, ?> newEntry = (Map<?, ?>) newObj;
                    Set<?> keySet = newEntry.keySet();
                    HashMap<String, String> newHashmap = new HashMap<>();

                    for (Object kObj : keySet) {
                        if ("name".equals(kObj)) {
                            // The name is cast, so a non-string name throws ClassCastException;
                            // number fields go through toString so numeric values become text.
                            newHashmap.put("name", (String) newEntry.get(kObj));
                        } else if ("number".equals(kObj)
                                || "displayNumber".equals(kObj)) {
                            Object value = newEntry.get(kObj);
                            // A null number or displayNumber throws NullPointerException here.
                            Objects.requireNonNull(value);
                            newHashmap.put((String) kObj, value.toString());
                        }
                    }

                    activity.contacts.add(newHashmap);
                }
            }
            activity.contactList.getAdapter().notifyDataSetChanged();
        }
        // Checked after the loop, so the toast also shows when the snapshot was not a list or held
        // no maps.
        if (activity.contacts.size() == 0) {
            Toast toast = Toast.makeText(activity, R.string.lfptl, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
