package unnamed;

/** A team join request was handled: the request's apply id and what was done (type). */
public class ItemChangeEvent {
    private String applyId;
    private String type;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
