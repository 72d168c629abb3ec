package media;

import java.util.ArrayList;

import model.Video;

/** The answer of VideoLoader.load, given on the main thread. */
public interface VideoLoaderCallback {
    void onLoaded(ArrayList<Video> videos);

    void onError(Exception e);
}
