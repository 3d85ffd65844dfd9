/*
 * A NamedItem holding the Util.Content given at construction, returning it from getContent and
 * always reporting itself enabled.
 */
package unnamed;

public class NamedContent  extends NamedItem {
    public Util.Content content;

    public NamedContent(String name, Util.Content content) {
        super(name);
        this.content = content;
    }
    @Override
    public Util.Content getContent() {
        return this.content;
    }


    @Override
    public boolean isEnabled() { return true; }
}
