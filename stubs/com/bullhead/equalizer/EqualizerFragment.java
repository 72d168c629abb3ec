/*
 * Builds a fragment whose arguments hold an audio session id and an accent colour. Its view is a
 * black column with a title and, for each band of the session's equalizer, a label and a bar that
 * sets that band's level, or a notice when no equalizer can be made; the equalizer is released
 * with the view.
 */
package com.bullhead.equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the equalizer fragment of the bullhead equalizer library, which no registry serves.
 * newBuilder() gives its builder: setAccentColor, setAudioSessionId, build. The fragment covers
 * its container and shows one labelled bar per band of android.media.audiofx.Equalizer on that
 * session; moving a bar sets that band's level.
 */
public class EqualizerFragment extends Fragment {

    private static final String ARG_SESSION = "audio_session_id";
    private static final String ARG_COLOR = "accent_color";

    private Equalizer equalizer;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int color = Color.WHITE;
        private int sessionId;

        public Builder setAccentColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            this.sessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            EqualizerFragment fragment = new EqualizerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SESSION, sessionId);
            args.putInt(ARG_COLOR, color);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int color = getArguments().getInt(ARG_COLOR);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        root.setPadding(32, 32, 32, 32);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(getContext());
        title.setText("Equalizer");
        title.setTextColor(color);
        title.setTextSize(20);
        root.addView(title);

        try {
            equalizer = new Equalizer(0, getArguments().getInt(ARG_SESSION));
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            TextView error = new TextView(getContext());
            error.setText("Equalizer not available");
            error.setTextColor(Color.WHITE);
            root.addView(error);
            return root;
        }
        short[] range = equalizer.getBandLevelRange();
        short bands = equalizer.getNumberOfBands();
        for (short band = 0; band < bands; band++) {
            final short b = band;
            TextView label = new TextView(getContext());
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.START);
            root.addView(label);

            SeekBar bar = new SeekBar(getContext());
            bar.setMax(range[1] - range[0]);
            bar.setProgress(bandLevel(band) - range[0]);
            bar.setProgressTintList(ColorStateList.valueOf(color));
            bar.setThumbTintList(ColorStateList.valueOf(color));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && equalizer != null) equalizer.setBandLevel(b, (short) (progress + range[0]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(bar);
        }
        return root;
    }

    /** The band's level in millibels; a flat 0 where the effect cannot tell it. */
    private short bandLevel(short band) {
        try {
            return equalizer.getBandLevel(band);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }
}
