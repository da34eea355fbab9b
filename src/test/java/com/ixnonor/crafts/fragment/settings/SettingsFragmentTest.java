/*
 * Robolectric tests launch MainActivity, switch to the settings destination through whichever
 * bottom bar is visible, then click its cards and check labels, stored preferences, dialogs and
 * the intents each click starts. openSettings must run first, because text and tap read the main
 * field it assigns. tap idles the main looper so click handlers finish before it reads the next
 * started activity. All three tests read and write the same app-named preferences file that the
 * screen uses.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file named after the package, opened with mode 0 (private); keys such as notification,
     * themeOfApp, purchased and languageset are checked here after the screen writes them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    /**
     * Null until openSettings runs; text and tap dereference it.
     */
    private MainActivity main;

    /** Starts the main screen and opens the settings tab from its bottom bar, once the condition holds. */
    private void openSettings(BooleanSupplier ready) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits on the caller's condition before touching views; two tests pass one that is
        // already true, the language test waits until multiplelanguages is stored as true.
        AppHost.waitFor(ready, 30);
        BottomNavigationView keto = main.findViewById(R.id.nav_view_keto);
        // Uses the keto bar when it is visible and otherwise takes the premium bar without
        // checking that one's visibility.
        BottomNavigationView bar = keto.getVisibility() == View.VISIBLE ? keto : main.findViewById(R.id.nav_view_premium);
        bar.setSelectedItemId(R.id.settingsFragment2);
        ShadowLooper.idleMainLooper();
        // Proves the selection really navigated; the loop after it then drains every activity
        // started during launch, so tap sees only what its own click started.
        assertEquals(R.id.settingsFragment2, main.navController.getCurrentDestination().getId());
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if it is
     * absent from the current layout.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, so callers that read getComponent fail with a
     * NullPointerException instead of an assertion.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void freeUserSeesTheLabelsAndEachCardOpensItsScreen() throws Exception {
        // Granted before the screen is built, the state in which the reminder row is expected to
        // read On.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openSettings(() -> true);
        assertEquals("Version " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(R.id.version));
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals(View.GONE, main.findViewById(R.id.cardLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newCategory).getVisibility());

        assertEquals("On", text(R.id.autoMayarrow));
        tap(R.id.autoMay);
        assertEquals("Off", text(R.id.autoMayarrow));
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean("notification", true));
        tap(R.id.autoMay);
        assertEquals("On", text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));

        // For a free user, the theme card opens an upsell dialog instead of changing the theme;
        // its positive button leads to OnBoardingMainActivity.
        tap(R.id.darkTheme);
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        upsell.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        // Passes when themeOfApp is absent or holds -1, so a free user's click must not have
        // stored any other mode.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));

        // Each row holds a card id, the activity it must start, and an extra key whose value must
        // equal the key itself, for example getStringExtra("privacy") returning "privacy"; null
        // skips the extra check.
        Object[][] cards = {{R.id.RemoveAds, OnBoardingMainActivity.class, "fromCardView"}, {R.id.changePrefs, OnBoardingMainActivity.class, "changePrefs"},
                {R.id.privacyPolicy, PrivacyAndTerms.class, "privacy"}, {R.id.TermsOfUse, PrivacyAndTerms.class, "termsofuse"},
                {R.id.favs, FavoriteActivity.class, null}, {R.id.newCategory, SignupActivity.class, null}};
        for (Object[] card : cards) {
            Intent opened = tap((Integer) card[0]);
            assertEquals(((Class<?>) card[1]).getName(), opened.getComponent().getClassName());
            if (card[2] != null) assertEquals(card[2], opened.getStringExtra((String) card[2]));
        }
        Intent share = tap(R.id.tellFriendRelative);
        // Sharing goes through a chooser whose wrapped EXTRA_INTENT carries the store listing
        // address for this package as its text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=" + app.getPackageName(), tap(R.id.RateApp).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps", tap(R.id.moreappsRelative).getDataString());
    }

    @Test
    public void premiumUserSeesThePremiumLabelAndCyclesTheTheme() throws Exception {
        // Written before launch so the screen reads a purchased user from the start.
        prefs.edit().putBoolean("purchased", true).apply();
        openSettings(() -> true);
        assertEquals("Premium user", text(R.id.RemoveAdsText));
        assertEquals(View.GONE, main.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertFalse(main.findViewById(R.id.RemoveAds).isEnabled());
        // The default night mode is static AppCompatDelegate state that outlives the activity, so
        // finally resets it to follow-system for later tests.
        try {
            String[] labels = {"Dark", "Light", "Auto"};
            int[] modes = {2, 1, -1}; // AppCompatDelegate's MODE_NIGHT_YES, _NO, _FOLLOW_SYSTEM
            TextView theme = main.findViewById(R.id.darkThemearrow);
            View card = main.findViewById(R.id.darkTheme);
            // Starting from Auto, clicks cycle Dark (2), Light (1), then Auto (-1); no looper idle
            // follows a click, so label, preference and global mode must change inside the click
            // itself.
            for (int i = 0; i < labels.length; i++) {
                card.performClick();
                assertEquals(labels[i], theme.getText().toString());
                // Default 0 matches none of the three modes, so a missing key fails.
                assertEquals(modes[i], prefs.getInt("themeOfApp", 0));
                assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            }
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void languageCardListsTheAppLanguagesStoresTheChoiceAndRestarts() throws Exception {
        openSettings(() -> prefs.getBoolean("multiplelanguages", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.changelanguage).getVisibility());
        Intent open = tap(R.id.changelanguage);
        assertEquals(LanguageActivity.class.getName(), open.getComponent().getClassName());

        // Built from the captured intent so it receives the same extras the settings screen sent.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
        // Finds the list by position, the second child of the content root's first child, so
        // reordering that layout breaks this test.
        ViewGroup layout = (ViewGroup) ((ViewGroup) language.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        assertEquals(3, list.getCount());
        assertEquals("Français", list.getItemAtPosition(1));
        // Choosing index 1 (Français) must store fr, start SplashScreen with
        // FLAG_ACTIVITY_CLEAR_TASK and finish the language screen.
        shadowOf(list).performItemClick(1);
        assertEquals("fr", prefs.getString("languageset", "en"));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(language.isFinishing());
    }
}
