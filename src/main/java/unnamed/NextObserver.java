package unnamed;

/**
 * The observer type that ConditionalObserver extends (written for it: the first commit names it
 * there only, and calls none of its members).
 */
public interface NextObserver<V> {
}
