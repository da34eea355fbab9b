/*
 * Drives the workout-finish screen under Robolectric in one scenario. Preferences are seeded with
 * a clicked day, a calorie sum, a time total and two finished-day records, and then the activity
 * is started for the "Bowing" pack. The assertions cover the rewritten finish records, the totals
 * and week and day views, the confetti, two media players, and the done and share buttons. The
 * first player starts at once and the second only after the main looper advances. The media-player
 * hooks are installed before the activity is built, because the create listener only sees players
 * made after it is set.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.dionsegijn.konfetti.xml.KonfettiView;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {

    @Test
    public void recordsTheDayShowsTotalsTicksConfettiPlaysSoundsAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity reads back the preferences file named after the package through
        // activity.prefs. dateClicked is 9 and the Bowing record is at day 8, so the assertion
        // below expects the Bowing entry to be moved to the end with day 9, which leaves Scales
        // first.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("dateClicked", 9).putFloat("metValueSum", 12.6f)
                .putLong("totalWorkoutTime", 125).putString("finishedData", "[{\"finishCatName\":\"Bowing\",\"finishDay\":8},"
                        + "{\"finishCatName\":\"Scales\",\"finishDay\":13}]").apply();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so a player
        // reaches PREPARED as soon as it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each player's shadow is kept in creation order, so players.get(0) is the first clip made
        // and players.get(1) the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Intent intent = new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Bowing");
        ExerciseFinishActivity activity = Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup().get();

        assertEquals("[{\"finishCatName\":\"Scales\",\"finishDay\":13},{\"finishCatName\":\"Bowing\",\"finishDay\":9}]",
                activity.prefs.getString("finishedData", ""));
        // The stored 12.6 must read 13, which rounding to the nearest whole number gives and
        // truncation would not. The stored 125 must read 2, as whole minutes from seconds would.
        assertEquals("13", ((TextView) activity.findViewById(R.id.caloriesBurned)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.totalWorkoutTime)).getText().toString());
        assertEquals("Min Total", ((TextView) activity.findViewById(R.id.minTotal)).getText().toString());
        // Day 9 is expected to fall in week 2. On day two the label is swapped for a tick, while
        // day three keeps its label.
        assertEquals("Bowing week 2", ((TextView) activity.findViewById(R.id.textViewPack)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayTwoTick).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dayTwoText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayThreeText).getVisibility());
        assertTrue(((KonfettiView) activity.findViewById(R.id.viewKonfetti)).isActive());

        // There are exactly two players. The applause starts at once, and one of three day-end
        // clips, with no fixed choice among them, is only prepared.
        assertEquals(2, players.size());
        assertEquals(R.raw.applause, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(Arrays.asList(R.raw.day_end1, R.raw.day_end2, R.raw.day_end3).contains(players.get(1).getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(1).getState());
        // Advancing the main looper by 6.3 seconds lets the delayed start of the second clip run,
        // which shows the delay is no longer than that.
        ShadowLooper.idleMainLooper(6300, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        activity.findViewById(R.id.doneCardView).performClick();
        // The done button must start MainActivity.
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());

        AppHost.forgetFileProviderRoots(); // the cache folder needs no storage permission
        activity.findViewById(R.id.shareCardView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, and the real ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Take a look at Violin Lessons https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the package's provider authority in the shared_images
        // path. The image itself is written to my_images in the external cache dir, and the last
        // check requires that file to be non-empty.
        assertEquals("content://" + app.getPackageName() + ".my.package.name.provider/shared_images/Image_123.png", image.toString());
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
    }
}
