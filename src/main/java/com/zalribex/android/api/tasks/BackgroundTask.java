package com.zalribex.android.api.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A piece of work run on a worker thread. onPreExecute runs on the calling (UI) thread before the
 * work starts; onCompleted, onFailed and onProgressPublished run on the UI thread. Nothing is
 * delivered once the task is cancelled.
 *
 * @param <TResult> what the work gives
 */
public abstract class BackgroundTask<TResult>
{
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private final ExecutorService executorService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Future<?> future;

    public BackgroundTask()
    {
        this(null);
    }

    /**
     * @param executorService where the work runs; null for the shared default
     */
    public BackgroundTask(ExecutorService executorService)
    {
        this.executorService = executorService != null ? executorService : DEFAULT_EXECUTOR;
    }

    public void execute()
    {
        onPreExecute();
        future = executorService.submit(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    final TResult result = doWorkInBackground();
                    post(new Runnable() {
                        @Override
                        public void run()
                        {
                            onCompleted(result);
                        }
                    });
                }
                catch (final Exception e)
                {
                    post(new Runnable() {
                        @Override
                        public void run()
                        {
                            onFailed(e);
                        }
                    });
                }
            }
        });
    }

    public void cancel()
    {
        cancelled = true;
        if (future != null)
            future.cancel(true);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * May be called from any thread; onProgressPublished gets the values on the UI thread.
     */
    protected void publishProgress(final int progress, final TResult tmpResult, final String... values)
    {
        post(new Runnable() {
            @Override
            public void run()
            {
                onProgressPublished(progress, tmpResult, values);
            }
        });
    }

    private void post(final Runnable r)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (!cancelled)
                    r.run();
            }
        });
    }

    protected void onPreExecute()
    {
    }

    protected abstract TResult doWorkInBackground() throws Exception;

    protected void onCompleted(TResult result)
    {
    }

    protected void onFailed(Exception ex)
    {
    }

    protected void onProgressPublished(int progress, TResult tmpResult, String... values)
    {
    }
}
