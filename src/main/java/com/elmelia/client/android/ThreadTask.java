package com.elmelia.client.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A background task in the manner of an AsyncTask that needs no Looper, so worker threads can
 * start it. Every task runs doInBackground on one shared background thread, one after another, in
 * the order they were executed.
 */
abstract class ThreadTask {
	/**
	 * One thread serves every task, so a slow doInBackground holds back all tasks queued after it.
	 */
	private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadTask");
			// A pending task never keeps the application alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	public abstract Object doInBackground(Object... params);

	/**
	 * Queues the task and returns at once; the params array is handed on as it is.
	 */
	public ThreadTask execute(final Object... params) {
		serialExecutor.execute(new Runnable() {
			public void run() {
				// The result is dropped. An exception ends only this task; the executor replaces
				// its thread and goes on with the next.
				doInBackground(params);
			}
		});
		return this;
	}
}
