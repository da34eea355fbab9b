/*
 * Covers MainActivity's home tabs and the screens its navigation items start. shown idles the main
 * looper and returns the primary navigation fragment inside the main content host, so each check
 * sees the tab the nav controller has just made current. Expected WebView URLs are built from
 * AppDataManager's suffix plus extra flags. Offline cases set a null network on the connectivity
 * shadow, press the latest dialog's buttons, and restore the saved network so a retry can load.
 * The last tests cover tag search filtering, the AI screen restoring its fragment on recreate, and
 * the community and anime screens starting.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import aichat.NewAIFragment;
import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs (NewHome, BabyLed), search and the screens MainActivity opens for the AI and community items. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
    private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The default network is saved so tests can restore it after going offline.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        // Idling first lets pending navigation finish, and the primary navigation fragment of the
        // host's child manager is the destination being shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static WebView webView(Fragment tab) {
        return tab.getView().findViewById(R.id.newHome_webView);
    }

    /**
     * Presses a button on the newest dialog and runs whatever the press posted.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "night")
    public void homeTabLoadsThePageWithItsSuffixesAndRoutesItsLinks() {
        // With the animation flag, a stored plan and the night qualifier, the URL ends with &dark,
        // &showanimation and &prefs=scales after the suffix, in that order.
        prefs.edit().putBoolean("showHomeCardAnimation", true).putString("prefsPlan", "scales").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(shown(main));
        String suffix = new AppDataManager(main, null, null).getUrlSuffix(main);
        assertEquals("file:///android_asset/onboarding/newhome.html" + suffix + "&dark&showanimation&prefs=scales", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link within the asset page stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/onboarding/newhome.html#top"));
        // The premium deep link is taken over and opens onboarding.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://deeplink.example/premium"));
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Any other web link leaves the app through an ACTION_VIEW intent for the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        Intent external = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/", external.getDataString());
    }

    @Test
    public void offlineHomeAsksToRetryRetryLoadsAndCancelGoesToTheHomeTab() {
        // Offline, the first tab shows the retry dialog and loads nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment today = shown(main);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(webView(today)).getLastLoadedUrl());

        // Cancel navigates to newTrackHomeFragment, and a retry once back online loads the home
        // page in that tab.
        click(AlertDialog.BUTTON_NEGATIVE);
        Fragment home = shown(main);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());

        shadowOf(cm).setActiveNetworkInfo(network);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(webView(home)).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/newhome.html?"));
    }

    @Test
    public void homeTabPrefetchesARandomCategory() throws Exception {
        // The launch fetches and stores a random category in the background, and the stored value
        // must be one of four known names.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> prefs.contains("randomCategory"), 20);
        assertTrue(Arrays.asList("scales", "bowing", "songs", "posture").contains(prefs.getString("randomCategory", "")));
    }

    @Test
    public void assistantOpensOnboardingOrRetryHidesOnScrollDownAndSearchButtonOpensSearch() {
        prefs.edit().putBoolean("showAssistant", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = shown(main);
        View assistant = tab.getView().findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        // Moving the WebView down to 300 hides the assistant, and moving it back up to 100 shows
        // it again.
        webView(tab).scrollTo(0, 300);
        assertEquals(View.GONE, assistant.getVisibility());
        webView(tab).scrollTo(0, 100);
        assertEquals(View.VISIBLE, assistant.getVisibility());

        // Online, the assistant opens onboarding tagged fromRemyAssistant; offline, it starts
        // nothing and shows the retry dialog.
        assistant.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fromRemyAssistant", opened.getStringExtra("fromCardView"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assistant.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The voice button opens SecondMainActivity with the searchFragment flag set.
        tab.getView().findViewById(R.id.main_fab_voice).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
    }

    @Test
    public void babyLedTabRetriesOfflineThenLoadsItsPageStoresACategoryAndOpensAssistantAndSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going offline before navigating makes BabyLed show its retry dialog and load nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.navController.navigate(R.id.babyLed);
        Fragment baby = shown(main);
        assertTrue(baby instanceof BabyLed);
        assertNull(shadowOf(webView(baby)).getLastLoadedUrl());
        // The stored category is removed so that the wait below shows BabyLed storing one again.
        prefs.edit().remove("randomCategory").apply();

        shadowOf(cm).setActiveNetworkInfo(network);
        click(AlertDialog.BUTTON_POSITIVE);
        String suffix = new AppDataManager(main, null, null).getUrlSuffix(main);
        // BabyLed's URL is its own asset plus the suffix, with no extra flags.
        assertEquals("file:///android_asset/babyled/index.html" + suffix, shadowOf(webView(baby)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(baby)).getWebViewClient() instanceof groups.HomeWebViewClient);
        AppHost.waitFor(() -> prefs.contains("randomCategory"), 20);

        baby.getView().findViewById(R.id.assistantImageView).performClick();
        assertEquals("fromRemyAssistant", shadowOf(main).getNextStartedActivity().getStringExtra("fromCardView"));
        baby.getView().findViewById(R.id.main_fab_voice).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("searchFragment", false));

        main.navController.navigate(R.id.settingsFragment2); // back to a new view of the page: the same address
        main.navController.popBackStack();
        assertEquals("file:///android_asset/babyled/index.html" + suffix, shadowOf(webView(shown(main))).getLastLoadedUrl());
    }

    @Test
    public void searchFiltersTheHostsTagsIgnoringCaseAndSaysWhenNothingMatches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tags are added to MainActivity's list before the search screen is opened, so the screen
        // sees them.
        main.tagList.addAll(Arrays.asList("Bow hold", "Scales", "Rebowing"));
        main.navController.navigate(R.id.searchFragment2);
        View search = shown(main).getView();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        TextView none = search.findViewById(R.id.noresults);

        ((EditText) search.findViewById(R.id.search_box)).setText("BOW");
        // After typing BOW the list is laid out so its rows exist as children. Only "Bow hold" and
        // "Rebowing" appear, in tag order, which is what a case-insensitive substring match gives.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Bow hold", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Rebowing", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, none.getVisibility());

        ((EditText) search.findViewById(R.id.search_box)).setText("cello");
        // No tag contains "cello", so the adapter is empty and the noresults text shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void aiScreenShowsItsFragmentOnceAndTheCommunityAndAnimeScreensOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.sparklesFragment);
        // Navigating to the AI item starts NewAIActivity, and that intent is used to build it.
        ActivityController<NewAIActivity> ai = Robolectric.buildActivity(NewAIActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Fragment first = ai.get().getSupportFragmentManager().findFragmentById(R.id.ai_fragment_container);
        assertTrue(first instanceof NewAIFragment);
        // Arguments are set on the first fragment before recreate; finding them afterwards shows
        // the saved fragment was restored, not replaced by a new one.
        first.setArguments(new Bundle());
        ai.recreate();
        Fragment again = ai.get().getSupportFragmentManager().findFragmentById(R.id.ai_fragment_container);
        assertTrue(again instanceof NewAIFragment);
        assertNotNull("restored, not replaced", again.getArguments());

        main.navController.navigate(R.id.communityFragment);
        // The community and anime screens must start without finishing at once.
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(community.isFinishing());
        assertFalse(Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get().isFinishing());
    }
}
