package unnamed;

/**
 * Posted when the user cancels or fails a WeChat payment. {@code payType} is what was being paid
 * for ("course", "live", "series", "vip", ...); screens read it as payType or type.
 */
public class PayCancelEvent {
    public String payType;

    public String getType() {
        return payType;
    }
}
