package rcon.server;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import rcon.Hex;
import rcon.commands.ClientRequest;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;

public class ServerConnection implements Runnable {

	static Logger logger = Logger.getLogger(ServerConnection.class);

	private Socket socket;
	private LinkedBlockingQueue<Command> events = new LinkedBlockingQueue<Command>();
	private LinkedBlockingQueue<Command> responses = new LinkedBlockingQueue<Command>();
	private AtomicInteger seq = new AtomicInteger(1);
	/**
	 * The sequence number of the request waiting for its answer.
	 */
	private volatile int awaited;
	private ReceiverThread receiver;
	private RCONOutputStream rout;
	private SimpleTimer timeoutTimer;

	public ServerConnection(int timeout) {
		timeoutTimer = new SimpleTimer(timeout, this);
	}

	public boolean awaitShutdown() {
		try {
			receiver.join();
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	protected void addResponse(Command response) {
		// Stops the timer first so it does not also fire EOF for a request that already got its
		// answer; a late answer to an earlier request leaves it running.
		if (response == Command.EOF || response.getSeq() == awaited)
			timeoutTimer.abort();
		// Queued, so a response arriving before the request waits is kept; sendRequest skips one
		// that answers an earlier request.
		responses.offer(response);
	}

	public synchronized Command sendRequest(Command c) throws IOException {
		long before = System.currentTimeMillis();
		// Sequence numbers start at 1 and are unique per connection even with concurrent callers.
		c.setSeq(seq.getAndIncrement());
		try {
			// Started before sending, so a response that comes at once still stops it.
			awaited = c.getSeq();
			timeoutTimer.start();
			rout.sendCommand(c);
			// Blocks until the receiver hands over a response or the timer offers EOF, so the
			// wait is bounded by the timeout.
			Command response = responses.take();
			// skips late answers to earlier requests
			while (response != Command.EOF && response.getSeq() != c.getSeq())
				response = responses.take();
			if (response == Command.EOF)
				throw new IOException("End of file.");
			return response;
		} catch (InterruptedException e) {
			throw new IOException("Interrupted while sending request.", e);
		} catch (IOException e) {
			throw new IOException(e);
		} finally {
			logger.trace("It took " + (System.currentTimeMillis() - before) + " ms to send receive a response. (" + c.getName() + ")");
		}
	}

	protected void sentResponse(Command response) throws IOException {
		rout.sendCommand(response);
	}

	protected void addEvent(Command event) {
		events.add(event);
	}

	public Command getEvent() {
		try {
			return events.take();
		} catch (InterruptedException e) {
			// An interrupted wait is reported as EOF so callers see one end-of-stream signal.
			return Command.EOF;
		}
	}

	public void start(String ip, int port) throws IOException {
		socket = new Socket(ip, port);
		rout = new RCONOutputStream(socket.getOutputStream());
		RCONInputStream rin = new RCONInputStream(socket.getInputStream());
		receiver = new ReceiverThread(rin, this);
		receiver.start();
	}

	public boolean login(String password) throws IOException {
		// First call returns the salt as argument 0; the second sends the hash built from it.
		Command result = sendRequest(new ClientRequest("login.hashed"));
		if (result.is("OK")) {
			String salt = result.get(0);
			String hexHash = Hex.hashPassword(password, salt);
			result = sendRequest(new ClientRequest("login.hashed", hexHash));
			if (result.is("OK")) {
				return true;
			}
		}
		return false;
	}

	public boolean logout() throws IOException {
		Command result = sendRequest(new ClientRequest("logout"));
		return result.is("OK");
	}

	public void quit() throws IOException {
		Command result = sendRequest(new ClientRequest("quit"));
		if (!result.is("OK")) {
			System.out.println("Server did not acknowledge quit command. Forcing shutdown.");
		}
	}

	public void stop() {
		// Interrupting before closing the socket lets the receiver notice shutdown whether it is
		// blocked or reading.
		receiver.interrupt();
		try {
			socket.close();
		} catch (IOException e) {
			logger.error("Failed to close socket.", e);
		}
		try {
			// Waits at most 500 ms, so stop can return while the receiver is still alive.
			receiver.join(500);
		} catch (InterruptedException e) {
			logger.error("Failed to shut down network threads.", e);
			throw new RuntimeException(e);
		}
		timeoutTimer.close();
	}

	// Called by the timeout timer: wakes a waiting request with EOF.
	@Override
	public void run() {
		// The timer runs only between a request's sending and its response.
		responses.offer(Command.EOF);
	}
}
