/*
 * Shows video folders in a RecyclerView. onCreateView inflates the layout, requests a native ad,
 * and picks a grid or a vertical list from the orientation and the grid preference. It then loads
 * every video, groups the videos into folders and hands them to the adapter. The folders field is
 * the shared state that the three sort methods reorder and push back to the adapter, and
 * updateLayout swaps the layout manager for a given orientation.
 */
package ui.media;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.list.VideoFolderAdapter;

import folder.Folder;
import folder.FolderGrouper;

import java.util.ArrayList;
import java.util.Collections;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_VideoListActivity;
import live.video.call.chat.hdvideoplayer.customizeUI.VPLAY_WrapContentGridLayoutManager;
import live.video.call.chat.hdvideoplayer.customizeUI.VPLAY_WrapContentLinearLayoutManager;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;

import model.Video;
import media.VideoLoader;
import media.VideoLoaderCallback;

import com.pesonal.adsdk.AdManager;

public class FolderListFragment extends VideoListBaseFragment{


    /**
     * These are static, so each onCreateView overwrites them and all instances share the most
     * recently inflated views.
     */
    public static RecyclerView recyclerView;
    public static TextView emptyText;

    /**
     * Null until loading succeeds; the sort methods check for this.
     */
    ArrayList<Folder> folders;
    VideoFolderAdapter adapter;
    private CardView adCardView;




    // layoutType is the screen orientation: 2 landscape, 1 portrait
    private void refreshLayoutManager(int layoutType) {
        // Acts only when getActivity() is one of the two list activities. Grid uses 4 columns in landscape
        // and 3 in portrait; any other layoutType leaves the layout manager as it was.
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
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 3));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
            // Rebinds the current folders so the new layout manager lays them out.
            adapter.setFolders(folders);
        }
    }

    /**
     * Returns a Configuration orientation constant, the value the layout methods test.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }



    private void loadFolders() {
        VideoLoader videoLoader = new VideoLoader(getActivity());
        videoLoader.load(new VideoLoaderCallback() {
            @Override
            public void onLoaded(ArrayList<Video> videos) {
                // The full video list is stored on the shared PlaybackManager as history before it
                // is grouped.
                PlaybackManager.getInstance().history = videos;
                folders = FolderGrouper.group(videos);
                adapter.setFolders(folders);
            }

            @Override
            public void onError(Exception e) {
                // On failure folders keeps its old value, so an error on the first load leaves it
                // null and the sorts do nothing.
                e.printStackTrace();
            }
        });
    }


    /**
     * Makes the same choice as refreshLayoutManager but leaves the adapter alone, because
     * onCreateView calls it before the adapter is created.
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
                    recyclerView.setLayoutManager(new VPLAY_WrapContentGridLayoutManager(getActivity(), 3));
                else
                    recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }

        }
    }


    private ArrayList<Folder> sortByFileName(ArrayList<Folder> allFolders) {
        ArrayList<Folder> foldersFinal = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i = 0; i < allFolders.size(); i++) {
            // The key is name plus path, so folders sharing a name are ordered by their path.
            String key = allFolders.get(i).getName() + "_" + allFolders.get(i).getPath();

            fileNames.add(key);
        }
        // Case-insensitive: keys "b_/x" and "A_/y" sort as "A_/y", "b_/x".
        Collections.sort(fileNames, String::compareToIgnoreCase);
        for (int i = 0; i < fileNames.size(); i++) {
            String fileNameShort = fileNames.get(i);
            // Each sorted key is matched back to its folder by a full scan, so the cost grows with
            // the square of the folder count; the input list is left unchanged and a new list is
            // returned.
            for (int j = 0; j < allFolders.size(); j++) {
                String candidateKey = allFolders.get(j).getName() + "_" + allFolders.get(j).getPath();

                if (fileNameShort.equals(candidateKey)) {
                    foldersFinal.add(allFolders.get(j));
                }

            }

        }


        return foldersFinal;
    }


    // Bubble sort in place, folders with the most videos first
    private ArrayList<Folder> sortByFolderSize() {
        // Sorts the field's own list in place and returns that same object.
        ArrayList<Folder> foldersFinal = this.folders;
        for (int i = 0; i < foldersFinal.size() - 1; i++) {
            for (int j = 0; j < foldersFinal.size() - 1 - i; j++) {
                // Swaps only when a folder has strictly fewer videos, so equal counts keep their
                // order: counts 2, 5, 5 become 5, 5, 2.
                if (foldersFinal.get(j).getVideos().size() < foldersFinal.get(j + 1).getVideos().size()) {
                    Collections.swap(foldersFinal, j, j + 1);
                }
            }
        }
        return foldersFinal;
    }


    private ArrayList<Folder> sortByFileNameReversed(ArrayList<Folder> allFolders) {

        ArrayList<Folder> sortedFiles = sortByFileName(allFolders);
        // Reversing the ascending result gives Z to A, with the path order also reversed for equal
        // names.
        Collections.reverse(sortedFiles);
        return sortedFiles;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vplay_fragment_folder_list, container, false);
        // Asks for a native ad in native_ad_container; both listener callbacks ignore the outcome.
        AdManager.getInstance(getActivity()).showNativeAd(getActivity(), (ViewGroup) view.findViewById(R.id.native_ad_container), new AdManager.NativeAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        }, AdManager.nativeAdType, AdManager.nativeAdOptions);
        adCardView = view.findViewById(R.id.cv_native_ad);

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txt_nodata);
        initLayoutManager(getOrientation());

        adapter = new VideoFolderAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Loading starts last, once the adapter that onLoaded fills is in place.
        loadFolders();

        return view;
    }

    @Override
    public void updateLayout(int type) {
        refreshLayoutManager(type);
    }

    @Override
    public void sortByCount() {
        if (this.folders != null && this.folders.size() > 0) {
            this.folders = sortByFolderSize();
            adapter.setFolders(this.folders);
        }
    }

    @Override
    public void sortByNameReversed() {
        if (this.folders != null && this.folders.size() > 0) {
            this.folders = sortByFileNameReversed(this.folders);
            adapter.setFolders(this.folders);
        }
    }

    @Override
    public void sortByName() {
        // Replaces folders with a new ascending list rather than sorting in place.
        if (this.folders != null && this.folders.size() > 0) {
            this.folders = sortByFileName(this.folders);
            adapter.setFolders(this.folders);
        }
    }
}
