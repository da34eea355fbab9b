/*
 * Hosts the favorites screen as a standalone activity by putting a new Favorite fragment into its
 * container, replacing whatever the container held.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import violin.learning.lessons.beginners.R;

public class FavoriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Favorite fragment = new Favorite();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container_favs, fragment).commit();

    }
}
