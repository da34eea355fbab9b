/*
 * Picks what to show from boolean Intent extras, checked in a fixed order so the first true flag
 * wins. The article and search flags place a fragment into second_main_container. The video-list
 * and player flags only fill and reveal the title view. With no flag set, only the layout is
 * shown.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.fragment.SearchFragment;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

/**
 * Second screen: the article pager ("articlefragment", argument "id"), search ("searchFragment"),
 * or the name of the chosen video list / video ("videofragment" / "playerfragment").
 */
public class SecondMainActivity extends AppCompatActivity {
    /**
     * Built in onCreate before the fragment transaction, so it exists before any fragment is
     * attached.
     */
    public AppDataManager appDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        appDataManager = new AppDataManager(this, null, null);

        Intent intent = getIntent();
        TextView titleView = findViewById(R.id.second_main_title);
        Fragment fragment = null;

        if (intent.getBooleanExtra("articlefragment", false)) {
            fragment = new ArticleSlidingFragment();
            Bundle arguments = new Bundle();
            // The article id is passed through unchanged and is null when the extra is missing.
            arguments.putString("id", intent.getStringExtra("id"));
            fragment.setArguments(arguments);
        } else if (intent.getBooleanExtra("searchFragment", false)) {
            fragment = new SearchFragment();
        } else if (intent.getBooleanExtra("videofragment", false)) {
            // The video list reads its title from "name", while the player reads it from "title".
            titleView.setText(intent.getStringExtra("name"));
            titleView.setVisibility(View.VISIBLE);
        } else if (intent.getBooleanExtra("playerfragment", false)) {
            titleView.setText(intent.getStringExtra("title"));
            titleView.setVisibility(View.VISIBLE);
        }

        // Only the article and search branches reach this. replace removes any fragment already in
        // the container, such as one restored after recreation.
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.second_main_container, fragment).commit();
    }
}
