/*
 * Starts SplashScreen from a launcher intent and lets its delay pass on both the real clock and
 * the Robolectric looper. It then builds MainActivity from the exact intent the splash started.
 * Home must be both the current destination and the selected item of whichever bottom bar is
 * shown.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherSplashHandsOnToTheMainScreenWithHomeAndItsBottomBar() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // The sleep and the looper advance together cover a delay measured on either clock before
        // the started intent is read.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Reusing the splash's intent, extras included, launches the main screen just as the
        // splash starts it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(R.id.newHome, main.navController.getCurrentDestination().getId());
        BottomNavigationView keto = main.findViewById(R.id.nav_view_keto);
        BottomNavigationView premium = main.findViewById(R.id.nav_view_premium);
        BottomNavigationView shown = keto.getVisibility() == View.VISIBLE ? keto : premium;
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(R.id.newHome, shown.getSelectedItemId());
    }
}
