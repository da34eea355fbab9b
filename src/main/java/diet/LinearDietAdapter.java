/*
 * Builds every diet-list row in code instead of inflating layouts. getItemViewType maps the shared
 * viewTypes list to 0 for the course header or 1 for a diet item, and onCreateViewHolder builds
 * the matching view tree. onBindViewHolder then fills that tree by child index. The fragment owns
 * items, viewTypes and itemIndexes together with this adapter and appends to them. A course button
 * trims them back to their first entry, notifies, and asks the fragment to reload. Position 0 must
 * therefore be the header row.
 */
package diet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import helpers.AppDataManager;

/**
 * Diet list rows (phones). Row p has type viewTypes.get(p): "coursesSelect" is the header with
 * one button per course; "newDietData" shows items.get(itemIndexes.get(p)). Choosing a course
 * stores currentCourseId (its package name), currentCourseName and currentCourseIdPos, empties the
 * lists shared with the fragment back to the header and lets the fragment load that course.
 */
public class LinearDietAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    /**
     * Not indexed by adapter position: item rows reach it through itemIndexes, so one list entry
     * can back any row.
     */
    final ArrayList<DietPlanItem> items;
    final ArrayList<String> courseNames;
    final ArrayList<String> coursePackageNames;
    final DietListFragment fragment;
    /**
     * Parallel to itemIndexes. Its size is the row count, and its first entry is kept when a
     * course is chosen.
     */
    final ArrayList<String> viewTypes;
    /**
     * Must hold an entry at every item position, because onBindViewHolder reads
     * itemIndexes.get(position) for each type-1 row.
     */
    final ArrayList<Integer> itemIndexes;
    InterstitialAd interstitialAd;

    /**
     * The lists are stored by reference, so rows the fragment appends later appear after the next
     * notify call.
     */
    public LinearDietAdapter(Context context, Activity activity, ArrayList<DietPlanItem> items, InterstitialAd interstitialAd, AppDataManager api, ArrayList<String> courseNames, ArrayList<String> coursePackageNames, DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> itemIndexes) {
        this.context = context;
        this.items = items;
        this.interstitialAd = interstitialAd;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        this.fragment = fragment;
        this.viewTypes = viewTypes;
        this.itemIndexes = itemIndexes;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public int getItemViewType(int position) {
        // Any string other than "coursesSelect" counts as an item. For example, viewTypes
        // ["coursesSelect", "newDietData", "newDietData"] gives types 0, 1, 1.
        return viewTypes.get(position).equals("coursesSelect") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The count follows viewTypes, not items, so the header row is counted even when items is
        // empty.
        return viewTypes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A LinearLayout is horizontal by default. The header keeps that orientation so its course
        // buttons sit in one line inside the scroll view.
        LinearLayout row = new LinearLayout(context);
        int pad = dp(8);
        row.setPadding(pad, pad, pad, pad);
        ViewGroup view = row;
        if (viewType == 0) {
            // The header's outer view is the scroll view, which is why onBindViewHolder unwraps
            // child 0 to reach the button row.
            view = new HorizontalScrollView(context);
            view.addView(row);
        } else {
            // Child order is image (0), tag (1), name (2), description (3). onBindViewHolder reads
            // the children by these indices, so reordering here breaks binding.
            row.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sets a fixed image height: at density 2.0, dp(160) is 320 px.
            row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
            row.addView(new TextView(context));
            TextView name = new TextView(context);
            name.setTextSize(18);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(name);
            row.addView(new TextView(context));
        }
        // The RecyclerView layout params go on the outer view, which is the scroll view for the
        // header and the row itself for items.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindCourses((LinearLayout) ((HorizontalScrollView) holder.itemView).getChildAt(0));
            return;
        }
        LinearLayout row = (LinearLayout) holder.itemView;
        // Reads the item through two lookups. If itemIndexes.get(3) is 2, row 3 shows
        // items.get(2).
        DietPlanItem item = items.get(itemIndexes.get(position));
        // A Glide failure is caught, so the three texts below are still set.
        try {
            Glide.with(context).load(item.getCoverImage()).into((ImageView) row.getChildAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) row.getChildAt(1)).setText(item.getTag());
        ((TextView) row.getChildAt(2)).setText(item.getName());
        ((TextView) row.getChildAt(3)).setText(item.getDescription());
    }

    private void bindCourses(LinearLayout row) {
        // Clears old buttons first, so rebinding a recycled header doesn't add a second set.
        row.removeAllViews();
        // If either course list is null, the header stays empty.
        if (courseNames == null || coursePackageNames == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default of -1 matches no index, so no button is bold until a course has been chosen.
        int selected = prefs.getInt("currentCourseIdPos", -1);
        for (int i = 0; i < courseNames.size(); i++) {
            // The loop index is copied to a final variable so the click lambda captures this
            // button's own position.
            final int pos = i;
            Button button = new Button(context);
            button.setText(courseNames.get(i));
            button.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            button.setOnClickListener(v -> {
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background, so a read right after this sees the new course.
                prefs.edit().putString("currentCourseId", coursePackageNames.get(pos))
                        .putString("currentCourseName", courseNames.get(pos))
                        .putInt("currentCourseIdPos", pos).apply();
                // The fragment only appends rows, so the shared lists go back to the header first.
                items.clear();
                // subList(1, size) keeps the header entry. The list must hold at least one entry:
                // on an empty list, subList(1, 0) throws.
                viewTypes.subList(1, viewTypes.size()).clear();
                itemIndexes.subList(1, itemIndexes.size()).clear();
                // Notifies before loading, so the RecyclerView sees the trimmed lists before the
                // fragment appends the new course's rows.
                notifyDataSetChanged();
                fragment.loadDietData(context);
            });
            row.addView(button);
        }
    }

    /**
     * Converts dp to pixels by truncating the product. At density 2.625, dp(8) gives 21 px.
     */
    int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
