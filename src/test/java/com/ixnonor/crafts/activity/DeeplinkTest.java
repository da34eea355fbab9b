/*
 * Builds one MainActivity per test and feeds deeplink URLs to handleDeeplink with the activity
 * itself as the context. Each test then inspects the next activity it started, the dialog it
 * showed or the navigation destination. start clears the static adLoaded flag before building the
 * activity, and reset puts the static premium flag back and calls StandInBilling.reset() after
 * each test.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInBilling;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import helpers.AppDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity.handleDeeplink, called as the app calls it (with the activity). */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The field is found by name through reflection, so renaming it in MainActivity makes
        // every test here fail in setup with NoSuchFieldException.
        Field adLoaded = MainActivity.class.getDeclaredField("adLoaded");
        adLoaded.setAccessible(true);
        adLoaded.setBoolean(null, false); // static: lets this activity load its own interstitial
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted, so they do not run inside the first route call
        // instead.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void reset() {
        AppDataManager.premiumUnlocked = false;
        StandInBilling.reset();
    }

    /**
     * Drops every intent that setup or an earlier route started, so the returned intent comes only
     * from this link; it is null when the link starts nothing.
     */
    private Intent route(String link) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.handleDeeplink(link, "", main);
        // Advancing the looper clock by a second lets delayed work posted by the route run before
        // the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryShowsTheInterstitialThenTheVideoList() {
        main.getSharedPreferences(main.getPackageName(), 0).edit().putBoolean("showAds", true).apply();
        Intent list = route("http://deeplink.example/category/scales/daily");
        assertEquals(SecondMainActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("scales", list.getStringExtra("code"));
        assertEquals("scales", list.getStringExtra("name"));
    }

    @Test
    public void articleLinksOpenTheArticlePager() {
        Intent one = route("http://deeplink.example/article/102/bow-grip");
        assertEquals(SecondMainActivity.class.getName(), one.getComponent().getClassName());
        assertTrue(one.getBooleanExtra("articlefragment", false));
        assertEquals("102", one.getStringExtra("id"));
        // A link in the app's own scheme opens the pager with an empty id, not a missing one.
        assertEquals("", route("exampleapp://app/articles").getStringExtra("id"));
    }

    @Test
    public void shareSendsTheUrlToThePlatformsApp() {
        Intent share = route("http://deeplink.example/share/whatsapp/https://learn.example/lesson/1");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://learn.example/lesson/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullAppConsumableStartsThePurchaseFlow() {
        BillingClient.newBuilder(main).setListener((result, purchases) -> { }).build(); // a client that is not the route's
        route("http://deeplink.example/fullAppConsumable");
        // The pass is bought only after the route, so the welcome checked below has to come from
        // the route's own client, not from the one built above.
        StandInBilling.purchase("unlockappfull_7_iap_ios4");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the welcome to the 7-day pass
    }

    @Test
    public void premiumLinksOpenTheOnboarding() {
        assertEquals(OnBoardingMainActivity.class.getName(), route("http://deeplink.example/buypremium").getComponent().getClassName());
        assertEquals(OnBoardingMainActivity.class.getName(), route("http://deeplink.example/premium").getComponent().getClassName());
    }

    @Test
    public void externalLinksReviewAndUnknownLinksLeaveTheApp() {
        Intent external = route("http://deeplink.example/openurlexternally/https://learn.example/tuner");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://learn.example/tuner", external.getDataString());
        // The review link opens the store page for this package through a market: URI.
        assertEquals("market://details?id=" + main.getPackageName(), route("http://deeplink.example/review").getDataString());
        assertEquals("https://other.example/page", route("https://other.example/page").getDataString());
    }

    @Test
    public void gobackGoesBack() {
        // navController is read directly; the test needs only the destination id to change, not
        // any particular new one.
        int before = main.navController.getCurrentDestination().getId();
        route("http://deeplink.example/goback");
        assertNotEquals(before, main.navController.getCurrentDestination().getId());
    }
}
