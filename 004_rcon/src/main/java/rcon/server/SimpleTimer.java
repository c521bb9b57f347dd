/*
 * Runs one daemon thread that, after each start(), waits delay milliseconds and then runs every
 * listener once on that thread before going idle until the next start. start, stop and close
 * change shared flags under one lock and notify the thread, which rechecks them after each wake. A
 * start during the wait resets last, so the countdown begins again from that moment. close ends
 * the thread.
 */
package rcon.server;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleTimer {
	private volatile ArrayList<Runnable> listeners;
	private volatile int delay;
	private volatile long last;
	private volatile boolean started;
	private volatile boolean closed;
	private volatile Object lock;
	private volatile TimerThread thread;

	public SimpleTimer(int delay, Runnable... l) {
		listeners = new ArrayList<>(Arrays.asList(l));
		this.delay = delay;
		last = 0L;
		started = false;
		closed = false;
		lock = new Object();
		thread = new TimerThread();
		thread.start();
	}

	public void close() {
		synchronized (lock) {
			started = false;
			closed = true;
			lock.notifyAll();
		}
		try {
			thread.join(100L);
		} catch (InterruptedException ignored) {
		}
	}

	public void start() {
		synchronized (lock) {
			started = true;
			last = System.currentTimeMillis();
			lock.notifyAll();
		}
	}

	public void restart() {
		start();
	}

	public void stop() {
		synchronized (lock) {
			started = false;
			lock.notifyAll();
		}
	}

	public void abort() {
		stop();
	}

	private class TimerThread extends Thread {
		public TimerThread() {
			super("TimerThread");
			setDaemon(true);
		}

		@Override
		public void run() {
			// lock initially
			synchronized (lock) {
				// so long as we are still needed.
				while (!closed) {
					// if we're not started or it has not been long enough
					while (!closed && (!started || System.currentTimeMillis() < last + delay)) {
						try {
							// and if we're started
							if (started)
								// wait that long
								lock.wait(Math.max(0L, delay - System.currentTimeMillis() + last));
							else
								// otherwise just wait
								lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// if it was closed
					if (closed) {
						return;
					}

					// run the listeners
					for (Runnable l : listeners) {
						// Listeners run while the lock is held, so start, stop and close calls
						// from other threads block until they finish.
						l.run();
					}

					last = System.currentTimeMillis();
					// Cleared so the listeners fire once per start.
					started = false;

					lock.notifyAll();
				}
			}
		}
	}
}
