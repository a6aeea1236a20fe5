package com.android.dazhihui.socket;

import com.android.dazhihui.http.Timeable;

/**
 * Tells its Timeable once when a started timer has run for the timeout (in seconds) with no
 * response arriving meanwhile. Starting a running timer keeps its start.
 */
public class SocketMonitor extends Thread {
	private Timeable timeable;
	private long timeout;
	private volatile long startTime;
	private volatile long responseTime;
	private volatile boolean running;
	private volatile boolean cancelled;

	public SocketMonitor(Timeable timeable, int timeout) {
		this.timeable = timeable;
		this.timeout = timeout * 1000L;
		setDaemon(true);
	}

	public void setResponseTime(long time) {
		responseTime = time;
	}

	public void startTimer() {
		if (!running) {
			startTime = System.currentTimeMillis();
			running = true;
		}
	}

	public void stopTimer() {
		running = false;
	}

	public void cancelTimer() {
		cancelled = true;
		running = false;
	}

	public void run() {
		while (!cancelled) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
			}
			if (running && System.currentTimeMillis() - Math.max(startTime, responseTime) > timeout) {
				running = false;
				timeable.timeout();
			}
		}
	}
}
