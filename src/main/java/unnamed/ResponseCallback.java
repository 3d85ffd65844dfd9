package unnamed;

/**
 * Result of a request to the app's server (ServerApi and its aliases). The reply is the decrypted
 * JSON body; a failure carries a short message ("网络连接不可用", an IO error...).
 * <p>
 * Screens name the two outcomes differently (onSuccess/onResponse/onResult/onSaveSuccess for the
 * reply, onFailure/onError/onFail/onSaveFailure for the failure), so every name is here with an
 * empty default: the client calls onSuccess/onFailure, which pass the value on to the other names.
 * A screen overrides whichever pair it uses.
 */
public interface ResponseCallback {

    default void onSuccess(String result) {
        onResponse(result);
        onResult(result);
        onSaveSuccess(result);
    }

    default void onFailure(String error) {
        onError(error);
        onFail(error);
        onSaveFailure(error);
    }

    default void onResponse(String result) {
    }

    default void onResult(String result) {
    }

    default void onSaveSuccess(String result) {
    }

    default void onError(String error) {
    }

    default void onFail(String error) {
    }

    default void onSaveFailure(String error) {
    }

    /** Status and info notices of listeners that need no reply (MyCourseLivePlayerEmptyListener). */
    default void onStatus(String status) {
    }

    default void onInfo(String info) {
    }
}
