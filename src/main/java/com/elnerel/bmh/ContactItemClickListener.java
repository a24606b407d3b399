package com.elnerel.bmh;

import android.os.Bundle;
import android.view.View;

import java.util.Map;

import app.ui.ContactViewHolder;
import app.ui.ContactsAdapter;

public final class ContactItemClickListener implements View.OnClickListener {
    public final ContactsAdapter holder;
    public final ContactViewHolder positionProvider;

    public ContactItemClickListener(ContactsAdapter holder, ContactViewHolder positionProvider) {
        this.holder = holder;
        this.positionProvider = positionProvider;
    }

    @Override
    public final void onClick(View view) {
        int adapterPosition = positionProvider.getAdapterPosition();
        ContactsAdapter adapter = (ContactsAdapter) holder;
        String number = (String) ((Map) adapter.ctActivity.contacts.get(adapterPosition)).get("number");
        String displayNumber = (String) ((Map) adapter.ctActivity.contacts.get(adapterPosition)).get("displayNumber");
        String name = (String) ((Map) adapter.ctActivity.contacts.get(adapterPosition)).get("name");

        ContactsActivity.CallConfirmDialog dialog = new ContactsActivity.CallConfirmDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("number", number);
        bundle.putString("displayNumber", displayNumber);
        dialog.setArguments(bundle);
        dialog.show(adapter.ctActivity.getSupportFragmentManager(), "d");
    }
}
