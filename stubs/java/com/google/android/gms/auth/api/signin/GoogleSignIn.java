// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served): there is no Google
// account picker here, so the result of a sign-in intent is whatever account a test signed in
// through StandInSignIn, or a cancelled sign-in. GoogleSignInAccount and GoogleSignInOptions are
// the real classes from play-services-base.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Takes the account StandInSignIn holds for the next sign-in; with none, the sign-in was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = StandInSignIn.next;
        StandInSignIn.next = null;
        if (account == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(account);
    }
}
