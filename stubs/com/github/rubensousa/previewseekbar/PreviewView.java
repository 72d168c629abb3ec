package com.github.rubensousa.previewseekbar;

/**
 * Stand-in for the preview bar type of the preview seek bar library (previewseekbar), which no
 * registry serves: a bar that tells its listeners when a preview starts, moves and stops.
 */
public interface PreviewView {

    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView, int progress);

        void onStopPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }
}
