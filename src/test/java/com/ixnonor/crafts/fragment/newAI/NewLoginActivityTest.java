/*
 * Signs in and out through NewLoginActivity and checks the status it returns with its result. run
 * builds the activity with an action and answers any activity it started for a result with the
 * given result code. It then runs queued main-thread work and requires the login activity to be
 * finishing. The account is primed through StandInSignIn before a run and reset after every test.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.StandInSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @After
    public void signOut() {
        // Reset after each test, so an account signed in by one test is not seen by the next.
        StandInSignIn.reset();
    }

    private ShadowActivity run(String action, int pickerResult) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class)
                .putExtra("dataAction", action).putExtra("fromWhichPage", "fromSettings");
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(login);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // When nothing was started for a result, no result is delivered.
        if (picker != null) shadow.receiveResult(picker.intent, pickerResult, new Intent());
        // Runs the queued main-thread work so the activity has handled the result before the
        // finish check.
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        return shadow;
    }

    @Test
    public void signInReturnsSignInSuccessAndSignOutReturnsSignOutSuccess() {
        // Primes the account and token that the picker result will yield.
        StandInSignIn.signIn("Ann Lee", "id-token-1");
        ShadowActivity in = run("signIn", Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, in.getResultCode());
        assertEquals("signInSuccess", in.getResultIntent().getStringExtra("status"));
        assertEquals("Ann Lee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        ShadowActivity out = run("signOut", Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, out.getResultCode());
        assertEquals("signOutSuccess", out.getResultIntent().getStringExtra("status"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void cancelledSignInReturnsCancelledWithItsToast() {
        // A cancelled picker makes the activity finish with RESULT_CANCELED and show a toast, with
        // no user signed in.
        ShadowActivity in = run("signIn", Activity.RESULT_CANCELED);
        assertEquals(Activity.RESULT_CANCELED, in.getResultCode());
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
