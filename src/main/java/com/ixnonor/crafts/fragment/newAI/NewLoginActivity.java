/*
 * Runs one Google sign-in or sign-out for a caller, chosen by the dataAction extra, and reports
 * the outcome through setResult before finishing. onCreate sets up firebaseAuth and
 * googleSignInClient first, because every later step reads them. For sign-in, the account
 * chooser's reply arrives in onActivityResult, its ID token is exchanged for a Firebase
 * credential, and onSignInComplete returns RESULT_OK with status signInSuccess, or
 * RESULT_CANCELED. Sign-out clears the Google client, then Firebase, and returns status
 * signOutSuccess.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixnonor.crafts.activity.MainActivity;

import violin.learning.lessons.beginners.R;

public final class NewLoginActivity extends AppCompatActivity {
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    /**
     * Ties the chooser started in launchSignInIntent to its reply in onActivityResult; results
     * with any other request code are ignored.
     */
    private final int REQUEST_SIGN_IN = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.REQUEST_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when the chooser fails or is dismissed; the catch
            // shows a cancelled message for status 12501 and a failure message for any other code.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account != null ? account.getIdToken() : null;
            if (idToken != null) {
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(signInTask -> onSignInComplete(this, signInTask));
                return;
            }
            // Reached when there is no account or the account carries no ID token.
            Toast.makeText(this, "ID token is null", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        } catch (ApiException e) {
            Toast.makeText(this, e.getStatusCode() != 12501 ? "Sign in failed" : "Sign-in cancelled", Toast.LENGTH_SHORT).show();
            // This path makes no setResult call, so the caller gets the platform default
            // RESULT_CANCELED with no data.
            finish();
        }
    }

    /**
     * Static, with the activity passed in explicitly; firebaseAuth is read through it. The current
     * user or its display name can be null, and then the toast reads "Signed in as: null".
     */
    private static void onSignInComplete(NewLoginActivity activity, Task task) {
        String displayName;
        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = activity.firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                displayName = firebaseUser.getDisplayName();
            } else {
                displayName = null;
            }
            Toast.makeText(activity, "Signed in as: " + displayName, Toast.LENGTH_SHORT).show();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", "signInSuccess");
            activity.setResult(RESULT_OK, resultIntent);
            String fromWhichPage = activity.getIntent().getStringExtra("fromWhichPage");
            if ("foodLogger".equals(fromWhichPage)) {
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity starts as its
                // only activity, with showCalorieTracker set. Only a launcher that sent
                // fromWhichPage=foodLogger gets this redirect; for any other value, or none, the
                // activity just finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("showCalorieTracker", true);
                activity.startActivity(intent);
            }
        } else {
            activity.setResult(RESULT_CANCELED);
        }
        activity.finish();
    }

    private void launchSignInIntent() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, this.REQUEST_SIGN_IN);
    }

    private void signOut() {
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops first.
        googleSignInClient.signOut().addOnCompleteListener(this, signOutTask -> onSignOutComplete(this, signOutTask));
    }

    /**
     * Runs whatever the outcome of the Google sign-out task; Firebase is signed out and RESULT_OK
     * is returned either way.
     */
    private static void onSignOutComplete(NewLoginActivity activity, Task task) {
        activity.firebaseAuth.signOut();
        Toast.makeText(activity, "Signed out successfully", Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("status", "signOutSuccess");
        activity.setResult(RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        this.firebaseAuth = FirebaseAuth.getInstance();
        // requestIdToken with the web client ID makes the chosen account carry the ID token that
        // handleSignInResult needs; without it getIdToken returns null.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(getString(R.string.default_web_client_id)).build();
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
        String action = getIntent().getStringExtra("dataAction");
        if ("signIn".equals(action)) {
            // A recreated activity is still waiting for the chooser it launched.
            if (savedInstanceState == null) launchSignInIntent();
        } else if ("signOut".equals(action)) {
            signOut();
        } else {
            // Any other dataAction, including none, ends at once with the default RESULT_CANCELED.
            finish();
        }
    }
}
