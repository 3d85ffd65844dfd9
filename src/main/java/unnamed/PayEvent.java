package unnamed;

/** A payment finished; type says what was bought ("goods", "vip", "vipgroup", "course"). */
public class PayEvent {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
