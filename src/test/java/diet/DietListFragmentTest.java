/*
 * Robolectric tests open MainActivity through its courses link and check the course list the
 * fragment builds: fetching from the server and caching the reply, using the cache when its date
 * seed is current, a per-course cache, switching courses, offline handling, and the tablet grid.
 * Row 0 is a course-picker header and plan rows follow, so counts include the header. Tests poll
 * with AppHost.waitFor until the adapter reaches the expected size, and they seed preferences
 * before calling open so the fragment reads them on creation.
 */
package diet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course list (DietListFragment, destination dietListFragment) as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    /**
     * Holds one plan, so a list built from it has two rows: the header at 0 and Cached Plan at 1.
     */
    static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\"}]}}";
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    /**
     * Same pattern and locale as the stored seeds; a seed equal to this string marks data already
     * fetched today.
     */
    final String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    MainActivity main;

    /** Opens the list through the app's /courses/ link, offered when courseLangs holds the language. */
    RecyclerView open() {
        // Written before launch so the courses link is offered.
        prefs.edit().putString("courseLangs", "en").apply();
        Intent link = new Intent(app, MainActivity.class).putExtra("link", "exampleapp://app/courses/");
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        return main.findViewById(R.id.dietListRv);
    }

    static int count(RecyclerView list) {
        // Returns 0 while no adapter is set, so polling can begin before the fragment attaches
        // one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Runs 100 ms of looper time so pending layout and binding finish; otherwise the holder
        // may be null and itemView throws.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Plan rows: cover, tag, name, description. */
    static String text(RecyclerView list, int position, int child) {
        // Casts the row to LinearLayout, so it fits only plan rows, not the header at position 0.
        return ((TextView) ((LinearLayout) row(list, position)).getChildAt(child)).getText().toString();
    }

    @Test
    public void firstOpenFetchesCachesAndShowsThePlans() throws Exception {
        RecyclerView list = open();
        // 3 means the header plus the reply's two plans, First Notes and Bowing Basics; the reply
        // is also stored under dietListJson.
        AppHost.waitFor(() -> count(list) == 3, 20);
        assertTrue(prefs.getString("dietListJson", "").contains("\"First Notes\""));
        // On the default phone configuration the list is linear, not a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, main.findViewById(R.id.dietListProgress).getVisibility());
        assertEquals("First Notes", text(list, 1, 2));
        assertEquals("Open strings and your first melody.", text(list, 1, 3));
        assertFalse(text(list, 1, 1).isEmpty()); // its label
        assertEquals("Bowing Basics", text(list, 2, 2));
        // The cover image is filled after the text, so the test waits for its drawable.
        AppHost.waitFor(() -> ((ImageView) ((LinearLayout) row(list, 1)).getChildAt(0)).getDrawable() != null, 20);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsShowTheHeaderAcrossATwoColumnGrid() throws Exception {
        RecyclerView list = open();
        AppHost.waitFor(() -> count(list) == 3, 20);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void laterOpensShowTheCacheAndAskTheServerOnceADay() throws Exception {
        prefs.edit().putString("dietListJson", CACHED).putString("courseDataSeed", today).apply();
        assertEquals("Cached Plan", text(open(), 1, 2));
        // Leaves two seconds for any request; the unchanged cache afterwards shows a seed equal to
        // today suppresses the fetch.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertEquals(CACHED, prefs.getString("dietListJson", ""));

        // A stale seed makes open show the cache and rewrite the seed to today at once, while the
        // reply is only cached, so the shown list keeps its two rows until the next open.
        prefs.edit().putString("courseDataSeed", "01-Jan-2000").apply();
        RecyclerView list = open();
        assertEquals("Cached Plan", text(list, 1, 2));
        assertEquals(today, prefs.getString("courseDataSeed", ""));
        AppHost.waitFor(() -> prefs.getString("dietListJson", "").contains("\"First Notes\""), 20);
        assertEquals(2, count(list)); // the reply shows at the next open
    }

    @Test
    public void aCourseShowsItsOwnCacheAndComingBackShowsEachPlanOnce() throws Exception {
        // With currentCourseId set, the cache is read from dietListJson_ plus that id rather than
        // dietListJson.
        prefs.edit().putString("currentCourseId", "example.course.viola").putString("dietListJson_example.course.viola", CACHED)
                .putString("courseDataSeed", today).apply();
        assertEquals("Cached Plan", text(open(), 1, 2));
        main.navController.navigate(R.id.newTrackHomeFragment);
        ShadowLooper.idleMainLooper();
        // Returning recreates the fragment's view; items still holding one plan while getItemCount
        // is 2 shows the adapter adds the header and that the plan was not appended twice.
        main.navController.popBackStack(); // the same fragment makes its view again
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.dietListRv);
        assertEquals(2, count(list));
        assertEquals(1, ((LinearDietAdapter) list.getAdapter()).items.size());
    }

    @Test
    public void choosingACourseStoresItAndLoadsItsPlans() throws Exception {
        // Two courses stored with their seed set to today, like courseDataSeed, so this stored
        // list feeds the header.
        prefs.edit().putString("courseVisibility", "[{\"name\":\"Violin for Beginners\",\"package_name\":\"violin.learning.lessons.beginners\"},"
                + "{\"name\":\"Viola Basics\",\"package_name\":\"example.course.viola\"}]").putString("CourseVisibleSeed", today).apply();
        RecyclerView list = open();
        AppHost.waitFor(() -> count(list) == 3, 20);
        // The header is a HorizontalScrollView whose LinearLayout holds one TextView per course in
        // JSON order, so index 1 is Viola Basics.
        LinearLayout courses = (LinearLayout) ((HorizontalScrollView) row(list, 0)).getChildAt(0);
        assertEquals(2, courses.getChildCount());
        TextView viola = (TextView) courses.getChildAt(1);
        assertEquals("Viola Basics", viola.getText().toString());
        viola.performClick();
        assertEquals("example.course.viola", prefs.getString("currentCourseId", ""));
        assertEquals("Viola Basics", prefs.getString("currentCourseName", ""));
        // The stored position is the clicked course's index in that list.
        assertEquals(1, prefs.getInt("currentCourseIdPos", -1));
        // After the switch, two rows mean the header plus Alto Clef, which is also cached under
        // the viola key.
        AppHost.waitFor(() -> count(list) == 2, 20);
        assertEquals("Alto Clef", text(list, 1, 2));
        assertTrue(prefs.getString("dietListJson_example.course.viola", "").contains("\"Alto Clef\""));
    }

    @Test
    public void offlineTheDialogRetriesOrGoesHome() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline case.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The negative button leaves the list for the home destination.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());

        // Returning to the list while still offline raises the dialog again; the network is
        // restored before its positive button retries, and the retry loads three rows.
        main.navController.navigate(R.id.dietListFragment);
        ShadowLooper.idleMainLooper();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = main.findViewById(R.id.dietListRv);
        AppHost.waitFor(() -> count(list) == 3, 20);
    }

    @Test
    public void theListsInterstitialReachesItsAdapter() {
        // A current cache lets the adapter be built without a fetch; its interstitialAd must then
        // be non-null.
        prefs.edit().putString("dietListJson", CACHED).putString("courseDataSeed", today).apply();
        assertNotNull(((LinearDietAdapter) open().getAdapter()).interstitialAd);
    }
}
