package app.ui;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.elnerel.bmh.ContactsActivity;

/**
 * Called by Firebase when the authentication state changes.
 * <p>
 * Starts loading the contacts stored in the database once a user is signed in.
 */
public final class ContactsAuthListener implements FirebaseAuth.AuthStateListener
{

    public final ContactsActivity activity;

    public ContactsAuthListener(ContactsActivity contactsActivity)
    {
        activity = contactsActivity;
    }

    @Override
    public final void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
    {
        FirebaseUser user = firebaseAuth.getCurrentUser(); // get the current user
        // A sign-out, which gives a null user, does nothing here.
        if (user != null) // if a user is logged in
        {
            // The loading flag allows only one database read even if auth-state callbacks arrive
            // repeatedly. This listener never resets it.
            if (!activity.loading) // but we aren't loading data yet
            {
                activity.loading = true;
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("contacts");
                // A single-value listener reads the contacts once and does not follow later
                // changes.
                ref.addListenerForSingleValueEvent(new ContactsLoadListener(activity)); // get the data from there
            }
        }
    }
}
