package packs;

import java.io.Serializable;
import java.util.List;

/**
 * A pack passed to PackListActivity as extra "pack_extra": title, cover image URL and items.
 */
public class Pack implements Serializable {
    private final String title;
    private final String imageUrl;
    private final List<PackItem> items;

    public Pack(String title, String imageUrl, List<PackItem> items) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<PackItem> getItems() {
        return items;
    }
}
