package unnamed;

/** Tells the member picker that the selection was cleared. Carries nothing. */
public class EmptySelectionEvent {
}
