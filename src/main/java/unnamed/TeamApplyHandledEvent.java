package unnamed;

/** A team join request was handled: the request's apply id and what was done (type). */
public class TeamApplyHandledEvent {
    private String applyid;
    private String type;

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
