package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.adapter.DragAdapter;
import com.dalronia.carrytreasure.bean.ChannelItem;

import java.util.List;

/**
 * The draggable grid of chosen tags, under the names the tag screen uses; the drawing and
 * dragging are DragAdapter's.
 */
public class UserChannelAdapter extends DragAdapter {

    public UserChannelAdapter(Context context) {
        super(context);
    }

    public void setChannelList(List<ChannelItem> list) {
        setListDate(list);
    }

    public List<ChannelItem> getChannelList() {
        return getChannnelLst();
    }

    /** Marks the tag at position for removal (hidden until removeMarked). */
    public void markRemove(int position) {
        setRemove(position);
    }

    /** Removes the tag marked with markRemove. */
    public void removeMarked() {
        remove();
    }
}
