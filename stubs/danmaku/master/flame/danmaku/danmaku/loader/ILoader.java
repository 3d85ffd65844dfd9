// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.loader.ILoader (not served by any
// registry here): takes the danmaku data a parser then reads.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

public class ILoader {

    /** The loaded data, for BaseDanmakuParser.load(...). */
    public InputStream dataSource;

    /** Loads danmaku data from a stream. */
    public void load(InputStream stream) throws IllegalDataException {
        if (stream == null) {
            throw new IllegalDataException("no danmaku data");
        }
        dataSource = stream;
    }
}
