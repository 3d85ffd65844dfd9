/*
 * Mutable carrier for one team edit, filled through its setters; type chooses whether name or
 * cover holds the new value.
 */
package unnamed;

/** The team was edited: type "1" = new name, "2" = new cover. */
public class TeamEditEvent {
    /**
     * Held as text with no check here, so any value, or null, passes through as given.
     */
    private String type;
    private String name;
    private String cover;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
