/*
 * Immutable holder for the four values its getters expose. The constructor takes nine arguments
 * but stores only the name, cover image, description and tag.
 */
package diet;

import java.util.ArrayList;

/**
 * One plan of the diet list. The adapters show its name, cover image, description and tag.
 */
public class DietPlanItem {
    private final String name;
    private final String coverImage;
    private final String description;
    private final String tag;

    /**
     * The other five arguments are not stored, so no getter can return them.
     */
    public DietPlanItem(String name, String packageName, String coverImage, String description, String tag, String detailedDescription, String quote, ArrayList<String> goals, String planJson) {
        this.name = name;
        this.coverImage = coverImage;
        this.description = description;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }
}
