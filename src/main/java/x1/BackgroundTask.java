package x1;

import android.os.AsyncTask;

/**
 * An AsyncTask that can also run beside others, on the thread pool.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> start(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
