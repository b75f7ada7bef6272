/*
 * Stand-in for the maker's small async helper library (package lib.async.base, not served by any
 * registry): runs runInBackground on a worker thread and hands its result, or what it threw, to
 * the callback on the main thread.
 */
package lib.async.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseAsyncTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final TaskCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseAsyncTask(TaskCallback callback) {
        this.callback = callback;
    }

    protected abstract Object runInBackground(Object[] params);

    public TaskCallback getCallback() {
        return callback;
    }

    /**
     * isVisible tells whether the caller shows progress for this run; the caller draws that
     * progress itself, so the task only runs.
     */
    @SuppressWarnings("unchecked")
    public void start(boolean isVisible, Object... params) {
        EXECUTOR.execute(() -> {
            try {
                Object result = runInBackground(params);
                mainHandler.post(() -> {
                    if (callback != null) callback.onResult(result);
                });
            } catch (Throwable e) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onFailure(e);
                });
            }
        });
    }
}
