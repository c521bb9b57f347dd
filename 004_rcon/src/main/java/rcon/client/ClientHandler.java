/*
 * A thread that accepts connections until accept fails. For each socket it builds a
 * ClientConnection, adds it to a shared list and starts it. Connections take themselves out
 * through onClientDisconnect, and getClientCount reads the list's size.
 */
package rcon.client;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import rcon.RCONDaemon;

/**
 * Accepts the clients on the daemon's port, each served by its own ClientConnection.
 */
public class ClientHandler extends Thread {

	static Logger logger = Logger.getLogger(ClientHandler.class);

	private final ServerSocket serverSocket;
	private final RCONDaemon daemon;
	private final ArrayList<ClientConnection> clients = new ArrayList<>();

	public ClientHandler(ServerSocket serverSocket, RCONDaemon daemon) {
		super("ClientHandler");
		this.serverSocket = serverSocket;
		this.daemon = daemon;
	}

	@Override
	public void run() {
		try {
			for (;;) {
				Socket socket = serverSocket.accept();
				logger.info("Client connected from " + socket.getRemoteSocketAddress() + ".");
				ClientConnection client = new ClientConnection(socket, this, daemon);
				// The list is locked because this thread adds to it while the connection threads
				// remove from it.
				synchronized (clients) {
					clients.add(client);
				}
				// The client is started only after it has been added, so its own disconnect always
				// finds it in the list.
				client.start();
			}
		} catch (IOException e) {
			// Any IOException from accept, such as the SocketException thrown once the server
			// socket is closed, ends the loop and the thread.
			logger.info("Client listener stopped: " + e.getMessage());
		}
	}

	public void onClientDisconnect(ClientConnection client) {
		synchronized (clients) {
			clients.remove(client);
		}
	}

	public int getClientCount() {
		synchronized (clients) {
			return clients.size();
		}
	}
}
