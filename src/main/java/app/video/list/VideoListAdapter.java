/*
 * Lists videos in a RecyclerView and drives playback, multi-selection and per-video actions from
 * it. Rows come from a private list filled by setVideos, and the tap and play options hand that
 * same list object to PlaybackManager.playlist, so later setVideos calls change that playlist in
 * place. A long press in VPLAY_VideoListActivity sets PlaybackManager.inSelectionMode, after which
 * taps toggle selection instead of playing. Outside selection mode, and with a player present, a
 * tap either asks the activity for overlay permission when something is already playing or opens
 * VPLAY_PlayVideoActivity, with ads alternating through VPLAY_FolderListActivity.videoAdFlag. The
 * option icon opens a bottom sheet for popup or audio play, share, rename, info and delete.
 */
package app.video.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import live.video.call.chat.hdvideoplayer.BaseVideoActivity;
import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_PlayVideoActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_SearchActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_VideoListActivity;
import live.video.call.chat.hdvideoplayer.kxUtil.AppUtils;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;

import com.pesonal.adsdk.AdManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dialogs.RenameDialogFragment;

import model.Video;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    Activity activity;
    private ArrayList<Video> videos = new ArrayList<>();

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        protected TextView pathView;
        protected TextView titleView;
        RoundedImageView thumbnailView;
        protected ImageView optionView;

        public VideoViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.pathView = view.findViewById(R.id.txtVideoPath);
            this.titleView = view.findViewById(R.id.txtVideoTitle);
            this.thumbnailView = view.findViewById(R.id.imageView);
            this.optionView = view.findViewById(R.id.imageViewOption);
            this.titleView.setSelected(true);
            this.pathView.setSelected(true);
        }
    }

    public VideoListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false outside VPLAY_VideoListActivity so the long press is not consumed. Returning
     * true otherwise consumes it, so the row's click listener does not also fire. The first long
     * press both turns on global selection mode and toggles this video's selection.
     */
    private boolean onVideoLongClick(Video video, VideoViewHolder holder, View v) {
        if (!(this.activity instanceof VPLAY_VideoListActivity)) {
            return false;
        }
        PlaybackManager.getInstance().inSelectionMode = true;
        video.setInSelection(true);
        video.setSelected(!video.isSelected());
        holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(this.activity, R.color.multiselected) : Color.TRANSPARENT);
        if (this.activity instanceof BaseVideoActivity) {
            ((BaseVideoActivity) this.activity).updateSubtitle();
        }
        return true;
    }

    private boolean isValidPosition(List<Video> list, int position) {
        return list.size() >= position && position >= 0;
    }

    /**
     * The playlist, currentVideo and a seekPosition of 0 are stored before the player check, so
     * they change even when the method returns early because there is no player. That early return
     * also skips clearing the in-selection flag at the end.
     */
    private void onVideoClick(Video video, int position, VideoViewHolder holder, View v) {
        PlaybackManager.getInstance().playlist = this.videos;
        PlaybackManager.getInstance().currentVideo = video;
        PlaybackManager.getInstance().seekPosition = 0;
        if (PlaybackManager.getInstance().getPlayer() == null) {
            return;
        }
        if (!PlaybackManager.getInstance().inSelectionMode) {
            // When something is already playing, the activity is cast to BaseVideoActivity without
            // a check and asked for overlay permission, so the host must be one on this path.
            if (PlaybackManager.getInstance().isPlaying()) {
                ((BaseVideoActivity) this.activity).checkOverlayPermission(this.activity, true);
            } else {
                // Media is loaded before the ad decision, so it happens on both paths. Ads
                // alternate as in the folder list. "0" opens the player at once and sets the flag
                // to "1". Otherwise an ad shows first, and its completion resets the flag to "0".
                PlaybackManager.getInstance().service.loadMedia(PlaybackManager.getInstance().seekPosition, false);
                if (VPLAY_FolderListActivity.videoAdFlag.equals("0")) {
                    if (AdManager.showAdFlag.equals("1")) {
                        VPLAY_FolderListActivity.resumeAdFlag = "1";
                        this.activity.startActivity(new Intent(this.activity, VPLAY_PlayVideoActivity.class));
                    } else {
                        VPLAY_FolderListActivity.resumeAdFlag = "0";
                        this.activity.startActivity(new Intent(this.activity, VPLAY_PlayVideoActivity.class));
                    }
                    VPLAY_FolderListActivity.videoAdFlag = "1";
                } else {
                    // The player screen opens only from onAdComplete. loadMedia has already run
                    // above, and refreshPlayer below runs as soon as showAd returns.
                    AdManager.getInstance(this.activity).showAd(this.activity, new AdManager.AdShowCallback() {
                        @Override
                        public void onAdComplete() {
                            VPLAY_FolderListActivity.resumeAdFlag = "0";
                            Intent intent = new Intent(VideoListAdapter.this.activity, VPLAY_PlayVideoActivity.class);
                            VideoListAdapter.this.activity.startActivity(intent);
                            VPLAY_FolderListActivity.videoAdFlag = "0";
                        }
                    });
                }
                if (PlaybackManager.getInstance().service != null) {
                    PlaybackManager.getInstance().service.refreshPlayer();
                }
            }
        } else if (isValidPosition(this.videos, position) && !this.videos.get(position).isDisabled()) {
            video.setSelected(!video.isSelected());
            holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(this.activity, R.color.multiselected) : Color.TRANSPARENT);
            if (this.activity instanceof BaseVideoActivity) {
                ((BaseVideoActivity) this.activity).updateSubtitle();
            }
        }
        try {
            // Runs on every path past the player check, clearing the video's in-selection flag.
            video.setInSelection(false);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onOptionClick(Video video, View v) {
        showOptionsDialog(video);
    }

    /**
     * The bottom sheet is closed before the confirmation opens. The file is deleted only from the
     * onPositive callback.
     */
    private void showDeleteConfirmation(BottomSheetDialog dialog, Video video, View v) {
        dialog.dismiss();
        new MaterialDialog.Builder(this.activity)
                .title(this.activity.getString(R.string.delete_video))
                .content(this.activity.getString(R.string.confirm) + " " + video.getTitle() + " ?")
                .positiveText(this.activity.getString(R.string.confirm_delete))
                .negativeText(this.activity.getString(R.string.confirm_cancel))
                .onPositive((materialDialog, which) -> deleteVideoFile(video, materialDialog, which))
                .onNegative((materialDialog, which) -> materialDialog.dismiss())
                .show();
    }

    /**
     * Points the shared player at this video and list without resetting seekPosition. The
     * overlay-permission request runs only for a BaseVideoActivity host, and the sheet closes
     * either way.
     */
    private void onPlayPopupOptionClick(Video video, BottomSheetDialog dialog, View v) {
        PlaybackManager.getInstance().currentVideo = video;
        PlaybackManager.getInstance().playlist = this.videos;
        if (this.activity instanceof BaseVideoActivity) {
            ((BaseVideoActivity) this.activity).checkOverlayPermission(this.activity, true);
        }
        dialog.dismiss();
    }

    /**
     * Turns audio mode on and loads the video at the current seekPosition, which is not reset
     * here. PlaybackManager's service must already be bound, because it is used directly.
     */
    private void onPlayAudioOptionClick(Video video, BottomSheetDialog dialog, View v) {
        PreferenceHelper.getInstance(this.activity).setAudioMode(true);
        PlaybackManager.getInstance().playlist = this.videos;
        PlaybackManager.getInstance().currentVideo = video;
        PlaybackManager.getInstance().service.loadMedia(PlaybackManager.getInstance().seekPosition, false);
        dialog.dismiss();
    }

    private void shareVideo(Video video, BottomSheetDialog dialog, View v) {
        // Wraps the share intent from AppUtils in a system chooser titled with the share string.
        this.activity.startActivity(Intent.createChooser(AppUtils.createShareIntent(this.activity, video), this.activity.getString(R.string.action_share)));
        dialog.dismiss();
    }

    private void renameVideo(Video video, BottomSheetDialog dialog, View v) {
        // The host must be an AppCompatActivity for the cast. The fragment receives this adapter
        // along with the video and is shown with an empty tag.
        RenameDialogFragment.newInstance(this.activity, this, video).show(((AppCompatActivity) this.activity).getSupportFragmentManager(), "");
        dialog.dismiss();
    }

    private void onInfoOptionClick(BottomSheetDialog dialog, Video video, View v) {
        dialog.dismiss();
        showVideoInfoDialog(video);
    }

    /**
     * Nothing changes unless the file exists and File.delete succeeds. In that case the video is
     * removed by equals and the whole list is posted again. Example: with 4 rows and one deleted,
     * 3 remain in videos, so setVideos notifies a removal of 3 rows and an insertion of 3. When
     * the host is a BaseVideoActivity, it also gets the updated list.
     */
    private void deleteVideoFile(Video video, MaterialDialog dialog, DialogAction which) {
        File file = new File(video.getPath());
        if (file.exists() && file.delete()) {
            this.videos.remove(video);
            setVideos(this.videos);
            if (this.activity instanceof BaseVideoActivity) {
                ((BaseVideoActivity) this.activity).updateVideoList(this.videos);
            }
        }
    }

    private void showOptionsDialog(Video video) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.vplay_video_option_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this.activity);
        view.findViewById(R.id.option_play_popup).setOnClickListener(v -> onPlayPopupOptionClick(video, dialog, v));
        view.findViewById(R.id.option_play_audio).setOnClickListener(v -> onPlayAudioOptionClick(video, dialog, v));
        view.findViewById(R.id.option_share).setOnClickListener(v -> shareVideo(video, dialog, v));
        view.findViewById(R.id.option_rename).setOnClickListener(v -> renameVideo(video, dialog, v));
        view.findViewById(R.id.option_info).setOnClickListener(v -> onInfoOptionClick(dialog, video, v));
        view.findViewById(R.id.option_delete).setOnClickListener(v -> showDeleteConfirmation(dialog, video, v));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Uses the platform AlertDialog, not the MaterialDialog used for deletion, and takes the
     * format from AppUtils.getFileFormat on the path.
     */
    private void showVideoInfoDialog(Video video) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.activity);
        View view = this.activity.getLayoutInflater().inflate(R.layout.vplay_content_video_info, null);
        TextView titleView = view.findViewById(R.id.txtVideoTitle);
        titleView.setText(video.getTitle());
        titleView.setSelected(true);
        TextView pathView = view.findViewById(R.id.txtLocation_value);
        pathView.setText(video.getPath());
        pathView.setSelected(true);
        ((TextView) view.findViewById(R.id.txtFormat_value)).setText(AppUtils.getFileFormat(video.getPath()));
        ((TextView) view.findViewById(R.id.txtFileSize_value)).setText(video.getSize());
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Returns the live list, not a copy, so callers see the adapter's rows and can change them.
     */
    public ArrayList<Video> getVideos() {
        if (this.videos == null) {
            return new ArrayList<>();
        }
        return this.videos;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        Video video = this.videos.get(position);
        holder.titleView.setText(video.getTitle());
        // Glide loads the thumbnail from the file path using the application context, so the
        // request is tied to the application's lifecycle rather than the activity's.
        Glide.with(this.activity.getApplicationContext()).load(video.getPath()).into(holder.thumbnailView);
        // Example: folder "Movies" and size "12 MB" give "/Movies     12 MB", with five spaces
        // between them.
        holder.pathView.setText("/".concat(video.getFolderName()).concat("     ").concat(video.getSize()));
        // Set on every bind, transparent for unselected rows too, because recycled holders keep the
        // previous row's colour.
        holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(this.activity, R.color.multiselected) : Color.TRANSPARENT);
        holder.rootView.setOnLongClickListener(v -> onVideoLongClick(video, holder, v));
        // The click listener captures the bind-time position, which onVideoClick uses for its
        // selection check.
        holder.rootView.setOnClickListener(v -> onVideoClick(video, position, holder, v));
        holder.optionView.setOnClickListener(v -> onOptionClick(video, v));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Activity currentActivity = this.activity;
        View view;
        // vplay_item_video is used in the search screen or whenever isListMode() is false;
        // vplay_item_video_grid is used only outside search when isListMode() is true.
        if ((currentActivity instanceof VPLAY_SearchActivity) || !PreferenceHelper.getInstance(currentActivity).isListMode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vplay_item_video, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vplay_item_video_grid, null);
        }
        return new VideoViewHolder(view);
    }

    public void setVideos(ArrayList<Video> newVideos) {
        if (newVideos == null) {
            newVideos = new ArrayList<>();
        }
        // The copy is taken before clear(), so passing this adapter's own list, as deleteVideoFile
        // does, still refills it instead of leaving it empty.
        ArrayList<Video> videoList = new ArrayList<>(newVideos);
        int oldCount = this.videos.size();
        if (oldCount != 0) {
            this.videos.clear();
            this.videos.addAll(videoList);
            // The removal gets the old size only when there were rows. The insertion always gets the new size.
            notifyItemRangeRemoved(0, oldCount);
        } else {
            this.videos.addAll(videoList);
        }
        // Example: 0 old rows and 5 new ones notify only an insertion of rows 0 to 4.
        notifyItemRangeInserted(0, videoList.size());
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    public int getSelectedCount() {
        // Returns 0 for a null or empty list; otherwise counts the videos whose isSelected() is
        // true.
        int count = 0;
        if (this.videos != null && this.videos.size() != 0) {
            Iterator<Video> it = this.videos.iterator();
            while (it.hasNext()) {
                if (it.next().isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }
}
