/*
 * Stand-in for the maker's small async helper library (package lib.async.base, not served by any
 * registry): the callback a BaseAsyncTask delivers to, on the main thread.
 */
package lib.async.base;

public interface TaskCallback<T> {

    /** The background run returned this result. */
    void onResult(T result);

    /** The background run threw. */
    void onFailure(Throwable error);
}
