package com.pesonal.adsdk;

/**
 * Stand-in for the ad SDK's promoted-app entry: a name (the shown title before the first comma,
 * an optional link after it), an icon Glide loads, and the app's link.
 */
public class PlaylistItem {

    private final String name;
    private final String icon;
    private final String link;

    public PlaylistItem(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
