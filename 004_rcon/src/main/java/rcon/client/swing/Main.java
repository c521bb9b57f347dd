/*
 * Runs the client's login on the event dispatch thread, where a modal dialog collects the daemon
 * address and account. Each confirmed attempt opens a socket, wraps it in a DaemonConnection and
 * logs in. On success it shows a frame holding a BanPane on that connection and ends the loop.
 * Otherwise it closes the socket, reports the problem and shows the dialog again.
 */
package rcon.client.swing;

import java.io.IOException;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rcon.client.swing.ban.BanPane;

/**
 * The Swing client: asks for the daemon and the account, logs in, then shows the bans.
 */
public class Main {

	public static void main(String[] args) {
		// Swing components must be built on the event dispatch thread, so the whole login runs
		// there.
		SwingUtilities.invokeLater(Main::login);
	}

	/**
	 * Asks again after a refused login or an unreachable daemon, until a login succeeds or the
	 * user cancels.
	 */
	private static void login() {
		JTextField host = new JTextField();
		JTextField port = new JTextField();
		JTextField user = new JTextField();
		JPasswordField password = new JPasswordField();
		// The same field objects go into every dialog, so what was typed is still there after a
		// failed attempt.
		Object[] fields = { "Daemon host:", host, "Daemon port:", port, "User:", user, "Password:", password };
		while (JOptionPane.showConfirmDialog(null, fields, "Log in", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			Socket socket = null;
			try {
				socket = new Socket(host.getText(), Integer.parseInt(port.getText()));
				DaemonConnection daemon = new DaemonConnection(socket);
				if (daemon.login(user.getText(), new String(password.getPassword()))) {
					JFrame frame = new JFrame("RCON client - " + user.getText() + "@" + host.getText());
					// Closing the frame exits the program.
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.add(new BanPane(daemon));
					frame.setSize(1000, 500);
					frame.setVisible(true);
					return;
				}
				// Reached only on a refused login, so the socket is closed before asking again.
				socket.close();
				JOptionPane.showMessageDialog(null, "The daemon refused the login (wrong user or password, or no console right).");
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Invalid port number.");
			} catch (IOException e) {
				// socket stays null when the Socket constructor itself threw, as for an unknown
				// host.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException closeError) {
						e.addSuppressed(closeError);
					}
				}
				JOptionPane.showMessageDialog(null, "Cannot reach the daemon: " + e.getMessage());
			}
		}
	}
}
