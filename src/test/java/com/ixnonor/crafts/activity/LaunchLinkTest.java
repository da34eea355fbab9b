/*
 * Launches MainActivity with a link extra, lets the looper run for a second, then checks where the
 * link led. launch keeps the built activity in the main field, which opened and tab read
 * afterwards. opened scans the activities that were started for a class name or an action, and tab
 * reads the current navigation destination. prefs returns the package-named file the tests write
 * to before launching.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixnonor.crafts.fragment.community.CommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The `link` extra MainActivity gets from the splash screen, as a notification sends it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchLinkTest {
    private MainActivity main;

    private MainActivity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", link);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** The first activity the launch started with the given class (or action). */
    private Intent opened(String link, String target) {
        launch(link);
        // Each intent checked is removed from the queue, so intents ahead of the match are lost.
        // Because && binds before ||, an intent can match on its action even when it has no
        // component.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            if (target.equals(next.getAction()) || next.getComponent() != null && target.equals(next.getComponent().getClassName()))
                return next;
        throw new AssertionError(link + " opened no " + target);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    /**
     * Each call builds a new activity, so successive tab checks in one test share only the
     * preferences.
     */
    private int tab(String link) {
        return launch(link).navController.getCurrentDestination().getId();
    }

    @Test
    public void articleLinksOpenTheArticlePager() {
        Intent all = opened("http://deeplink.example/articles", SecondMainActivity.class.getName());
        assertTrue(all.getBooleanExtra("articlefragment", false));
        assertEquals("", all.getStringExtra("id"));
        assertTrue(all.getBooleanExtra("push", false));
        assertEquals("77", opened("http://deeplink.example/article/77", SecondMainActivity.class.getName()).getStringExtra("id"));
    }

    @Test
    public void tabLinksSelectTheirTab() {
        assertEquals(R.id.newTrackHomeFragment, tab("http://deeplink.example/courses/violin"));
        // With course languages stored, the same courses link lands on dietListFragment instead of
        // newTrackHomeFragment.
        prefs().edit().putString("courseLangs", "en,de").apply();
        assertEquals(R.id.dietListFragment, tab("http://deeplink.example/courses/violin"));
        assertEquals(R.id.newTrackHomeFragment, tab("http://deeplink.example/homePage"));
        assertEquals(R.id.articleRead, tab("http://deeplink.example/PageArticle"));
    }

    @Test
    public void fullAppConsumableShowsThePremiumDialog() {
        prefs().edit().putString("monthlyPrice", "$4.99").apply(); // the price a past session saved
        launch("http://deeplink.example/fullAppConsumable");
        // AppDataManager.monthlyPrice is static; it is cleared right after the launch, and the
        // checks below look only at the dialog.
        AppDataManager.monthlyPrice = null;
        // getLatestDialog is the last dialog shown; finding premiumcardview in it identifies the
        // premium pop-up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview));
    }

    @Test
    public void hotAndNewOpensTheCommunity() {
        opened("http://deeplink.example/hotAndNew", CommunityActivity.class.getName());
    }

    @Test
    public void tagAndCategoryLinksOpenTheVideoList() {
        // The %20 in the path must come back as a space in the name extra, and tag links carry
        // tag=true.
        Intent tag = opened("http://deeplink.example/tags/open%20strings", SecondMainActivity.class.getName());
        assertTrue(tag.getBooleanExtra("videofragment", false));
        assertEquals("open strings", tag.getStringExtra("name"));
        assertTrue(tag.getBooleanExtra("tag", false));
        Intent category = opened("http://deeplink.example/category/bowing", SecondMainActivity.class.getName());
        assertEquals("bowing", category.getStringExtra("code"));
        // The default here is true, so this passes only when the category intent carries tag=false
        // explicitly.
        assertFalse(category.getBooleanExtra("tag", true));
    }

    @Test
    public void videoLinkOpensThePlayer() throws Exception {
        // URLEncoder writes spaces as '+', so the link carries Bow+hold, yet the title extra must
        // come back as "Bow hold".
        String video = URLEncoder.encode("{\"code\":\"v9\",\"title\":\"Bow hold\",\"channel\":\"Lessons\"}", "UTF-8");
        Intent player = opened("http://deeplink.example/video/" + video, SecondMainActivity.class.getName());
        assertTrue(player.getBooleanExtra("playerfragment", false));
        assertEquals("v9", player.getStringExtra("code"));
        assertEquals("Bow hold", player.getStringExtra("title"));
        assertEquals("Lessons", player.getStringExtra("channel"));
    }

    @Test
    public void otherLinksAreRoutedByHandleDeeplink() {
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                opened("http://deeplink.example/review", Intent.ACTION_VIEW).getDataString());
        // An openurl2 link on another host reopens MainActivity with fragment=webview and the rest
        // of the path as the url inside the args bundle.
        Intent page = opened("http://cookbook.example/openurl2/https://learn.example/page", MainActivity.class.getName());
        Bundle args = page.getBundleExtra("args");
        assertEquals("webview", page.getStringExtra("fragment"));
        assertEquals("https://learn.example/page", args.getString("url"));
    }
}
