/*
 * Wraps a single-thread executor, so submitted runnables run in the order they were submitted and
 * never two at once.
 */
package com.x.y.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the queued workers one after another on a background thread.
 */
public class TaskQueue {
	private final ExecutorService executor = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "TaskQueue");
					// As a daemon thread it never holds the JVM open at exit.
					t.setDaemon(true);
					return t;
				}
			});

	public void enqueue(Runnable worker) {
		executor.execute(worker);
	}
}
