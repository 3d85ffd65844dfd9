package unnamed;

/**
 * Edit-mode command for the product collection tab: the action ("edit", "delete", "complete",
 * "backpress", "showbtn") and the tab type it is meant for (2 = products).
 */
public class EditStatusEvent {
    public int type;
    public String action;
}
