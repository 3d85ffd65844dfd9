// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.parser.BaseDanmakuParser (not
// served by any registry here): turns a data source into danmaku items. This base parser yields none
// (the app subclasses it for an empty parser); BiliDanmukuParser parses XML.
package master.flame.danmaku.danmaku.parser;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;

public class BaseDanmakuParser {

    protected InputStream source;
    private AndroidDisplayer display;
    private List<BaseDanmaku> parsed;

    /** The display set by DanmakuView.prepare (null before). */
    public AndroidDisplayer getDisplayer() {
        return display;
    }

    /** Sets the data source to parse. */
    public BaseDanmakuParser load(InputStream source) {
        this.source = source;
        this.parsed = null;
        return this;
    }

    public void setDisplayer(AndroidDisplayer display) {
        this.display = display;
    }

    /** The parsed items (parsed once). */
    public final List<BaseDanmaku> getDanmakus() {
        if (parsed == null) {
            parsed = parse();
        }
        return parsed;
    }

    protected List<BaseDanmaku> parse() {
        return Collections.emptyList();
    }
}
