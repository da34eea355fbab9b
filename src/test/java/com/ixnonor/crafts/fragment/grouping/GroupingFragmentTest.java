/*
 * Checks the grouping tab in MainActivity's bottom navigation and the other-apps page it leads to.
 * launchOnceGroupsAreStored starts MainActivity and waits until fetched groups are stored in
 * preferences; a later launch reads them, and that is when the tab appears. The tab test lays out
 * the list by hand to inspect each group's title, description and app row. It then opens an app's
 * page in OtherAppsActivity and compares the loaded URL with AppDataManager's parameters. The
 * night-mode test steps the offline retry dialog until the network returns, then checks the dark
 * URL and that cancel finishes the page.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import groups.HomeWebViewClient;
import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grouping tab (stand-in data: "Strings" with two apps, then "Coming soon" without apps) and the other-apps page. */
@RunWith(RobolectricTestRunner.class)
public class GroupingFragmentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
    private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The default active network is kept so tests can go offline with null and restore it
     * afterwards.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    private static Menu tabs(MainActivity main) {
        BottomNavigationView keto = main.findViewById(R.id.nav_view_keto);
        // Two bottom navigation views exist; the menu comes from nav_view_keto when it is visible
        // and otherwise from nav_view_premium.
        return (keto.getVisibility() == View.VISIBLE ? keto : (BottomNavigationView) main.findViewById(R.id.nav_view_premium)).getMenu();
    }

    /**
     * Presses a dialog button, runs queued main-thread work and returns the newest dialog, which
     * may be a new one that the press showed.
     */
    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private MainActivity launchOnceGroupsAreStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until the stored groups contain the "Coming soon" entry.
        AppHost.waitFor(() -> prefs.getString("groupingDatas", "").contains("Coming soon"), 20);
        return main;
    }

    @Test
    public void groupingTabAppearsOnlyOnceItsDataHasBeenFetched() throws Exception {
        // The first launch starts before any data is stored, so it has no grouping tab; the second
        // launch finds the stored data and shows the tab.
        assertNull(tabs(launchOnceGroupsAreStored()).findItem(R.id.groupingFragment));
        assertNotNull(tabs(Robolectric.buildActivity(MainActivity.class).setup().get()).findItem(R.id.groupingFragment));
    }

    @Test
    public void groupingTabShowsEachGroupWithItsOwnAppsAndAnAppOpensItsPage() throws Exception {
        MainActivity main = launchOnceGroupsAreStored();
        main.navController.navigate(R.id.groupingFragment);
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.groupingRecyclerView);
        // The list is measured and laid out at 480 by 4000 so that both group rows are created as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(2, list.getChildCount());
        ViewGroup strings = (ViewGroup) list.getChildAt(0);
        ViewGroup comingSoon = (ViewGroup) list.getChildAt(1);
        // In each group row, child 1 is the title and child 2 the description. Child 3 is a
        // wrapper whose first child holds one view per app.
        assertEquals("Strings", ((TextView) strings.getChildAt(1)).getText().toString());
        assertEquals("Learn another string instrument", ((TextView) strings.getChildAt(2)).getText().toString());
        ViewGroup apps = (ViewGroup) ((ViewGroup) strings.getChildAt(3)).getChildAt(0);
        assertEquals(2, apps.getChildCount());
        assertEquals("Coming soon", ((TextView) comingSoon.getChildAt(1)).getText().toString());
        assertEquals(0, ((ViewGroup) ((ViewGroup) comingSoon.getChildAt(3)).getChildAt(0)).getChildCount());

        apps.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The clicked app's identifier is passed as the appName extra.
        assertEquals("example.course.viola", open.getStringExtra("appName"));
        OtherAppsActivity page = Robolectric.buildActivity(OtherAppsActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.newHome_webView);
        // AppDataManager is built with null second and third arguments here only to compute the
        // expected URL parameters.
        String params = new AppDataManager(page, null, null).getUrlParams(page);
        assertEquals("file:///android_asset/onboarding/newhome.html" + params + "&appname=example.course.viola", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof HomeWebViewClient);
    }

    @Test
    @Config(qualifiers = "night")
    public void otherAppsPageOfflineRetriesUntilOnlineThenLoadsDarkAndCancelCloses() {
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent open = new Intent(ctx, OtherAppsActivity.class).putExtra("appName", "example.course.cello");
        OtherAppsActivity page = Robolectric.buildActivity(OtherAppsActivity.class, open).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // With no network, the positive button only shows a fresh dialog and nothing is loaded.
        AlertDialog second = click(first, AlertDialog.BUTTON_POSITIVE);
        assertTrue(second != first && second.isShowing());
        WebView web = page.findViewById(R.id.newHome_webView);
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(network);
        click(second, AlertDialog.BUTTON_POSITIVE);
        String params = new AppDataManager(page, null, null).getUrlParams(page);
        // Once online, retry loads the page, and the night qualifier appends &dark after the
        // appname.
        assertEquals("file:///android_asset/onboarding/newhome.html" + params + "&appname=example.course.cello&dark", shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(null);
        OtherAppsActivity closing = Robolectric.buildActivity(OtherAppsActivity.class, open).setup().get();
        // Offline again, the negative button finishes a newly built page.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(closing.isFinishing());
    }
}
