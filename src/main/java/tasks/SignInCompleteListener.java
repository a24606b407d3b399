package tasks;

import android.util.Log;
import android.widget.Toast;

import com.elnerel.bmh.BMHFA;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Completion of BMHFA's anonymous sign-in: a signed-in user gives BMHFA its database reference,
 * and a failure is told to the user.
 */
public final class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final BMHFA activity;
    public final int kind;

    public SignInCompleteListener(BMHFA activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful() && activity.auth.getCurrentUser() != null) {
            activity.dbRef = FirebaseDatabase.getInstance().getReference();
        } else {
            Log.w("BMHTAG", "signInAnonymously", task.getException());
            Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
