/*
 * Runs a ServerConnection against a minimal RCON server on loopback that answers each request
 * twice. The first answer is a Stale response whose sequence is 1000 higher, and the second is OK,
 * carrying the request's own sequence and name. Fifty requests in a row must each get the OK, so
 * sendRequest has to pair answers by sequence number and pass over any others.
 */
package rcon.server;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import rcon.MessageType;
import rcon.commands.ClientRequest;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;

public class ServerConnectionTest {

	/**
	 * A server that answers each request at once, after a stale answer with another sequence
	 * number: the request gets its own answer, however soon it comes.
	 */
	@Test
	public void requestGetsItsOwnAnswerEvenWhenItComesAtOnce() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				try (Socket s = listener.accept()) {
					// With no Nagle delay both answers go out at once, right behind each other.
					s.setTcpNoDelay(true);
					RCONInputStream in = new RCONInputStream(s.getInputStream());
					RCONOutputStream out = new RCONOutputStream(s.getOutputStream());
					for (;;) {
						Command request = in.readCommand();
						out.sendCommand(new Command("Stale", MessageType.client_response, request.getSeq() + 1000));
						// The request name is echoed as the first argument, so the client can
						// check the answer belongs to its own request.
						out.sendCommand(new Command("OK", MessageType.client_response, request.getSeq(), request.getName()));
					}
				} catch (IOException e) {
				}
			});
			// A daemon thread lets the JVM exit, since the loop ends only when reading fails after
			// the connection is stopped.
			server.setDaemon(true);
			server.start();
			ServerConnection connection = new ServerConnection(2000);
			connection.start("127.0.0.1", listener.getLocalPort());
			for (int i = 0; i < 50; i++) {
				Command answer = connection.sendRequest(new ClientRequest("request" + i));
				assertEquals("OK", answer.getName());
				assertEquals("request" + i, answer.get(0));
			}
			connection.stop();
		}
	}
}
