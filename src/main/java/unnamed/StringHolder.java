/*
 * Mutable holder for one String value, with a plain getter and setter.
 */
package unnamed;

public class StringHolder {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
