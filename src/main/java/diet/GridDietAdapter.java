package diet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import helpers.AppDataManager;

/**
 * Diet list rows for tablets: the same rows as the phone adapter; the grid manager gives the
 * header both columns.
 */
public class GridDietAdapter extends LinearDietAdapter {
    public GridDietAdapter(Context context, Activity activity, ArrayList<DietPlanItem> items, InterstitialAd interstitialAd, AppDataManager api, ArrayList<String> courseNames, ArrayList<String> coursePackageNames, DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> itemIndexes) {
        super(context, activity, items, interstitialAd, api, courseNames, coursePackageNames, fragment, viewTypes, itemIndexes);
    }
}
