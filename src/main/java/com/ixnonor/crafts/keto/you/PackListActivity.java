/*
 * Shows one pack passed in through the intent: its title and image fill a collapsing toolbar, and
 * its items fill a vertical list through PackAdapter. Each toolbar step has its own try, so a
 * failed title, font or image load is only printed and the rest of setup still runs. A start
 * button gets a click handler that saves a preference, gives a short vibration and may open
 * onboarding, but the button is hidden at creation. The fields are filled in onCreate and read
 * later by that handler.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import packadapter.PackAdapter;
import packs.Pack;
import violin.learning.lessons.beginners.R;

//PackListActivity activity extends own activity AppCompatActivity.
public class PackListActivity extends AppCompatActivity {

    Pack pack;
    /**
     * Holds the string from the itemPremium extra; only the exact value "true" lets the start
     * handler open onboarding.
     */
    String itemPremium="true";

    CollapsingToolbarLayout toolbarLayout;
    ImageView toolbarImage;
    RecyclerView exercisesView;
    SharedPreferences prefs;
    /**
     * Written to preferences under the key dateClicked when the start button is tapped; nothing in
     * this class changes it from 0.
     */
    int dateClicked=0;
    String label="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);

        //get the sharedPreferences file, package name as a file name by using getSharedPreferences(.....) and store it in prefs variable which is declared in PackListActivity class.
        prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);

        // Deserialized from the pack_extra key; the toolbar, the image and the list below all read
        // from this object.
        pack = (Pack) getIntent().getSerializableExtra("pack_extra");//this is get the full pack object from pack_extra variable
        itemPremium=getIntent().getStringExtra("itemPremium");

        final Button startButton = findViewById(R.id.startButton);

        toolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbarImage = findViewById(R.id.collapsing_toolbar_bg);

        try {
            toolbarLayout.setTitle(pack.getTitle());
            toolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            toolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            if(pack.getImageUrl()!=null) {
                // Glide shows the default tile while the remote image loads; a null URL skips
                // Glide and sets that tile directly.
                Glide.with(this)
                        .load(pack.getImageUrl())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(toolbarImage);
            }else{
                toolbarImage.setImageResource(R.drawable.tile_default_diet);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // Hidden at creation, so the click handler below runs only once the button is made
        // visible.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    prefs.edit().putInt("dateClicked",PackListActivity.this.dateClicked).apply();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                try{
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // API 26 and newer take a VibrationEffect, and older versions use the
                    // millisecond overload; both give a 35 ms pulse at default strength.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(vibrator!=null)vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        if(vibrator!=null)vibrator.vibrate(35);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                try{
                // Onboarding opens with the fromCardView extra only when the pack has at least one
                // item and itemPremium equals "true".
                if(PackListActivity.this.pack.getItems().size()>0 && PackListActivity.this.itemPremium.equals("true")) {
                    try {
                        Intent i = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                        i.putExtra("fromCardView","fromCardView");
                        PackListActivity.this.startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }}catch(Exception ex){ex.printStackTrace();}

            }
        });

        exercisesView = findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen item views ready before they must be rebound, trading memory
        // for smoother scrolling.
        exercisesView.setItemViewCacheSize(20);
        exercisesView.setDrawingCacheEnabled(true);
        exercisesView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        exercisesView.setLayoutManager(layoutManager);



        final PackAdapter adapter = new PackAdapter(this, pack.getItems());

        exercisesView.setAdapter(adapter);
    }
}
