package live.video.call.chat.hdvideoplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout of the folder and video lists, with the given number of columns.
 */
public class VPLAY_WrapContentGridLayoutManager extends GridLayoutManager {

    public VPLAY_WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
