/*
 * A mutable holder for one library video, filled field by field from a media store row. The
 * selected and inSelection flags carry per-row list state next to the library data. disabled can
 * only be read.
 */
package model;

/**
 * One video of the device's library, as VideoLoader reads it. The size is kept as readable text,
 * since it only goes to the screen.
 */
public class Video {
    /**
     * File path from the DATA column; it is also what the player's loaded item is compared
     * against.
     */
    private String path;
    private String title;
    private String name;
    /**
     * Already formatted text, so it cannot be compared as a number.
     */
    private String size;
    private String folderName;
    /**
     * Length in milliseconds, as the media store's DURATION column gives it.
     */
    private long duration;
    /**
     * Whether the row is picked; a back press in selection mode resets it to false.
     */
    private boolean selected;
    private boolean inSelection;
    private boolean disabled;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isInSelection() {
        return inSelection;
    }

    public void setInSelection(boolean inSelection) {
        this.inSelection = inSelection;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
