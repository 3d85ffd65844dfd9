package unnamed;

/** The customer data reply (JSON text) for the customer screen. */
public class CustomerDataEvent {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
