/*
 * Extends BackgroundTask with a weakly held reference, so the task does not keep that object
 * reachable. Cancelling also drops the reference.
 */
package com.zalribex.android.api.tasks;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

/**
 * Represents a weakly referenced background task that can be cancelled
 * 
 * @param <TResult>
 *            The result of the task when it's done
 */
public abstract class BackgroundTaskWeak<TReference, TResult> extends
        BackgroundTask<TResult>
{
    private static final String TAG = "BackgroundTaskWeak";
    private WeakReference<TReference> mWeakReference;
    
    public BackgroundTaskWeak(TReference reference)
    {
       this(reference, null);
    }

    public BackgroundTaskWeak(TReference reference,
            ExecutorService executorService)
    {
        super(executorService);
        mWeakReference = new WeakReference<TReference>(reference);
    }

    @Override
    public void cancel()
    {
        super.cancel();
        mWeakReference.clear();
    }

    /**
     * Returns null once the referent has been collected, after cancel, or after setRef(null).
     */
    public TReference getRef()
    {
        return mWeakReference.get();
    }

    public void setRef(TReference ref)
    {
        // The old reference is cleared before the swap, so the previous object is no longer
        // reachable through it.
        mWeakReference.clear();
        mWeakReference = new WeakReference<TReference>(ref);
    }

}
