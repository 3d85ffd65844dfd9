package unnamed;

/**
 * The flowable type that FlowableSource hands out (written for it: the first commit names it there
 * only, and calls none of its members).
 */
public abstract class BaseFlowable<T> {
}
