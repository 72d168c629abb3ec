/*
 * Shows video folders in a RecyclerView and routes taps either to playback or to a folder's video
 * list. Rows come from the static folders list, so every adapter instance reads and replaces the
 * same data, and setFolders also toggles FolderListFragment's empty text and list. A row tap
 * stores the folder in PlaybackManager.mediaCache and opens VPLAY_VideoListActivity, showing an ad
 * on alternate taps through VPLAY_FolderListActivity.videoAdFlag. The option icon opens a bottom
 * sheet whose two entries load the folder's first video into the shared PlaybackManager service,
 * either as video or in audio mode.
 */
package app.video.list;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import folder.Folder;

import java.util.ArrayList;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_PlayVideoActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_SearchActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_VideoListActivity;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;

import com.pesonal.adsdk.AdManager;

import ui.media.FolderListFragment;

public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.FolderViewHolder> {
    /**
     * Used to inflate views, read preferences and start every screen this adapter opens.
     */
    Activity activity;
    public static ArrayList<Folder> folders = new ArrayList<>();

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        protected TextView folderNameView;
        protected TextView folderPathView;
        protected TextView folderSizeView;
        protected ImageView optionView;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.folderNameView = view.findViewById(R.id.txtFolderName);
            this.folderPathView = view.findViewById(R.id.txtFolderPath);
            this.folderSizeView = view.findViewById(R.id.txtFolderSize);
            this.optionView = view.findViewById(R.id.imageViewOption);
            // A TextView with marquee ellipsizing only scrolls while it is selected, and setting
            // this once here keeps it on across rebinds.
            this.folderNameView.setSelected(true);
            this.folderPathView.setSelected(true);
            this.folderSizeView.setSelected(true);
        }
    }

    public VideoFolderAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing for a null or empty folder or before the service is bound, leaving the dialog
     * open. Playback starts at the first video with the stored seekPosition, which is not reset here.
     */
    private void playFolderVideos(Folder folder, BottomSheetDialog dialog, View v) {
        if (folder != null && folder.getVideos() != null && folder.getVideos().size() != 0 && PlaybackManager.getInstance().service != null) {
            // The shared playlist, cached folder and current video are all assigned before
            // loadMedia is called.
            PlaybackManager.getInstance().playlist = folder.getVideos();
            PlaybackManager.getInstance().mediaCache = folder;
            PlaybackManager.getInstance().currentVideo = folder.getVideos().get(0);
            PlaybackManager.getInstance().service.loadMedia(PlaybackManager.getInstance().seekPosition, false);
            Intent intent = new Intent(this.activity, VPLAY_PlayVideoActivity.class);
            this.activity.startActivity(intent);
            if (PlaybackManager.getInstance().service != null) {
                PlaybackManager.getInstance().service.refreshPlayer();
            }
            dialog.dismiss();
        }
    }

    /**
     * Differs from playFolderVideos by switching the stored audio mode on and by neither opening
     * the player screen nor refreshing the player. The same guards apply: a null or empty folder
     * or an unbound service leaves everything untouched, including the open dialog.
     */
    private void playFolderAudio(Folder folder, BottomSheetDialog dialog, View v) {
        if (folder != null && folder.getVideos() != null && folder.getVideos().size() != 0 && PlaybackManager.getInstance().service != null) {
            PreferenceHelper.getInstance(this.activity).setAudioMode(true);
            PlaybackManager.getInstance().mediaCache = folder;
            PlaybackManager.getInstance().playlist = folder.getVideos();
            PlaybackManager.getInstance().currentVideo = folder.getVideos().get(0);
            PlaybackManager.getInstance().service.loadMedia(PlaybackManager.getInstance().seekPosition, false);
            dialog.dismiss();
        }
    }

    private void showFolderOptions(Folder folder) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.vplay_folder_option_dialog, null);
        // The dialog is final so that both option lambdas can dismiss it, and each does so only
        // when its playback guard passes.
        final BottomSheetDialog dialog = new BottomSheetDialog(this.activity);
        view.findViewById(R.id.option_play).setOnClickListener(v -> playFolderVideos(folder, dialog, v));
        view.findViewById(R.id.option_play_audio).setOnClickListener(v -> playFolderAudio(folder, dialog, v));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * mediaCache is set first so the next screen finds the folder on either path. Ads alternate
     * through videoAdFlag. "0" opens the list directly and sets the flag to "1". Any other value
     * shows an ad, then opens the list and sets the flag back to "0".
     */
    private void onFolderClicked(Folder folder, View v) {
        PlaybackManager.getInstance().mediaCache = folder;
        if (VPLAY_FolderListActivity.videoAdFlag.equals("0")) {
            // Both branches open the same screen. They differ only in copying AdManager.showAdFlag
            // into resumeAdFlag as "1" or "0".
            if (AdManager.showAdFlag.equals("1")) {
                VPLAY_FolderListActivity.resumeAdFlag = "1";
                this.activity.startActivity(new Intent(this.activity, VPLAY_VideoListActivity.class));
            } else {
                VPLAY_FolderListActivity.resumeAdFlag = "0";
                this.activity.startActivity(new Intent(this.activity, VPLAY_VideoListActivity.class));
            }
            // The slide transition is applied right after startActivity, as it is in the ad
            // callback below.
            this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
            VPLAY_FolderListActivity.videoAdFlag = "1";
            return;
        }

        // The list is opened only from onAdComplete, so until that callback runs nothing opens and
        // videoAdFlag keeps its current value.
        AdManager.getInstance(this.activity).showAd(this.activity, new AdManager.AdShowCallback() {
            @Override
            public void onAdComplete() {
                VPLAY_FolderListActivity.resumeAdFlag = "0";
                Intent intent = new Intent(VideoFolderAdapter.this.activity, VPLAY_VideoListActivity.class);
                VideoFolderAdapter.this.activity.startActivity(intent);
                VideoFolderAdapter.this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                VPLAY_FolderListActivity.videoAdFlag = "0";
            }
        });
    }

    private void onFolderOptionClicked(Folder folder, View v) {
        showFolderOptions(folder);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        // folder.getVideos() must be non-null here, because its size is shown, followed by a space
        // and the R.string.video text.
        Folder folder = folders.get(position);
        holder.folderNameView.setText(folder.getName());
        holder.folderPathView.setText(folder.getPath());
        holder.folderSizeView.setText(String.valueOf(folder.getVideos().size()).concat(" ").concat(this.activity.getString(R.string.video)));
        // The listeners capture the bound Folder object, so a tap acts on that folder rather than
        // on a position.
        holder.rootView.setOnClickListener(v -> onFolderClicked(folder, v));
        holder.optionView.setOnClickListener(v -> onFolderOptionClicked(folder, v));
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Activity currentActivity = this.activity;
        View view;
        // vplay_item_folder is used in the search screen or whenever isListMode() is false;
        // vplay_item_folder_grid is used only outside search when isListMode() is true.
        if ((currentActivity instanceof VPLAY_SearchActivity) || !PreferenceHelper.getInstance(currentActivity).isListMode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vplay_item_folder, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vplay_item_folder_grid, null);
        }
        return new FolderViewHolder(view);
    }

    public void setFolders(ArrayList<Folder> newFolders) {
        // A null argument is treated as an empty list, which ends in the empty-text state.
        if (newFolders == null) {
            newFolders = new ArrayList<>();
        }
        // Example: replacing 3 old folders with 5 new ones notifies a removal of rows 0 to 2, then
        // an insertion of rows 0 to 4.
        int oldCount = folders.size();
        if (oldCount != 0) {
            folders.clear();
            folders.addAll(newFolders);
            // The removal gets the old size before the insertion gets the new one. On a first fill only the insertion runs.
            notifyItemRangeRemoved(0, oldCount);
            notifyItemRangeInserted(0, newFolders.size());
            if (folders.size() == 0) {
                // FolderListFragment.emptyText and recyclerView must already be set.
                FolderListFragment.emptyText.setVisibility(View.VISIBLE);
                FolderListFragment.recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            folders.addAll(newFolders);
            notifyItemRangeInserted(0, newFolders.size());
            if (folders.size() == 0) {
                FolderListFragment.emptyText.setVisibility(View.VISIBLE);
                FolderListFragment.recyclerView.setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when the new list has at least one folder.
        FolderListFragment.emptyText.setVisibility(View.GONE);
        FolderListFragment.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Reads the static list, so the count reflects the latest setFolders call from any
        // instance.
        return folders.size();
    }
}
