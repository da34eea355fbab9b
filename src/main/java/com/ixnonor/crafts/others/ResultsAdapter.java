/*
 * Feeds a RecyclerView with one text row per string, building each row in code through
 * ViewHolder.create. updateResults only swaps the list reference, so the caller must notify the
 * adapter afterwards for the rows to refresh.
 */
package com.ixnonor.crafts.others;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Search results: one row per matching tag.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {
    private ArrayList<String> results;
    private final Context context;

    public ResultsAdapter(ArrayList<String> results, Context context) {
        this.results = results;
        this.context = context;
    }

    public void updateResults(ArrayList<String> results) {
        // No notify call is made here; the list shown changes only after the caller notifies.
        this.results = results;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.create(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(results.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before results exist.
        return results == null ? 0 : results.size();
    }

    /** A plain text row; the favourites and pack lists use it too. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Accepts only a TextView, so the cast in onBindViewHolder always holds.
         */
        ViewHolder(TextView itemView) {
            super(itemView);
        }

        public static ViewHolder create(Context context) {
            TextView text = new TextView(context);
            // Converts 16dp to pixels; for example, density 2.0 gives 32 px, and the cast
            // truncates any fraction.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setTextSize(16);
            return new ViewHolder(text);
        }
    }
}
