package live.video.call.chat.hdvideoplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The vertical list layout of the folder, video and search lists.
 * A layout pass that finds the adapter out of step with the notices it sent (the adapters
 * announce a list swap as removed and inserted ranges) is dropped; the next pass lays out the
 * new rows.
 */
public class VPLAY_WrapContentLinearLayoutManager extends LinearLayoutManager {

    public VPLAY_WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
