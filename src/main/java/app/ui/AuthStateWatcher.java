/*
 * On each sign-in change where a user is signed in, stores the database root reference in the
 * activity's dbRef field.
 */
package app.ui;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.elnerel.bmh.BMHFA;

public final class AuthStateWatcher implements FirebaseAuth.AuthStateListener {

    public final BMHFA activity;

    public AuthStateWatcher(BMHFA context) {
        this.activity = context;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // When signed out the current user is null and dbRef keeps its earlier value.
        if (firebaseAuth.getCurrentUser() != null) {
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            this.activity.dbRef = dbRef;
        }
    }
}
