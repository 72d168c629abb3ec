package model;

/** One row of the start screen's drawer: an icon and its title. */
public class DrawerItem {
    private final int icon;
    private final String name;

    public DrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
