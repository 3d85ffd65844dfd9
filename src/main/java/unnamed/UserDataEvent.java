package unnamed;

/** The customer's data (JSON text) for the customer screen. */
public class UserDataEvent {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
