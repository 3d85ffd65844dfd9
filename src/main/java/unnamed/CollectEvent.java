package unnamed;

/**
 * Edit-mode command for the collection tabs: the action ("edit", "delete", "complete",
 * "backpress", "showbtn"), the tab type it is meant for and a code (0 = for every tab).
 */
public class CollectEvent {
    public int type;
    public String action;
    public int code;
}
