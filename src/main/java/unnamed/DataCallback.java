package unnamed;

/**
 * The same server result as ResponseCallback under the name some screens use.
 */
public interface DataCallback extends ResponseCallback {
}
