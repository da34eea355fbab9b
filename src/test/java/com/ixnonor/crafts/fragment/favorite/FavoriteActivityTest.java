/*
 * Seeds the saved favourites preference with a chosen number of entries, starts FavoriteActivity
 * and checks its list. Zero favourites hide the list and show the empty layout, one favourite uses
 * a non-grid layout manager, and two use a two-column grid. Offline, no adapter is set and a "No
 * connection" dialog is shown instead.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Template for one saved favourite, where both %d take the entry index; index 1 gives code v1
     * and title "Tune 1".
     */
    private static final String SAVED = "{\"code\":\"v%d\",\"title\":\"Tune %d\",\"channel\":\"Strings\"}";

    private FavoriteActivity open(int saved) {
        StringBuilder json = new StringBuilder("[");
        // Each object is quoted into a JSON string, so the stored value is an array of strings
        // that hold JSON, not an array of objects. Two entries give two quoted strings for v0 and
        // v1, separated by a comma.
        for (int i = 0; i < saved; i++) json.append(i > 0 ? "," : "").append(org.json.JSONObject.quote(String.format(SAVED, i, i)));
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("favorites", json + "]").apply();
        // The preference is written before the activity is built, so its setup already reads these
        // entries.
        return Robolectric.buildActivity(FavoriteActivity.class).setup().get();
    }

    @Test
    public void listsSavedFavouritesInOneOrTwoColumnsOrShowsTheEmptyState() {
        RecyclerView none = open(0).findViewById(R.id.favoriteRecyclerView);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, ((View) none.getParent()).findViewById(R.id.noDataLayout).getVisibility());

        RecyclerView one = open(1).findViewById(R.id.favoriteRecyclerView);
        assertEquals(1, one.getAdapter().getItemCount());
        assertFalse(one.getLayoutManager() instanceof GridLayoutManager);

        RecyclerView two = open(2).findViewById(R.id.favoriteRecyclerView);
        assertEquals(2, two.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) two.getLayoutManager()).getSpanCount());
    }

    @Test
    public void offlineShowsTheRetryDialogInsteadOfTheList() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView list = open(2).findViewById(R.id.favoriteRecyclerView);
        // No adapter at all means the list was never filled while offline.
        assertNull(list.getAdapter());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals("No connection", shadowOf(retry).getTitle().toString());
    }
}
