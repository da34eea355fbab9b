// Stand-in for the Google account picker and Google's token service behind Google Sign-In: a test
// calls signIn to act as the user choosing an account; nobody is signed in otherwise. The Firebase
// Auth stand-in asks it whether an ID token was issued, and to whom.
package com.google.android.gms.auth.api.signin;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class StandInSignIn {
    static GoogleSignInAccount next;
    private static final Map<String, String> issuedTokens = new HashMap<>();

    private StandInSignIn() {
    }

    /** The next sign-in intent result carries an account with this name and ID token. */
    public static void signIn(String displayName, String idToken) {
        long expiresSecs = System.currentTimeMillis() / 1000 + 3600;
        // zaa is play-services-base's public factory: (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes).
        next = GoogleSignInAccount.zaa(null, idToken, null, displayName, null, null, null, expiresSecs, idToken, new HashSet<>());
        issuedTokens.put(idToken, displayName);
    }

    /** Forgets the pending account and every issued token, and signs out of Firebase. */
    public static void reset() {
        next = null;
        issuedTokens.clear();
        FirebaseAuth.getInstance().signOut();
    }

    /** Whether this ID token was issued by signIn. */
    public static boolean isIssued(String idToken) {
        return issuedTokens.containsKey(idToken);
    }

    /** The display name of the account the ID token was issued to. */
    public static String displayNameFor(String idToken) {
        return issuedTokens.get(idToken);
    }
}
