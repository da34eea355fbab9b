/*
 * Drives MainActivity under Robolectric as a plain launch intent starts it, covering the bottom
 * bars and tablet drawer, back handling, saved language, start-up fetches, the streak dialog,
 * notification channels and announcement dialogs. Each test seeds the package's shared preferences
 * before launch(), because the activity reads them during setup. setUp starts AppHost's providers
 * and marks the splash announcement as already shown; tearDown clears that static flag and
 * restores the JVM default locale. Navigation results are read only after the main looper is
 * idled, since tab and back changes are queued on it.
 */
package com.ixnonor.crafts.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import dialogs.StreakDialog;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as SplashScreen starts it (a plain intent, no link), with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application context; its preferences file, named after the package, is the one
     * the tests seed and the activity reads.
     */
    private Context ctx;
    private SharedPreferences prefs;
    /**
     * Captured when the test instance is built, so tearDown can put back whatever default locale
     * the JVM had, whatever a launch changed.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before any test launches the activity, so whatever AppHost registers is in place by
        // onCreate.
        AppHost.startProviders(ctx);
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
        MainActivity.splashShownOnce = true; // only the announcement tests ask the splash endpoint
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the activity, so it is reset here to keep one test's
        // value from reaching the next.
        MainActivity.splashShownOnce = false;
        Locale.setDefault(defaultLocale);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so everything the activity does
     * in those callbacks has happened when this returns.
     */
    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup();
    }

    // The bar MainActivity chose: keto, or (free user, 2 launches in 3) premium.
    private static BottomNavigationView bar(MainActivity main) {
        // When the keto bar is not VISIBLE (GONE or INVISIBLE), the premium bar is returned
        // without checking its own visibility.
        BottomNavigationView keto = main.findViewById(R.id.nav_view_keto);
        return keto.getVisibility() == View.VISIBLE ? keto : main.findViewById(R.id.nav_view_premium);
    }

    private static int destination(MainActivity main) {
        // Queued navigation work runs first, so the id read below is the settled destination and
        // not the previous one.
        ShadowLooper.idleMainLooper();
        return main.navController.getCurrentDestination().getId();
    }

    @Test
    public void phoneTabsShowTheirDestinations() {
        // Seeded before launch; with these values the bar is expected to have five items,
        // including the grouping tab.
        prefs.edit().putBoolean("showNewAndHot", true).putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":\"1\"}]}}").commit();
        MainActivity main = launch().get();
        BottomNavigationView bar = bar(main);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // On a phone the drawer's side view is expected hidden; only the keto variant is checked
        // here.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.navigation_view_keto)).getVisibility());
        assertEquals(5, bar.getMenu().size());
        assertEquals(R.id.newHome, destination(main));

        // Each id is both a menu item and a destination, so selecting it must land on the same id;
        // newHome comes last and returns to the start tab.
        int[] fragments = {R.id.groupingFragment, R.id.settingsFragment2, R.id.newTrackHomeFragment, R.id.newHome};
        for (int tab : fragments) {
            bar.setSelectedItemId(tab);
            assertEquals(tab, destination(main));
        }
        // The fifth tab differs per bar: the premium bar's starts the onboarding activity and the
        // keto bar's starts the community activity, so the started intent is checked instead of
        // the destination.
        boolean premium = bar.getId() == R.id.nav_view_premium;   // its activity tab
        bar.setSelectedItemId(premium ? R.id.onBoardingMainActivity : R.id.communityFragment);
        assertEquals(premium ? "com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity" : "com.ixnonor.crafts.fragment.community.CommunityActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsesTheDrawersNavigationViewWithoutTheRemovedItems() {
        // Under the sw600dp qualifier both bottom bars are expected GONE, with a side
        // NavigationView in the drawer in their place.
        MainActivity main = launch().get();
        assertEquals(View.GONE, ((View) main.findViewById(R.id.nav_view_keto)).getVisibility());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.nav_view_premium)).getVisibility());
        NavigationView keto = main.findViewById(R.id.navigation_view_keto);
        // Picks whichever side view is not GONE, in the same way bar() picks the bottom bar.
        NavigationView side = keto.getVisibility() != View.GONE ? keto : main.findViewById(R.id.navigation_view_premium);
        for (int removed : new int[]{R.id.articleRead, R.id.searchFragment2, R.id.dietListFragment, R.id.groupingFragment})
            assertNull(side.getMenu().findItem(removed));
        // With showNewAndHot unset, the community item is expected only in the premium drawer, so
        // its presence must equal side != keto.
        assertEquals(side != keto, side.getMenu().findItem(R.id.communityFragment) != null);  // showNewAndHot unset
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(side, false);
        // The looper is idled so the drawer's open state has been applied before visibility is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, side.getVisibility());

        // Fires the menu item's action as a tap would, and destination() then waits for the
        // resulting navigation.
        side.getMenu().performIdentifierAction(R.id.settingsFragment2, 0);
        assertEquals(R.id.settingsFragment2, destination(main));
    }

    @Test
    public void backGoesToTheHomeTabWhereItAsksBeforeExiting() {
        MainActivity main = launch().get();
        bar(main).setSelectedItemId(R.id.settingsFragment2);
        // Called only to drain the looper, so the Settings navigation has finished before the
        // first back press.
        destination(main);
        main.onBackPressed();                                      // Settings -> the start tab
        assertEquals(R.id.newHome, destination(main));
        main.onBackPressed();                                      // Today -> Home
        assertEquals(R.id.newTrackHomeFragment, destination(main));

        main.onBackPressed();
        // A short clock advance lets the exit dialog, if posted, show before it is fetched.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(ctx.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        // The negative answer must close the dialog and keep the activity, so the next back press
        // asks again.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // The latest dialog is taken as the new exit prompt; its positive button is expected to
        // finish the activity.
        main.onBackPressed();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedLanguageSetsTheResourcesLocale() {
        // Stored before launch so the activity applies it while creating; only the resources'
        // configuration is checked.
        prefs.edit().putString("languageset", "fr").commit();
        MainActivity main = launch().get();
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void startUpFetchesTheCourseListAndTheAppLanguages() throws Exception {
        prefs.edit().putString("courseVisibility", "[]").commit();   // yesterday's list
        launch();
        // The fetches complete asynchronously, so AppHost.waitFor polls until both the course list
        // and the multiple-languages flag have been written, with 30 as its limit.
        AppHost.waitFor(() -> prefs.getString("courseVisibility", "").contains("Viola Basics")
                && prefs.getBoolean("multiplelanguages", false), 30);
        // The seed must equal today's date in dd-MMM-yyyy under the default locale, so this only
        // holds when the fetch and this check fall on the same day.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), prefs.getString("CourseVisibleSeed", ""));
        assertTrue(prefs.getString("appLanguages", "").contains("Français"));
    }

    @Test
    public void streakMilestoneShowsItsDialogOnResume() {
        // Count 7 is expected to count as a milestone; the flag marks that the streak grew and
        // must be cleared once it has been handled.
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 7).commit();
        ActivityController<MainActivity> controller = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StreakDialog && dialog.isShowing());
        // Flattens the dialog's views into one string so one assertion can require an image, the
        // milestone title and the count, and print the whole dump on failure.
        String texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[image]") && texts.contains("Lucky Streak Symphony") && texts.contains("7"));
        assertFalse(prefs.getBoolean("streakIncreased", true));

        dialog.dismiss();
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 4).commit();
        // Pause then resume runs the resume check again; with count 4 no new dialog appears, so
        // the latest dialog is still the dismissed one, yet the flag is still cleared.
        controller.pause().resume();                                // 4 is no milestone
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("streakIncreased", true));
    }

    @Test
    public void notificationChannelsExistAndTheUpdateCheckSurvivesWithoutPlayStore() {
        ActivityController<MainActivity> controller = launch();
        // A second resume plus an idled looper lets posted start-up work run; the activity must
        // then have its channels and update manager and still be alive.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Both channel ids must exist after start-up.
        assertNotNull(nm.getNotificationChannel("BeautyTips"));
        assertNotNull(nm.getNotificationChannel("Others"));
        assertNotNull(controller.get().appUpdateManager);
        assertFalse(controller.get().isFinishing());
    }

    // Announcement (splash endpoint): first unseen message, its button, then the next launch.
    private Dialog announcement(String seen) throws Exception {
        // appOpenedtime is reset to 0 and the static flag cleared so this launch asks the splash
        // endpoint; messageSplash holds the seen messages, written as entries joined by " | " that
        // start with empty, as the later tests build it.
        prefs.edit().putString("messageSplash", seen).putInt("appOpenedtime", 0).commit();
        MainActivity.splashShownOnce = false;
        MainActivity main = launch().get();
        AppHost.waitFor(() -> {      // the clock runs too: Picasso hands over its images in timed batches
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Each poll also advances the clock by 100 ms, and the dialog is read from the
            // activity's field until it exists and is showing.
            return main.splashDialog != null && main.splashDialog.isShowing();
        }, 30);
        return main.splashDialog;
    }

    @Test
    public void announcementShowsTheFirstUnseenMessageAndRemembersIt() throws Exception {
        // With only empty seen, the first message is expected; showing it must also write the
        // feature flags checked below and record the message as seen.
        Dialog dialog = announcement("empty");
        assertEquals("Welcome! Tune your violin before every lesson.", ((TextView) dialog.findViewById(R.id.textFlash)).getText().toString());
        assertEquals("Got it", ((TextView) dialog.findViewById(R.id.buttonText)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageFlash)).getDrawable());
        assertFalse(prefs.getBoolean("showAds", true));
        assertTrue(prefs.getBoolean("showAssistant", false) && prefs.getBoolean("showNewAndHot", false));
        dialog.findViewById(R.id.flashButton).performClick();      // display: closes
        assertFalse(dialog.isShowing());

        dialog = announcement(prefs.getString("messageSplash", ""));  // the first one is seen now
        assertEquals("New lesson: holding the bow", ((TextView) dialog.findViewById(R.id.textFlash)).getText().toString());
        // The close button must dismiss the dialog on its own, without the button's action.
        dialog.findViewById(R.id.flashClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void announcementButtonsOpenTheirTargets() throws Exception {
        // With the first message marked seen, the next one shows; its button is expected to start
        // SecondMainActivity for article 102.
        Dialog dialog = announcement("empty | Welcome! Tune your violin before every lesson.");
        dialog.findViewById(R.id.flashButton).performClick();       // inapp: an article link
        // A full second passes before the started activity is read from the application's shadow
        // rather than from the activity's.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("102", article.getStringExtra("id"));

        // all seen; the unlimited one still shows, and its url button opens the app's link in the app only
        dialog = announcement(prefs.getString("messageSplash", "") + " | Practice scales every day");
        assertEquals("Practice scales every day", ((TextView) dialog.findViewById(R.id.textFlash)).getText().toString());
        dialog.findViewById(R.id.flashButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("scales", list.getStringExtra("code"));
        // Only one start is expected: the url button opens the link in the app and nothing else
        // follows it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Depth-first dump: a TextView gives its text and a newline, an ImageView gives [image] only
     * when it has a drawable, a ViewGroup joins its children in order, and any other view gives an
     * empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null ? "[image]\n" : "";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
