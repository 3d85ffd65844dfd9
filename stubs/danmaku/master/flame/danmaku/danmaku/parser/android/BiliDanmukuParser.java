// Stand-in for DanmakuFlameMaster's Bilibili XML parser,
// master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser (not served by any registry here).
// Reads <d p="time-in-seconds,type,size,color,...">text</d> elements; scrolling items (type 1) are
// kept.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected List<BaseDanmaku> parse() {
        List<BaseDanmaku> items = new ArrayList<>();
        if (source == null) {
            return items;
        }
        float density = getDisplayer() != null ? getDisplayer().getDensity() : 1f;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(source, "UTF-8");
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG || !"d".equals(p.getName())) {
                    continue;
                }
                String[] attrs = String.valueOf(p.getAttributeValue(null, "p")).split(",");
                String text = p.nextText();
                if (attrs.length < 4) {
                    continue;
                }
                int type = Integer.parseInt(attrs[1].trim());
                // Only right-to-left scrolling items (type 1) are kept in this stub; the library's
                // Bilibili parser also builds top, bottom and other item types from the same tag,
                // so those entries are skipped here.
                if (type != DanmakuFactory.TYPE_SCROLL_RL) {
                    continue;
                }
                BaseDanmaku item = new BaseDanmaku(type);
                item.time = (long) (Float.parseFloat(attrs[0].trim()) * 1000);
                item.textSize = Float.parseFloat(attrs[2].trim()) * (density - 0.6f);
                item.textColor = (int) (Long.parseLong(attrs[3].trim()) | 0xFF000000L);
                item.textShadowColor = (item.textColor & 0xFFFFFF) <= 0x101010 ? 0xFFFFFFFF : 0xFF000000; // outline that stands out
                item.text = text;
                items.add(item);
            }
        } catch (Exception e) {
            // A broken file gives the items read so far.
        }
        return items;
    }
}
