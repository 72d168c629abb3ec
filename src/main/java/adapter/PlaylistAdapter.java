/*
 * Shows one single-line text row per video. The row of the video that PlaybackManager holds as
 * current is drawn green. A tap starts that index through PlaybackManager's service and redraws
 * every row, so the highlight follows the new video.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import model.Video;

/**
 * The player's playlist panel: one row per video of the playlist, the current one highlighted; a
 * tap plays that video through the playback service.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private final Activity activity;
    private List<Video> videos = new ArrayList<>();

    public PlaylistAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setVideos(List<Video> videos) {
        // The given list is kept, not copied, so later changes to it show up at the next bind or
        // notify.
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 dp to pixels for the padding. For example, a density of 2 gives 24 px on
        // each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setSingleLine(true);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Video video = videos.get(position);
        holder.title.setText(video.getTitle());
        // The match is by object identity. An equal but distinct Video object is not highlighted.
        boolean current = video == PlaybackManager.getInstance().currentVideo;
        holder.title.setTextColor(current ? Color.rgb(76, 175, 80) : Color.WHITE);
        holder.title.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, because rows
            // may have moved since. NO_POSITION means the row is being removed.
            int index = holder.getAdapterPosition();
            PlaybackManager playbackManager = PlaybackManager.getInstance();
            // When no service is bound, the tap is ignored.
            if (index == RecyclerView.NO_POSITION || playbackManager.service == null) return;
            playbackManager.service.play(index, false);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
