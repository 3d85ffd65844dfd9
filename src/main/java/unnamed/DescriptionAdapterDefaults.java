package unnamed;

import androidx.media3.common.Player;

/**
 * Default answers of the player notification's description adapter, for adapters that do not
 * work them out themselves.
 */
public final class DescriptionAdapterDefaults {

    private DescriptionAdapterDefaults() {
    }

    /** The album (course) title of the current item, or null when there is none. */
    public static CharSequence getCurrentSubText(Object adapter, Player player) {
        if (player == null) return null;
        CharSequence album = player.getMediaMetadata().albumTitle;
        return album == null || album.length() == 0 ? null : album;
    }
}
