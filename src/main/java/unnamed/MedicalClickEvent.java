package unnamed;

/** A product was picked in a medical/product list: the picked item and the list kind (5, 6). */
public class MedicalClickEvent {
    private final Object item;
    private final int type;

    public MedicalClickEvent(Object item, int type) {
        this.item = item;
        this.type = type;
    }

    public Object getItem() {
        return item;
    }

    public int getType() {
        return type;
    }
}
