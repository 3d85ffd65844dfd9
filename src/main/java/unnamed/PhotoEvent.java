/*
 * Mutable holder of a show flag, a picture list and a start position. Fields stay false, null and
 * 0 until set, so getPicList returns null if setPicList was never called.
 */
package unnamed;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;

import java.util.List;

/** Asks the customer screen to show follow-record pictures, starting at a position. */
public class PhotoEvent {
    private boolean show;
    private List<Follow_Record_Params.Piclist> picList;
    private int position;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public List<Follow_Record_Params.Piclist> getPicList() {
        return picList;
    }

    public void setPicList(List<Follow_Record_Params.Piclist> picList) {
        this.picList = picList;
    }

    /**
     * The position is meant as an index into picList; nothing here checks it against the list
     * size.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
