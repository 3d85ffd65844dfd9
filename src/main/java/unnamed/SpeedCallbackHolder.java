package unnamed;

import android.graphics.Typeface;

/**
 * Seek-bar thumbs showing the play time ("01:20 / 10:00") on a rounded box, built on
 * {@link ThumbDrawable}: {@code SpeedCallbackHolder.builder().beginConfig().fontSize(px).width(px).useFont(tf).endConfig()},
 * then {@code buildRoundRect(text, color, radius)} for each new time.
 */
public final class SpeedCallbackHolder {

    private SpeedCallbackHolder() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Text size, box width and font of the thumbs. */
    public static final class Builder {
        private final ThumbDrawable.Builder thumb = ThumbDrawable.newBuilder().setTextStyle();

        Builder() {
        }

        /** Starts the settings. */
        public Builder beginConfig() {
            return this;
        }

        /** Text size in px. */
        public Builder fontSize(int px) {
            thumb.setTextSize(px);
            return this;
        }

        /** Smallest box width in px. */
        public Builder width(int px) {
            thumb.setBoxWidth(px);
            return this;
        }

        public Builder useFont(Typeface typeface) {
            thumb.setTypeface(typeface);
            return this;
        }

        /** Ends the settings. */
        public Builder endConfig() {
            return this;
        }

        /** A thumb showing {@code text} on a box of {@code color} with corner radius (px). */
        public ThumbDrawable buildRoundRect(String text, int color, int radius) {
            return thumb.build().create(text, color, radius);
        }
    }
}
