/*
 * Binds the saved favourites to the shared single-TextView holder from ResultsAdapter. Each row
 * shows the title and channel on two lines. A tap starts SecondMainActivity with the player extras
 * for that video.
 */
package favorites;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.FavoriteItem;
import com.ixnonor.crafts.others.ResultsAdapter.ViewHolder;

import java.util.ArrayList;

/**
 * One row per saved video (title, channel); a tap opens it as a /video/ link does.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    /**
     * The list is kept by reference and may be null; getItemCount treats null as empty.
     */
    private final ArrayList<FavoriteItem> items;

    public FavoritesAdapter(Context context, ArrayList<FavoriteItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder's itemView is used as a TextView when binding, so it relies on
        // ResultsAdapter.ViewHolder.create making a TextView.
        return ViewHolder.create(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FavoriteItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.getTitle() + "\n" + item.getChannel());
        // The listener is set on every bind and replaces the old one, so a recycled row opens its
        // current item.
        holder.itemView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playerfragment", true);
                intent.putExtra("code", item.getCode());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("channel", item.getChannel());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
