package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import violin.learning.lessons.beginners.R;

/**
 * Only shows the activity_recipe layout; it reads no intent extras and keeps no state.
 */
public class RecipeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) { //whena ctivity get created then this method automatically get calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe); //this line is set that width xml files should be used.
    }

}
