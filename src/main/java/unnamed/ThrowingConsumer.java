package unnamed;

/**
 * Represents an operation that accepts a single input argument,
 * returns no result and may throw.
 *
 * @param <T> the type of the input to the operation
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {
    /**
     * Performs this operation on the given argument.
     * @param t the input argument
     * @throws Throwable errors which can happen during the operation
     */
    void accept(T t) throws Throwable;
}
