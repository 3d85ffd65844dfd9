/*
 * Holds a picture list and a starting index for a full-screen viewer; both stay null until set, so
 * unboxing an unset position throws.
 */
package unnamed;

import com.dalronia.carrytreasure.bean.version5.FriendPic;

import java.util.List;

/** Pictures to show full screen, starting at a position. */
public class ShowImageEvent {
    private List<FriendPic> pics;
    private Integer position;

    public List<FriendPic> getPics() {
        return pics;
    }

    public void setPics(List<FriendPic> pics) {
        this.pics = pics;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
