/*
 * Opens the call-confirmation dialog for a tapped contact row. The row's adapter position indexes
 * the activity's contacts list. Each entry's map gives the name, dialing number and display
 * number, which go into the dialog's arguments as title, number and displayNumber.
 */
package com.elnerel.bmh;

import android.os.Bundle;
import android.view.View;

import app.ui.ContactViewHolder;
import app.ui.ContactsAdapter;

public final class ContactItemClickListener implements View.OnClickListener {
    public final ContactsAdapter adapter;
    public final ContactViewHolder holder;

    public ContactItemClickListener(ContactsAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Read at click time, so it is the row's current place in the adapter. It must be a valid
        // index into contacts, because all three lookups below use it.
        int adapterPosition = holder.getAdapterPosition();
        String number = adapter.ctActivity.contacts.get(adapterPosition).get("number");
        String displayNumber = adapter.ctActivity.contacts.get(adapterPosition).get("displayNumber");
        String name = adapter.ctActivity.contacts.get(adapterPosition).get("name");

        ContactsActivity.CallConfirmDialog dialog = new ContactsActivity.CallConfirmDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("number", number);
        bundle.putString("displayNumber", displayNumber);
        dialog.setArguments(bundle);
        dialog.show(adapter.ctActivity.getSupportFragmentManager(), "d");
    }
}
