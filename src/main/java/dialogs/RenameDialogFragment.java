/*
 * Lets the user rename a video's file through a dialog that holds only the base name. The
 * extension is split off before editing and added back on confirm. If the rename succeeds, the new
 * path, file name and title are written into the Video, and its row in the adapter is refreshed.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.video.list.VideoListAdapter;

import java.io.File;

import live.video.call.chat.hdvideoplayer.R;

import model.Video;

/**
 * Asks for a new name of a video's file. The file on disk is renamed, keeping its extension, and
 * the Video and its row in the list take the new name.
 */
public class RenameDialogFragment extends DialogFragment {

    private Activity activity;
    private VideoListAdapter adapter;
    private Video video;

    /**
     * The activity, adapter and video are kept only in fields, not in the arguments bundle. A
     * fragment the system recreates therefore has them all null.
     */
    public static RenameDialogFragment newInstance(Activity activity, VideoListAdapter adapter, Video video) {
        RenameDialogFragment fragment = new RenameDialogFragment();
        fragment.activity = activity;
        fragment.adapter = adapter;
        fragment.video = video;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (video == null) {
            // Rebuilt by the system after its screen went away: the list it renamed in is gone.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File file = new File(video.getPath());
        String fileName = file.getName();
        // Only a dot after the first character counts as an extension. "clip.mp4" gives "clip" and
        // ".mp4", "a.b.mkv" gives "a.b" and ".mkv", and ".hidden" is edited whole with no
        // extension.
        int dot = fileName.lastIndexOf('.');
        String extension = dot > 0 ? fileName.substring(dot) : "";
        final EditText nameView = new EditText(activity);
        nameView.setSingleLine(true);
        nameView.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(nameView)
                .setPositiveButton(R.string.rename, (dialog, which) -> rename(file, nameView.getText().toString().trim(), extension))
                .setNegativeButton(R.string.confirm_cancel, null)
                .create();
    }

    private void rename(File file, String newName, String extension) {
        // A name that is blank after trimming leaves the file and the Video unchanged.
        if (newName.isEmpty()) {
            return;
        }
        File renamed = new File(file.getParentFile(), newName + extension);
        // If the target name already exists or renameTo fails, nothing changes and the user gets
        // no message.
        if (renamed.exists() || !file.renameTo(renamed)) {
            return;
        }
        video.setPath(renamed.getPath());
        video.setName(renamed.getName());
        video.setTitle(newName);
        // The row is found with the list's indexOf. If the video is not in the list, no row is
        // refreshed.
        int position = adapter.getVideos().indexOf(video);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }
}
