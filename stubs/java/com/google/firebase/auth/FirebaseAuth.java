// Stand-in for Firebase Auth's FirebaseAuth: the Firebase project is not reachable here, so a
// credential is accepted when the Google Sign-In stand-in (StandInSignIn) issued its ID token, and
// the user is kept in memory for the process. Nobody is signed in at start.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.StandInSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The task's result is the signed-in user. */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        if (!StandInSignIn.isIssued(credential.idToken)) {
            return Tasks.forException(new IllegalArgumentException("ID token was not issued by Google Sign-In"));
        }
        currentUser = new FirebaseUser(StandInSignIn.displayNameFor(credential.idToken));
        return Tasks.forResult(currentUser);
    }

    public void signOut() {
        currentUser = null;
    }
}
