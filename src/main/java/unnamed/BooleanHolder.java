/*
 * Mutable holder for one boolean flag, with a plain getter and setter.
 */
package unnamed;

public class BooleanHolder {
    public boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
