package rcon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The daemon's one timer: delayed tasks and repeated tasks, the latter cancelled through
 * {@link #cancel(Runnable)} by the tasks' own stop methods.
 */
public class Scheduler {

	static Logger logger = Logger.getLogger(Scheduler.class);

	private static final Scheduler instance = new Scheduler();

	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "Scheduler");
		t.setDaemon(true);
		return t;
	});

	private final Map<Runnable, ScheduledFuture<?>> repeated = new ConcurrentHashMap<>();

	public static Scheduler getInstance() {
		return instance;
	}

	/**
	 * Runs the task every period milliseconds, the first time one period from now.
	 */
	public void repeat(Runnable task, long period) {
		repeated.put(task, executor.scheduleWithFixedDelay(guard(task), period, period, TimeUnit.MILLISECONDS));
	}

	public void schedule(Runnable task, long delay) {
		executor.schedule(guard(task), delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops a task given to {@link #repeat(Runnable, long)}; a run under way finishes.
	 */
	public void cancel(Runnable task) {
		ScheduledFuture<?> future = repeated.remove(task);
		if (future != null) {
			future.cancel(false);
		}
	}

	/**
	 * An exception would end a repeated task for good, so it is logged instead.
	 */
	private static Runnable guard(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				logger.error("Scheduled task failed.", e);
			}
		};
	}
}
