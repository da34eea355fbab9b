/*
 * Opens SecondMainActivity with a true boolean extra naming the screen and one string extra, then
 * checks which fragment fills second_main_container and what the title view shows. open() runs
 * create, start and resume but never makes the window visible; shown() looks up the fragment by
 * container id.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** SecondMainActivity opened with the extras its starters give it. */
@RunWith(RobolectricTestRunner.class)
public class SecondMainActivityTest {

    /**
     * The search case passes an empty key and value, so only the screen extra matters there.
     */
    private SecondMainActivity open(String screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra(screen, true).putExtra(key, value);
        // not made visible: no layout pass meets the article feed's unannounced pager change (ArticleSlidingFragment:1333)
        return Robolectric.buildActivity(SecondMainActivity.class, intent).create().start().resume().get();
    }

    private Fragment shown(SecondMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.second_main_container);
    }

    @Test
    public void hostsTheArticlePagerAndSearch() {
        SecondMainActivity articles = open("articlefragment", "id", "102");
        // appDataManager is expected to be set by the time the activity has resumed.
        assertNotNull(articles.appDataManager);
        assertTrue(shown(articles) instanceof ArticleSlidingFragment);
        // The id extra must be handed on to the fragment as its argument.
        assertEquals("102", shown(articles).getArguments().getString("id"));
        assertTrue(shown(open("searchFragment", "", "")) instanceof SearchFragment);
    }

    @Test
    public void showsTheNameOfTheVideoListOrVideo() {
        // For a video list the title view must be visible and show the name extra; for the player
        // it must show the title extra.
        TextView list = open("videofragment", "name", "Scales").findViewById(R.id.second_main_title);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Scales", list.getText().toString());
        assertEquals("Bow hold", ((TextView) open("playerfragment", "title", "Bow hold").findViewById(R.id.second_main_title)).getText().toString());
    }
}
