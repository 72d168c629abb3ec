package net.steamcrafted.materialiconlib;

import android.graphics.Color;

/**
 * Stand-in for the icon set of the material icon library (net.steamcrafted:materialiconlib), which
 * no registry serves. Only the icons the code sets; each has a placeholder colour and word.
 */
public class MaterialDrawableBuilder {

    public enum IconValue {
        SHUFFLE(Color.rgb(156, 39, 176), "SHUF"),
        REPEAT_OFF(Color.rgb(97, 97, 97), "OFF"),
        REPEAT_ONCE(Color.rgb(255, 152, 0), "ONE"),
        REPEAT(Color.rgb(33, 150, 243), "ALL");

        final int color;
        final String word;

        IconValue(int color, String word) {
            this.color = color;
            this.word = word;
        }
    }
}
