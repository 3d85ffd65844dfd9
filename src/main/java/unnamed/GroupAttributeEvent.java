package unnamed;

import java.util.Map;

/** An IM group's attributes changed: the group id and its new attributes. */
public class GroupAttributeEvent {
    private String groupId;
    private Map<String, String> attributes;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
