package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.adapter.OtherAdapter;
import com.dalronia.carrytreasure.bean.ChannelItem;

import java.util.List;

/**
 * The grid of tags not chosen yet, under the names the tag screen uses; the drawing is
 * OtherAdapter's.
 */
public class OtherChannelAdapter extends OtherAdapter {

    public OtherChannelAdapter(Context context, List<ChannelItem> otherList) {
        super(context, otherList);
    }

    public void setChannelList(List<ChannelItem> list) {
        setListDate(list);
    }

    public List<ChannelItem> getChannelList() {
        return getChannnelLst();
    }

    /**
     * Marks the tag called name as added ("a") or removed (any other tag) on the next redraw; a
     * name not in the list changes nothing.
     */
    public void updateSelection(String tag, String name) {
        List<ChannelItem> list = getChannnelLst();
        if (list == null || name == null) {
            return;
        }
        for (ChannelItem item : list) {
            if (name.equals(item.getName())) {
                setClickItemid(tag, item.getId());
                return;
            }
        }
    }
}
