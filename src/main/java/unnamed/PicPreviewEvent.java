package unnamed;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;

import java.util.List;

/**
 * Asks the customer screen to preview follow-record pictures: whether to show (also set as
 * preview), the pictures (also set as smallList), the original-size list (also set as bigList)
 * and the position to start at.
 */
public class PicPreviewEvent {
    private boolean show;
    private List<Follow_Record_Params.Piclist> picList;
    private List<Follow_Record_Params.Piclist> originalList;
    private int position;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setPreview(boolean preview) {
        this.show = preview;
    }

    public List<Follow_Record_Params.Piclist> getPicList() {
        return picList;
    }

    public void setPicList(List<Follow_Record_Params.Piclist> picList) {
        this.picList = picList;
    }

    public void setSmallList(List<Follow_Record_Params.Piclist> smallList) {
        this.picList = smallList;
    }

    public List<Follow_Record_Params.Piclist> getOriginalList() {
        return originalList;
    }

    public void setOriginalList(List<Follow_Record_Params.Piclist> originalList) {
        this.originalList = originalList;
    }

    public void setBigList(List<Follow_Record_Params.Piclist> bigList) {
        this.originalList = bigList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
