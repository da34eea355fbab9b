/*
 * Reads the favourites back from the app's private preferences and returns one FavoriteItem per
 * array entry, in stored order.
 */
package favorites;

import android.content.Context;

import com.ixnonor.crafts.others.FavoriteItem;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The saved favourites: pref "favorites" holds a JSON array of texts, each in the form
 * FavoriteItem.parse reads.
 */
public class FavoritesStore {
    private final Context context;

    public FavoritesStore(Context context) {
        this.context = context;
    }

    public ArrayList<FavoriteItem> getFavorites() {
        ArrayList<FavoriteItem> favorites = new ArrayList<>();
        try {
            // If the key is missing, the default "[]" yields an empty list.
            JSONArray saved = new JSONArray(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("favorites", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                FavoriteItem item = new FavoriteItem();
                item.parse(saved.getString(i));
                favorites.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }
}
