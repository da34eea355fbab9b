/*
 * Shows an activity whose entire content is one centred 22sp text label reading "Anime Generator",
 * built in code without a layout resource.
 */
package com.ixnonor.crafts.animegenerator;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AnimeGeneratorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Anime Generator");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }
}
