// Stand-in for the Huawei HMS scan kit (not served by any registry): only the members this app calls.
package com.huawei.hms.ml.scan;

import android.graphics.Color;

/** How a code is drawn: quiet-zone margin (in modules), module colour, background colour. */
public class HmsBuildBitmapOption {
    private final int margin;
    private final int color;
    private final int backgroundColor;

    private HmsBuildBitmapOption(Creator creator) {
        margin = creator.margin;
        color = creator.color;
        backgroundColor = creator.backgroundColor;
    }

    public int getBitmapMargin() {
        return margin;
    }

    public int getBitmapColor() {
        return color;
    }

    public int getBitmapBackgroundColor() {
        return backgroundColor;
    }

    public static class Creator {
        private int margin = 1;
        private int color = Color.BLACK;
        private int backgroundColor = Color.WHITE;

        public Creator setBitmapMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Creator setBitmapColor(int color) {
            this.color = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
