package live.video.call.chat.hdvideoplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid layout of the folder and video lists, with the given number of columns.
 * A layout pass that finds the adapter out of step with the notices it sent (the adapters
 * announce a list swap as removed and inserted ranges) is dropped; the next pass lays out the
 * new rows.
 */
public class VPLAY_WrapContentGridLayoutManager extends GridLayoutManager {

    public VPLAY_WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
