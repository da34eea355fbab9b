/*
 * Binds a list of PackItem to the single-TextView holder from ResultsAdapter, one row per item
 * showing its name, with no tap handling. The list is kept by reference.
 */
package packadapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.others.ResultsAdapter.ViewHolder;

import java.util.List;

import packs.PackItem;

/**
 * One row per pack item, showing its name.
 */
public class PackAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    private final List<PackItem> items;

    public PackAdapter(Context context, List<PackItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder's itemView is used as a TextView when binding.
        return ViewHolder.create(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }
}
