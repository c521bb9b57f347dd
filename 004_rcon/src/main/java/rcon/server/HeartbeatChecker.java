package rcon.server;

import org.apache.log4j.Logger;

import rcon.Scheduler;

/**
 * Asks the game server for its info at each beat: this keeps the server status current, and a
 * request that fails or times out makes the GameServer drop the connection.
 */
public class HeartbeatChecker implements Runnable {

	static Logger logger = Logger.getLogger(HeartbeatChecker.class);

	private final GameServer server;

	public HeartbeatChecker(GameServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		if (!server.updateInfo()) {
			logger.warn("Game server " + server.getHost() + ":" + server.getPort() + " missed a heartbeat.");
		}
	}

	public void stop() {
		Scheduler.getInstance().cancel(this);
	}
}
