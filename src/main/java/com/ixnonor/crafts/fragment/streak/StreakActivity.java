/*
 * Displays the streak layout and fills its container with a fresh StreakFragment each time the
 * activity is created.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import streakfragment.StreakFragment;
import violin.learning.lessons.beginners.R;

public final class StreakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak);

        StreakFragment streakFragment = new StreakFragment();
        // replace leaves only this fragment in the container, and commit schedules the transaction
        // rather than running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_streak, streakFragment)
                .commit();
    }
}
