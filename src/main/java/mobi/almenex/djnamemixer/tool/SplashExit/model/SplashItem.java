package mobi.almenex.djnamemixer.tool.SplashExit.model;

/**
 * One app of the other-apps lists: its name, icon URL and store link.
 */
public class SplashItem {
    private String name;
    private String iconUrl;
    private String link;

    /**
     * Values are stored as given, nulls included. There are no setters, so an item never changes
     * once built.
     */
    public SplashItem(String name, String iconUrl, String link) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }
}
