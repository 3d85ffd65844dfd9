package unnamed;

import android.graphics.Typeface;

/**
 * Seek-bar thumbs showing the play time ("01:20 / 10:00") on a rounded box, built on
 * {@link ThumbDrawable}: {@code LabelDrawable.builder().configure().textSize(px).width(px).typeface(tf).done()},
 * then {@code roundRect(text, color, radius)} for each new time.
 */
public final class LabelDrawable {

    private LabelDrawable() {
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
        public Builder configure() {
            return this;
        }

        /** Text size in px. */
        public Builder textSize(int px) {
            thumb.setTextSize(px);
            return this;
        }

        /** Smallest box width in px. */
        public Builder width(int px) {
            thumb.setBoxWidth(px);
            return this;
        }

        public Builder typeface(Typeface typeface) {
            thumb.setTypeface(typeface);
            return this;
        }

        /** Ends the settings. */
        public Builder done() {
            return this;
        }

        /** A thumb showing {@code text} on a box of {@code color} with corner radius (px). */
        public ThumbDrawable roundRect(String text, int color, int radius) {
            return thumb.build().create(text, color, radius);
        }
    }
}
