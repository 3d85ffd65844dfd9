package unnamed;

/**
 * A purchase finished: what was paid for (payType, also read as type: "course", "vip", ...), the
 * bought product (productId, also courseId), its group-buy id and the list position it came from.
 */
public class PayResultEvent {
    private String payType;
    private String productId;
    private String groupId;
    private int position;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getType() {
        return payType;
    }

    public void setType(String type) {
        this.payType = type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCourseId() {
        return productId;
    }

    public void setCourseId(String courseId) {
        this.productId = courseId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
