// Stand-in for DanmakuFlameMaster's ILoader, under the scrambled name the app's imports give it (not
// served by any registry here): takes the danmaku data a parser then reads.
package unnamed;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

public class iv1 {

    /** The loaded data, for BaseDanmakuParser.load(...). */
    public InputStream dataSource;

    /** Loads danmaku data from a stream. */
    public void b(InputStream stream) throws IllegalDataException {
        if (stream == null) {
            throw new IllegalDataException("no danmaku data");
        }
        dataSource = stream;
    }
}
