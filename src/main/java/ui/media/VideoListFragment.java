/*
 * Lists individual videos in a RecyclerView, with the same layout switching as the folder list but
 * two grid columns in portrait. onCreateView requests a native ad, sets the layout manager,
 * creates the adapter and then loads videos from a source chosen by the host activity. The videos
 * field is the shared state. Loading and the sorts replace or reorder it and push it to the
 * adapter, while setVideos only stores it, also putting it into PlaybackManager's media cache.
 */
package ui.media;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.list.VideoListAdapter;

import java.util.ArrayList;
import java.util.Collections;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_SearchActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_VideoListActivity;
import live.video.call.chat.hdvideoplayer.customizeUI.VPLAY_WrapContentGridLayoutManager;
import live.video.call.chat.hdvideoplayer.customizeUI.VPLAY_WrapContentLinearLayoutManager;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;

import model.Video;
import media.VideoLoader;
import media.VideoLoaderCallback;

import com.pesonal.adsdk.AdManager;

public class VideoListFragment extends VideoListBaseFragment {


    VideoListAdapter adapter;
    /**
     * Empty until a load or setVideos replaces it; the sort methods skip an empty list.
     */
    ArrayList<Video> videos = new ArrayList<>();
    VideoLoader loader;
    RecyclerView recyclerView;



