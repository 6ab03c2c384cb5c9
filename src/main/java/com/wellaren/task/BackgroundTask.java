/*
 * Wraps work for one shared background thread. execute marks the task RUNNING and runs
 * onPreExecute on the calling thread. It then queues doInBackground on the static single-thread
 * executor and posts onPostExecute to the main looper, setting FINISHED after it.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the UI thread and onPostExecute back on it. All tasks share one worker
 * thread, so they run one after another in the order they were executed.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		status = Status.RUNNING;
		onPreExecute();
		// The handler is bound to the main looper, so results arrive on the UI thread whichever
		// thread called execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, nothing is posted and status stays RUNNING.
				final Object result = doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}
}
