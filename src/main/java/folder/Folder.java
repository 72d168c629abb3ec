/*
 * Pairs a directory's name and path with its videos. FolderGrouper fills the list in place through
 * getVideos. setVideos replaces the list.
 */
package folder;

import java.util.ArrayList;

import model.Video;

/** A directory of the video library with the videos it holds. */
public class Folder {
    private final String name;
    private final String path;
    private ArrayList<Video> videos = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }
}
