// Stand-in for Firebase Auth's AuthCredential: a Google ID token offered to FirebaseAuth.
package com.google.firebase.auth;

public final class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
