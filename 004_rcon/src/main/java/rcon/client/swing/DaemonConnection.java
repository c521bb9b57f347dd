/*
 * Wraps one socket to the daemon and turns each remote operation into a blocking exchange: a
 * command is written, then the next command read from the stream is taken as its answer. Replies
 * carry flat string arguments, which each method walks by index to build Admin, Player or
 * Punishment objects. Because the answer is simply the next command read, calls on one connection
 * must not overlap.
 */
package rcon.client.swing;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumSet;

import rcon.Hex;
import rcon.MessageType;
import rcon.commands.ClientRequest;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.Player;
import rcon.players.Punishment;
import rcon.players.PunishmentType;
import rcon.players.Right;

public class DaemonConnection {

	private Socket socket;
	private RCONInputStream in;
	private RCONOutputStream out;
	/**
	 * Starts at 1 and is incremented each time a request is numbered.
	 */
	private int seq;
	
	public DaemonConnection(Socket socket) throws IOException {
		this.socket = socket;
		this.seq = 1;
		in = new RCONInputStream(socket.getInputStream());
		out = new RCONOutputStream(socket.getOutputStream());
	}
	
	/**
	 * Two-step hashed login. First, a login.hashed request with no arguments makes the daemon
	 * reply with a salt as its first argument. Then the password, hashed with that salt, goes back
	 * together with the username. Returns true only if both replies are OK.
	 */
	public boolean login(String username, String password) throws IOException {
		Command result;
		ClientRequest command = new ClientRequest("login.hashed");
		command.setSeq(seq++);
		out.sendCommand(command);
		
		result = in.readCommand();
		if (result.getName().equals("OK")) {
			String salt = result.getArguments()[0];
			String hexHash = Hex.hashPassword(password, salt);
			
			out.sendCommand(new ClientRequest("login.hashed", username, hexHash));
			result = in.readCommand();
			if (result.getName().equals("OK")) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * The reply is a count followed by id, guid and username for each admin, so count 2 then
	 * 1,g1,u1,2,g2,u2 yields two admins. Passwords and rights are not sent, so each Admin gets an
	 * empty password and no rights. A non-OK reply gives an empty list.
	 */
	public ArrayList<Admin> getAdmins() throws IOException {
		Command response = request("admins.list");
		ArrayList<Admin> admins = new ArrayList<Admin>();
		
		if (response.getName().equals("OK")) {
			int i = 0;
			int amount = response.getInt(i++);
			for (int j = 0; j < amount; j++) {
				int id = response.getInt(i++);
				String guid = response.get(i++);
				String username = response.get(i++);
				admins.add(new Admin(id, guid, username, "", EnumSet.noneOf(Right.class)));
			}
		}
		
		return admins;
	}
	
	/**
	 * Numbers the request with the next seq, sends it and returns the very next command read as
	 * its reply.
	 */
	private Command request(String command, String...arguments) throws IOException {
		Command request = new Command(command, MessageType.client_request, seq++, arguments);
		out.sendCommand(request);
		return in.readCommand();
	}

	public boolean registerAdmin(Admin admin) throws IOException {
		Command response = request("admins.register", admin.getGuid(), admin.getUserName(), admin.getPassword());
		return response.getName().equals("OK");
	}

	/**
	 * From index 1 the reply holds the guid and the username, index 3 holds the count of rights,
	 * and the right names follow from index 4. With a count of 2, the names at 4 and 5 are copied.
	 * Returns null on a non-OK reply.
	 */
	public Admin getAdmin(int id) throws IOException {
		Command response = request("admins.get", "id", String.valueOf(id));
		
		if (response.getName().equals("OK")) {
			String guid = response.get(1);
			String username = response.get(2);
			int amount = response.getInt(3);
			String[] rightNames = new String[amount];
			System.arraycopy(response.getArguments(), 4, rightNames, 0, amount);
			return new Admin(id, guid, username, "", Right.parseRights(rightNames));
		}
		
		return null;
	}

	/**
	 * Sends the id, the right count and the right names in EnumSet iteration order, so an empty
	 * set sends just the id and 0. Success needs an OK reply whose first argument equals the
	 * number of rights sent.
	 */
	public boolean setAdminRights(int id, EnumSet<Right> rights) throws IOException {
		String[] args = new String[rights.size()+2];
		int i = 0;
		args[i++] = String.valueOf(id);
		args[i++] = String.valueOf(rights.size());
		for (Right r: rights) {
			args[i++] = r.name();
		}
		
		Command response = request("admins.setRights", args);
		return response.getName().equals("OK") && response.getInt(0) == rights.size();
	}

	public boolean setAdminPassword(int id, String password) throws IOException {
		Command response = request("admins.setPassword", String.valueOf(id), password);
		return response.getName().equals("OK");
	}

	public boolean editAdmin(Admin admin) throws IOException {
		Command response = request("admins.edit", String.valueOf(admin.getId()), admin.getGuid());
		return response.getName().equals("OK");
	}

	/**
	 * Each player takes four reply arguments: id, name, guid and ip. Unlike getAdmins, a non-OK
	 * reply returns null rather than an empty list.
	 */
	public ArrayList<Player> searchPlayers(String text, int offset, int limit) throws IOException {
		Command response = request("players.search", "partial", text, String.valueOf(offset), String.valueOf(limit));
		
		if (response.getName().equals("OK")) {
			ArrayList<Player> players = new ArrayList<Player>();
			int i = 0;
			int amount = response.getInt(i++);
			for (int j = 0; j < amount; j++) {
				int id = response.getInt(i++);
				String name = response.get(i++);
				String guid = response.get(i++);
				String ip = response.get(i++);
				players.add(new Player(id, name, guid, guid, ip));
			}
			return players;
			
		}
		else {
			return null;
		}
	}

	/**
	 * Each ban takes ten reply arguments in the order read below. The type text must match a
	 * PunishmentType constant exactly, or Enum.valueOf throws IllegalArgumentException. Enabled is
	 * true only for the exact text true. The issuer is rebuilt from id and name alone.
	 */
	public ArrayList<Punishment> getBansByPartialName(String partial) throws IOException {
		Command response = request("bans.list", "partial", partial, "all");
		
		if (response.getName().equals("OK")) {
			ArrayList<Punishment> bans = new ArrayList<Punishment>();
			int i = 0;
			int amount = response.getInt(i++);
			for (int j = 0; j < amount; j++) {
				int id = response.getInt(i++);
				String name = response.get(i++);
				String guid = response.get(i++);
				PunishmentType type = Enum.valueOf(PunishmentType.class, response.get(i++));
				int start = response.getInt(i++);
				int end = response.getInt(i++);
				String reason = response.get(i++);
				int issuerId = response.getInt(i++);
				String issuerName = response.get(i++);
				boolean enabled = response.get(i++).equals("true");
				Admin issuer = new Admin(issuerId, "", issuerName, "", EnumSet.noneOf(Right.class));
				Punishment ban = new Punishment(name, guid, guid, type, start, end, reason, issuer, enabled);
				ban.setId(id);
				bans.add(ban);
			}
			return bans;
		}
		else {
			return null;
		}
	}

	/**
	 * Lifts the punishment: it stays in the history, no longer in force.
	 */
	public boolean removeBan(int id) throws IOException {
		Command response = request("bans.remove", String.valueOf(id));
		return response.getName().equals("OK");
	}

	/**
	 * @param end The new end in epoch seconds, 0 for never.
	 */
	public boolean editBan(int id, long end, String reason) throws IOException {
		Command response = request("bans.edit", String.valueOf(id), String.valueOf(end), reason);
		return response.getName().equals("OK");
	}
}
