package groups;

/**
 * One app of a group: its name and the package name OtherAppsActivity opens it by.
 */
public class AppInfo {
    private final String name;
    private final String packageName;

    public AppInfo(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
