/*
 * Hosts a single NewAIFragment in the activity_new_aiactivity layout, and places it into
 * ai_fragment_container only the first time the activity is created.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import aichat.NewAIFragment;

import violin.learning.lessons.beginners.R;

public final class NewAIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aiactivity);

        // After a configuration change or process restore, the fragment manager brings back the
        // existing fragment; replacing it again would throw that instance and its state away.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            NewAIFragment newAIFragment = new NewAIFragment();
            fragmentTransaction.replace(R.id.ai_fragment_container, newAIFragment);
            fragmentTransaction.commit();
        }
    }
}
