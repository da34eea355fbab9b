/*
 * Shows the grouping screen. updateGroups swaps in a new list and redraws. onCreateViewHolder
 * builds a vertical row in code through the inner ViewHolder. onBindViewHolder fills the row and
 * rebuilds its line of app labels on every bind. The banner height comes from the width given to
 * the constructor.
 */
package groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import helpers.AppDataManager;

/**
 * One row per group: image, name, short description and a scrolling line of its apps. Tapping an
 * app opens OtherAppsActivity with extra "appName" = the app's package name.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    /**
     * Read only by ViewHolder, to size the banner.
     */
    private final int width;
    /**
     * Starts empty, so the list shows nothing until updateGroups is called.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<>();

    public GroupsAdapter(Context context, Activity activity, AppDataManager api, ArrayList<String> groupNames, ArrayList<Integer> groupIndexes, int width, int height) {
        this.context = context;
        this.activity = activity;
        this.width = width;
    }

    public void updateGroups(ArrayList<GroupInfo> groups, ArrayList<String> groupNames, ArrayList<Integer> groupIndexes) {
        // Replaces the list by reference. A null list gives a count of 0.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupInfo group = groups.get(position);
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        try {
            Glide.with(context).load(group.getImageUrl()).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the previous group's labels, since holders are recycled between groups.
        holder.apps.removeAllViews();
        // With no apps, the image, name and description are still shown above an empty line.
        if (group.getApps() == null) {
            return;
        }
        for (final AppInfo app : group.getApps()) {
            TextView appView = new TextView(context);
            appView.setText(app.getName());
            appView.setPadding(holder.pad, holder.pad, holder.pad, holder.pad);
            // Each label's lambda captures its own app. Errors in building or starting the Intent
            // are caught and printed.
            appView.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(activity, OtherAppsActivity.class);
                    intent.putExtra("appName", app.getPackageName());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            holder.apps.addView(appView);
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after super(row) and before the rest of the constructor, so the
         * views exist when they are added below. The padding is 12 dp, for example 36 px at
         * density 3, and is shared by the row and the app labels.
         */
        final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        final ImageView image = new ImageView(context);
        final TextView name = new TextView(context);
        final TextView description = new TextView(context);
        final LinearLayout apps = new LinearLayout(context);

        ViewHolder(LinearLayout row) {
            super(row);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The group image is a banner half as high as the screen is wide.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With width 1080 the banner is 540 px high. Integer division drops the half pixel of
            // an odd width.
            row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 2));
            name.setTextSize(18);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(name);
            row.addView(description);
            // Wraps the app line so a group with many apps scrolls sideways instead of clipping.
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.addView(apps);
            row.addView(scroll);
        }
    }
}