    // layoutType is the screen orientation: 2 landscape, 1 portrait
    private void refreshLayoutManager(int layoutType) {
        // Acts only when getActivity() is one of the two list activities. Grid uses 4 columns in landscape
        // and 2 in portrait; other layoutType values leave the layout manager unchanged.
        if (getActivity() instanceof VPLAY_FolderListActivity || getActivity() instanceof VPLAY_VideoListActivity) {
            if (layoutType == Configuration.ORIENTATION_LANDSCAPE) {
                if
                (PreferenceHelper.getInstance(getActivity()).isGridView())
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 4));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            } else if (layoutType == Configuration.ORIENTATION_PORTRAIT) {
                if
                (PreferenceHelper.getInstance(getActivity()).isGridView())
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 2));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
            // Rebinds the current videos so the new layout manager lays them out.
            adapter.setVideos(videos);
        }
    }



    /**
     * Returns a Configuration orientation constant, the value initLayoutManager compares against.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }


    private void loadVideos() {
        // The source depends on getActivity(). The folder-list activity scans all videos, the video-list
        // activity reuses the cached list, and any other leaves videos as it was.
        if (getActivity() instanceof VPLAY_FolderListActivity) {
            this.loader = new VideoLoader(getActivity());
            this.loader.load(new VideoLoaderCallback() {
                        @Override
                        public void onLoaded(ArrayList<Video> videos) {
                            // The field and PlaybackManager's history hold the same list object
                            // here. The in-place sortByDuration therefore reorders history too,
                            // while the name sorts replace the field with a new list.
                            VideoListFragment.this.videos = videos;
                            PlaybackManager.getInstance().history = VideoListFragment.this.videos;
                            adapter.setVideos(videos);
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    }
            );
        } else if (getActivity() instanceof VPLAY_VideoListActivity) {
            // Reads the list kept in PlaybackManager's media cache, the same place setVideos
            // writes to.
            this.videos = PlaybackManager.getInstance().mediaCache.getVideos();
            adapter.setVideos(this.videos);
        } else if (getActivity() instanceof VPLAY_SearchActivity) {

        }
    }


    /**
     * Works like refreshLayoutManager but leaves the adapter alone, since onCreateView calls it
     * before the adapter exists.
     */
    private void initLayoutManager(int layoutType) {
        if (getActivity() instanceof VPLAY_FolderListActivity || getActivity() instanceof VPLAY_VideoListActivity) {
            if (layoutType == Configuration.ORIENTATION_LANDSCAPE) {
                if (PreferenceHelper.getInstance(getActivity()).isGridView())
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 4));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            } else if (layoutType == Configuration.ORIENTATION_PORTRAIT) {
                if
                (PreferenceHelper.getInstance(getActivity()).isGridView())
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 2));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }

        }
    }

    // Bubble sort in place, longest videos first
    private ArrayList<Video> sortByDuration() {
        // Reorders the field's own list in place and returns that same object.
        ArrayList<Video> allVideos = this.videos;
        for (int i = 0; i < allVideos.size() - 1; i++) {
            for (int j = 0; j < allVideos.size() - 1 - i; j++) {
                // Swaps only when the next video is strictly longer, so equal durations keep their
                // order: durations 30, 90, 60 become 90, 60, 30.
                if (allVideos.get(j).getDuration() < allVideos.get(j + 1).getDuration()) {
                    Collections.swap(allVideos, j, j + 1);
                }
            }
        }
        return allVideos;
    }

    private ArrayList<Video> sortByFileName(ArrayList<Video> allVideos) {
        ArrayList<Video> sortedVideos = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < allVideos.size(); i++) {
            // Name plus path is the key, so videos with equal names are ordered by path.
            String key = allVideos.get(i).getName() + "_" + allVideos.get(i).getPath();

            fileNames.add(key);
        }
        // Case-insensitive ordering: "clip_/a" sorts before "Movie_/b", which sorts before
        // "zoo_/c".
        Collections.sort(fileNames, String::compareToIgnoreCase);
        for (int i = 0; i < fileNames.size(); i++) {
            String fileNameShort = fileNames.get(i);
            // Each sorted key is matched back by a full scan of the input, giving quadratic cost;
            // the input list is not changed.
            for (int j = 0; j < allVideos.size(); j++) {
                String candidateKey = allVideos.get(j).getName() + "_" + allVideos.get(j).getPath();

                if (fileNameShort.equals(candidateKey)) {
                    sortedVideos.add(allVideos.get(j));
                }

            }

        }

        return sortedVideos;
    }

    private ArrayList<Video> sortByFileNameReversed(ArrayList<Video> allVideos) {

        ArrayList<Video> sortedFiles = sortByFileName(allVideos);
        // Reversing the ascending result gives descending name order.
        Collections.reverse(sortedFiles);
        return sortedFiles;
    }


    @Override
    public void setVideos(ArrayList<Video> allvideos) {
        // A null list is ignored, and the current videos stay in place.
        if (allvideos == null)
            return;
        this.videos = allvideos;
        // Besides the field, the list goes into the shared media cache and refreshNeeded is
        // raised; the adapter is not updated here.
        PlaybackManager.getInstance().mediaCache.setVideos(this.videos);
        PlaybackManager.getInstance().refreshNeeded = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vplay_fragment_video_list, container, false);
        AdManager.getInstance(getActivity()).showNativeAd(getActivity(), (ViewGroup) view.findViewById(R.id.native_ad_container), new AdManager.NativeAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        }, AdManager.nativeAdType, AdManager.nativeAdOptions);
        recyclerView = view.findViewById(R.id.recyclerView);
        initLayoutManager(getOrientation());

        adapter = new VideoListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Loading runs after the adapter is set because the loaders call adapter.setVideos.
        loadVideos();

        return view;
    }

    @Override
    public int getItemCount() {
        // Before onCreateView there is no adapter, so the count is 0.
        if (adapter == null) {
            return 0;
        }
        // Returns how many videos are selected, not how many are listed.
        return adapter.getSelectedCount();
    }

    @Override
    public void clearSelection() {
        // Clears the flag on every video in the field's list, then hands the list back to the
        // adapter.
        for (Video video : videos) {
            video.setSelected(false);
        }
        adapter.setVideos(videos);
    }

    @Override
    public void updateLayout(int type) {
        refreshLayoutManager(type);
    }

    @Override
    public void sortByCount() {
        // Count here means duration, longest first; the sort is skipped when the list is null or
        // empty.
        if (this.videos != null && this.videos.size() > 0) {
            this.videos = sortByDuration();
            adapter.setVideos(this.videos);
        }
    }

    @Override
    public void sortByNameReversed() {
        if (this.videos != null && this.videos.size() > 0) {
            this.videos = sortByFileNameReversed(this.videos);
            adapter.setVideos(this.videos);
        }
    }

    @Override
    public void sortByName() {
        if (this.videos != null && this.videos.size() > 0) {

            // Replaces videos with a new ascending list rather than sorting in place.
            this.videos = sortByFileName(this.videos);
            adapter.setVideos(this.videos);
        }

    }
}
