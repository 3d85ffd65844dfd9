package unnamed;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * Media engine the live-course playback view hands to Jzvd: Android's MediaPlayer, through
 * Jzvd's own JZMediaSystem (Jzvd makes it by reflection with the Jzvd as argument).
 */
public class PlayerMediaInterface extends JZMediaSystem {
    public PlayerMediaInterface(Jzvd jzvd) {
        super(jzvd);
    }
}
