/*
 * Builds StreakActivity with a streak count of 5 already saved in the package-named preferences
 * and checks that its container holds a StreakFragment whose first view shows that count, then
 * builds RecipeActivity and checks the first text inside its content layout.
 */
package com.ixnonor.crafts;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.streak.StreakActivity;
import com.ixnonor.crafts.keto.recipe.RecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import streakfragment.StreakFragment;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreakAndRecipeScreensTest {

    @Test
    public void streakScreenShowsTheStreakAndRecipeScreenItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the activity built on the next
        // line already reads 5.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("VideoStreakCount", 5).apply();
        StreakActivity streak = Robolectric.buildActivity(StreakActivity.class).setup().get();
        assertTrue(streak.getSupportFragmentManager().findFragmentById(R.id.fragment_container_streak) instanceof StreakFragment);
        FrameLayout container = streak.findViewById(R.id.fragment_container_streak);
        assertEquals("Streak: 5 days", ((TextView) container.getChildAt(0)).getText().toString());

        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        FrameLayout content = recipe.findViewById(android.R.id.content);
        // Expects the content root's first child to be a FrameLayout whose own first child is the
        // title TextView; any other nesting fails one of these casts.
        assertEquals("Recipe", ((TextView) ((FrameLayout) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
