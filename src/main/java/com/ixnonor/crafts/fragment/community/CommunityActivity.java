/*
 * Shows an activity whose whole content is a single centred 22sp label with the
 * core_community_title string, built in code without a layout resource.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import violin.learning.lessons.beginners.R;

public class CommunityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.core_community_title);
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }
}
