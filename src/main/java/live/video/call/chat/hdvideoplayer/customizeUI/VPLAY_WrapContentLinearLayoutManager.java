package live.video.call.chat.hdvideoplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the folder, video and search lists.
 */
public class VPLAY_WrapContentLinearLayoutManager extends LinearLayoutManager {

    public VPLAY_WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
