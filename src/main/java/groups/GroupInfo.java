/*
 * Holds one group's name, short description, image URL and app list, each set once in the
 * constructor and read by GroupsAdapter.
 */
package groups;

import java.util.ArrayList;

/**
 * One group of the grouping screen and its apps (apps may be null).
 */
public class GroupInfo {
    private final String name;
    private final String shortDescription;
    private final String imageUrl;
    private final ArrayList<AppInfo> apps;

    public GroupInfo(String id, String name, String shortDescription, String imageUrl, ArrayList<AppInfo> apps) {
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the very list given to the constructor, so later changes to that list show in the
     * group.
     */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }
}
