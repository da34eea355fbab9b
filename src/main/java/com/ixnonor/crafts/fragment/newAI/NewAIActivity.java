package com.ixnonor.crafts.fragment.newAI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import aichat.NewAIFragment;

import violin.learning.lessons.beginners.R;

/**
 * Hosts NewAIFragment in ai_fragment_container.
 */
public final class NewAIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aiactivity);

        // Only on first creation. After recreation the fragment manager restores the existing
        // NewAIFragment, and replacing it again would drop its state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "beginTransaction()");
            int i = R.id.ai_fragment_container;
            NewAIFragment newAIFragment = new NewAIFragment();
            fragmentTransaction.replace(i, newAIFragment);
            fragmentTransaction.commit();
        }
    }
}
