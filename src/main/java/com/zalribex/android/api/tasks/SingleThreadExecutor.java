/*
 * A thread pool capped at one thread with an unbounded queue, so submitted tasks run one at a time
 * in submission order. The thread name carries the tag prefix, and the thread gets normal
 * priority.
 */
package com.zalribex.android.api.tasks;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadExecutor extends ThreadPoolExecutor {
	private static final String TAG = "SingleThreadExecutor";
	private static final int DEFAULT_CORE_POOL_SIZE = 1;
	private static final int MAXIMUM_POOL_SIZE = 1;
	/**
	 * Applies only to threads above the core size, which the one-thread cap never creates, so the
	 * single thread stays alive while idle.
	 */
	private static final int KEEP_ALIVE = 1;

	public SingleThreadExecutor() {
		super(DEFAULT_CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
				KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r);
							thread.setName(TAG + " | " + thread.getName());
							thread.setPriority(Thread.NORM_PRIORITY);
							return thread;
						}
					});
	}
}
