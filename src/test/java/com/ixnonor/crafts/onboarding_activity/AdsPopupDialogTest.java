/*
 * Shows a ParentDialog and then an AdsPopupDialog over a bare Activity, clicks buttonAction, and
 * checks that the click stored adsFinishPopupShown, dismissed both dialogs and ran the callback.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsPopupDialogTest {

    @Test
    public void continueMarksThePopupShownAndClosesItWithItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParentDialog parent = new ParentDialog(activity);
        parent.show();
        // Set by the lambda passed below, proving the popup invoked its callback.
        AtomicBoolean notified = new AtomicBoolean();
        AdsPopupDialog popup = new AdsPopupDialog(activity, activity, 1080, () -> notified.set(true), parent);
        popup.show();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Baseline false, so the true read after the click shows the click wrote the flag.
        assertFalse(prefs.getBoolean("adsFinishPopupShown", false));

        popup.findViewById(R.id.buttonAction).performClick();
        assertTrue(prefs.getBoolean("adsFinishPopupShown", false));
        assertFalse(parent.isShowing());
        assertFalse(popup.isShowing());
        assertTrue(notified.get());
    }
}
