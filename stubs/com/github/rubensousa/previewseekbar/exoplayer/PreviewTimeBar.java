/*
 * A DefaultTimeBar that, while scrubbed, shows the view tagged previewFrame, passes each position
 * with the last duration set to its preview loader, tells its preview listeners with positions
 * cast to int, and hides the frame on stop.
 */
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.ArrayList;
import java.util.List;

import com.github.rubensousa.previewseekbar.PreviewView;

/**
 * Stand-in for PreviewTimeBar of the preview seek bar library (previewseekbar), which no registry
 * serves. ExoPlayer's DefaultTimeBar that, while it is scrubbed, shows the preview frame (the view
 * of its window tagged "previewFrame"), asks its preview loader for the frame at the scrub position
 * and tells its preview listeners.
 */
public class PreviewTimeBar extends DefaultTimeBar implements PreviewView {

    public interface PreviewLoader {
        void loadPreview(long currentPosition, long max);
    }

    private final List<PreviewView.OnPreviewChangeListener> previewListeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private long duration;

    public PreviewTimeBar(Context context) {
        this(context, null);
    }

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                showPreviewFrame(View.VISIBLE);
                loadPreview(position);
                for (PreviewView.OnPreviewChangeListener l : new ArrayList<>(previewListeners)) l.onStartPreview(PreviewTimeBar.this, (int) position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                loadPreview(position);
                for (PreviewView.OnPreviewChangeListener l : new ArrayList<>(previewListeners)) l.onPreview(PreviewTimeBar.this, (int) position, true);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                showPreviewFrame(View.INVISIBLE);
                for (PreviewView.OnPreviewChangeListener l : new ArrayList<>(previewListeners)) l.onStopPreview(PreviewTimeBar.this, (int) position);
            }
        });
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    /** Adds a preview listener. */
    public void addOnPreviewChangeListener(PreviewView.OnPreviewChangeListener listener) {
        previewListeners.add(listener);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    private void loadPreview(long position) {
        if (previewLoader != null) previewLoader.loadPreview(position, duration);
    }

    private void showPreviewFrame(int visibility) {
        View frame = getRootView().findViewWithTag("previewFrame");
        if (frame != null) frame.setVisibility(visibility);
    }
}
