package i4;

/**
 * Stand-in for the preview bar type of the preview seek bar library (previewseekbar), which no
 * registry serves: a bar that tells its listeners when a preview starts (g), moves (v) and stops (n).
 */
public interface f_2 {

    interface a_2 {
        void g(f_2 previewBar, int progress);

        void n(f_2 previewBar, int progress);

        void v(f_2 previewBar, int progress, boolean fromUser);
    }
}
