/*
 * Defines the list-fragment contract: layout changes and three sorts are required, while setting
 * videos, the selected count (0) and clearing selection default to doing nothing.
 */
package ui.media;

import java.util.ArrayList;

import model.Video;

public abstract class VideoListBaseFragment extends BaseFragment{


    public abstract void updateLayout(int type);
    public abstract void sortByName();
    public abstract void sortByCount();
    public abstract void sortByNameReversed();
    public void setVideos(ArrayList<Video> allvideos) {}
    public int getItemCount() {
        return 0;
    }

    public void clearSelection() {}
}
