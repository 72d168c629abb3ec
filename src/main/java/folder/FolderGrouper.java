package folder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import model.Video;

/** Groups the videos of the library into their directories. */
public class FolderGrouper {

    /**
     * One folder per directory, named after it, in the order the directories first appear; each
     * holds its videos in the order given.
     */
    public static ArrayList<Folder> group(ArrayList<Video> videos) {
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : videos) {
            File directory = new File(video.getPath()).getParentFile();
            String path = directory == null ? "" : directory.getPath();
            Folder folder = folders.get(path);
            if (folder == null) {
                folder = new Folder(directory == null ? "" : directory.getName(), path);
                folders.put(path, folder);
            }
            folder.getVideos().add(video);
        }
        return new ArrayList<>(folders.values());
    }
}
