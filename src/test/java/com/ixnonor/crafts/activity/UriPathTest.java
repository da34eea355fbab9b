/*
 * Resolves custom-scheme VIEW links through the package manager, using the intent filter the
 * manifest declares, and launches MainActivity with the resolved intent. Each test then checks
 * which activity it starts next and with which extra.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIEW links to the app's URI paths, resolved through the manifest's intent filter. */
@RunWith(RobolectricTestRunner.class)
public class UriPathTest {

    /**
     * Asserts the link resolves to MainActivity, then drains the started intents, skipping those
     * without a component or with an onboarding class, and returns the first other one. When that
     * one is MainActivity itself, the current instance must be finishing, as in a restart; if
     * nothing qualifies, the AssertionError below is thrown.
     */
    private Intent openedBy(String uri) {
        Context app = RuntimeEnvironment.getApplication();
        // BROWSABLE is added so only filters that accept links opened from a browser match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // resolveActivity only reports the target, so the class is set on the intent and
        // Robolectric builds the activity with it.
        view.setClassName(app, target.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && !next.getComponent().getClassName().contains("OnBoarding")) {
                if (next.getComponent().getClassName().equals(MainActivity.class.getName())) assertTrue(main.isFinishing());
                return next;
            }
        throw new AssertionError(uri + " opened nothing");
    }

    @Test
    public void promoOneTimeRestartsTheMainScreen() {
        Intent restart = openedBy("exampleapp://app/promoOneTime");
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("fromPromoOneTime", false));
    }

    @Test
    public void privacyPageOpensThePrivacyPolicy() {
        Intent privacy = openedBy("exampleapp://app/privacyPage");
        assertEquals(PrivacyAndTerms.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("privacy"));
    }
}
