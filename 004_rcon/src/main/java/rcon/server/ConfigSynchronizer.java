/*
 * Each run pushes every configured variable whose value on the game server differs, and logs any
 * the server refuses; stop cancels the task with the shared Scheduler.
 */
package rcon.server;

import java.util.Map;

import org.apache.log4j.Logger;

import rcon.Scheduler;

/**
 * Sets each configured variable on the game server where the server's value differs.
 */
public class ConfigSynchronizer implements Runnable {

	static Logger logger = Logger.getLogger(ConfigSynchronizer.class);

	private final GameServer server;

	public ConfigSynchronizer(GameServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		for (Map.Entry<String, String> e : server.getConfiguration().getAll().entrySet()) {
			// The && short-circuits, so setVariable is called only on a difference; a null from
			// getVariable also counts as a difference.
			if (!e.getValue().equals(server.getVariable(e.getKey())) && !server.setVariable(e.getKey(), e.getValue())) {
				logger.warn("Could not set " + e.getKey() + " to " + e.getValue() + ".");
			}
		}
	}

	public void stop() {
		Scheduler.getInstance().cancel(this);
	}
}
