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

import kotlin.jvm.internal.Intrinsics;

import violin.learning.lessons.beginners.R;

/**
 * Helper activity started for a result. The "dataAction" extra picks sign-in or sign-out. On
 * success the caller reads the "status" extra.
 */
public final class NewLoginActivity extends AppCompatActivity {
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    /**
     * Must match between startActivityForResult and onActivityResult. Results with other request
     * codes are ignored.
     */
    private final int REQUEST_SIGN_IN = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.REQUEST_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Intrinsics.checkNotNullExpressionValue(task, "getSignedInAccountFromIntent(data)");
            handleSignInResult(task);
        }
    }

    /**
     * Firebase sign-in needs both a Google account and its ID token. The token is present only
     * because onCreate requests it with the web client id.
     */
    private final void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account != null ? account.getIdToken() : null;
            if (idToken != null) {
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                Intrinsics.checkNotNullExpressionValue(credential, "getCredential(idToken, null)");
                FirebaseAuth firebaseAuth2 = this.firebaseAuth;
                if (firebaseAuth2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAuth");
                    firebaseAuth2 = null;
                }
                firebaseAuth2.signInWithCredential(credential).addOnCompleteListener(signInTask -> onSignInComplete(this, signInTask));
                return;
            }
            // With no token, Firebase is never tried: the activity reports cancelled and closes.
            Toast.makeText(this, "ID token is null", 0).show();
            setResult(0);
            finish();
        } catch (ApiException e) {
            // Status 12501 is shown as a cancellation, anything else as a failure. Either way the
            // activity closes without calling setResult, so the caller gets the default cancelled
            // result.
            Toast.makeText(this, e.getStatusCode() != 12501 ? "Sign in failed" : "Sign-in cancelled", 0).show();
            finish();
        }
    }

    private static final void onSignInComplete(NewLoginActivity this$0, Task task) {
        String str;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            FirebaseAuth firebaseAuth2 = this$0.firebaseAuth;
            if (firebaseAuth2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAuth");
                firebaseAuth2 = null;
            }
            FirebaseUser firebaseUser = firebaseAuth2.getCurrentUser();
            if (firebaseUser != null) {
                str = firebaseUser.getDisplayName();
            } else {
                str = null;
            }
            Toast.makeText(this$0, "Signed in as: " + str, 0).show();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", "signInSuccess");
            // The result has to be set before finish() or the caller does not receive it.
            this$0.setResult(-1, resultIntent);
            String fromWhichPage = this$0.getIntent().getStringExtra("fromWhichPage");
            // Only a "foodLogger" caller is sent on to MainActivity with the calorie tracker
            // shown. Every other caller just gets the result.
            if (!Intrinsics.areEqual(fromWhichPage, "fromSettings") && Intrinsics.areEqual(fromWhichPage, "foodLogger")) {
                Intent intent = new Intent(this$0, MainActivity.class);
                intent.setFlags(268468224);
                intent.putExtra("showCalorieTracker", true);
                this$0.startActivity(intent);
            }
        } else {
            this$0.setResult(0);
        }
        this$0.finish();
    }

    private final void launchSignInIntent() {
        GoogleSignInClient googleSignInClient2 = this.googleSignInClient;
        if (googleSignInClient2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
            googleSignInClient2 = null;
        }
        Intent signInIntent = googleSignInClient2.getSignInIntent();
        Intrinsics.checkNotNullExpressionValue(signInIntent, "googleSignInClient.signInIntent");
        startActivityForResult(signInIntent, this.REQUEST_SIGN_IN);
    }

    private final void signOut() {
        GoogleSignInClient googleSignInClient2 = this.googleSignInClient;
        if (googleSignInClient2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
            googleSignInClient2 = null;
        }
        // The listener is bound to this activity, so the callback is dropped if the activity stops
        // before Google sign-out completes.
        googleSignInClient2.signOut().addOnCompleteListener(this, signOutTask -> onSignOutComplete(this, signOutTask));
    }

    /**
     * Firebase sign-out runs only after Google sign-out finishes. The task outcome is not checked,
     * so the caller gets signOutSuccess either way.
     */
    private static final void onSignOutComplete(NewLoginActivity this$0, Task it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        FirebaseAuth firebaseAuth2 = this$0.firebaseAuth;
        if (firebaseAuth2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAuth");
            firebaseAuth2 = null;
        }
        firebaseAuth2.signOut();
        Toast.makeText(this$0, "Signed out successfully", 0).show();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("status", "signOutSuccess");
        this$0.setResult(-1, resultIntent);
        this$0.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        FirebaseAuth instance = FirebaseAuth.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
        this.firebaseAuth = instance;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(getString(R.string.default_web_client_id)).build();
        Intrinsics.checkNotNullExpressionValue(gso, "Builder(GoogleSignInOpti\u2026id))\n            .build()");
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        Intrinsics.checkNotNullExpressionValue(client, "getClient(this, gso)");
        this.googleSignInClient = client;
        String action = getIntent().getStringExtra("dataAction");
        // A missing or unknown action closes the activity at once with no result set.
        if (Intrinsics.areEqual(action, "signIn")) {
            // A recreated activity is still waiting for the chooser it launched.
            if (savedInstanceState == null) launchSignInIntent();
        } else if (Intrinsics.areEqual(action, "signOut")) {
            signOut();
        } else {
            finish();
        }
    }
}
