/*
 * Builds PackListActivity from an intent carrying a two-item Pack with a null second argument and
 * checks the toolbar title, the header tile and the item rows.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import packs.Pack;
import packs.PackItem;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

    @Test
    public void showsThePackTitleDefaultTileAndItsItems() {
        // With this null argument, the header is expected to fall back to tile_default_diet.
        Pack pack = new Pack("Bowing basics", null, Arrays.asList(new PackItem("Open strings"), new PackItem("Long bows")));
        // itemPremium is passed as the string "false", not as a boolean.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackListActivity.class)
                .putExtra("pack_extra", pack).putExtra("itemPremium", "false");
        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();

        assertEquals("Bowing basics", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        ImageView image = activity.findViewById(R.id.collapsing_toolbar_bg);
        assertEquals(R.drawable.tile_default_diet, shadowOf(image.getDrawable()).getCreatedFromResId());
        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Long bows", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
    }
}
