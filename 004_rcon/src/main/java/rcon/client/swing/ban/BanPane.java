/*
 * A BanSearchPane fills the center of this panel and three buttons below act on the ban it has
 * selected. Lift, extend and modify all end in change, which calls the daemon and then reruns the
 * search. The table therefore reloads after every attempt, whether it succeeded or not. With no
 * selection, each button skips its dialog and the resulting null stops the handler.
 */
package rcon.client.swing.ban;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rcon.client.swing.DaemonConnection;
import rcon.client.swing.ModulePane;
import rcon.event.BanDuration;
import rcon.players.Punishment;

/**
 * The ban search, and buttons that lift the selected ban, extend it or change its reason.
 */
@SuppressWarnings("serial")
public class BanPane extends ModulePane {

	/**
	 * Choices offered by the extend dialog, in this order; day is preselected.
	 */
	private static final BanDuration[] EXTENSIONS = { BanDuration.hour, BanDuration.day, BanDuration.week, BanDuration.month, BanDuration.perm };

	private final BanSearchPane search;

	public BanPane(DaemonConnection daemon) {
		super(daemon);
		setLayout(new BorderLayout());
		search = new BanSearchPane(daemon);
		add(search, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		JButton lift = new JButton("Lift");
		JButton extend = new JButton("Extend");
		JButton modify = new JButton("Modify");
		buttonPanel.add(lift);
		buttonPanel.add(extend);
		buttonPanel.add(modify);

		lift.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Punishment ban = search.getSelected();
				if (ban != null) {
					change(ban, true, 0, null);
				}
			}
		});
		extend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Punishment ban = search.getSelected();
				Object by = ban == null ? null : JOptionPane.showInputDialog(BanPane.this, "Extend the ban of " + ban.getName() + " by:",
						"Extend", JOptionPane.QUESTION_MESSAGE, null, EXTENSIONS, BanDuration.day);
				if (by != null) {
					// a ban without an end stays so
					long end = by == BanDuration.perm || ban.getEnd() == 0 ? 0 : ban.getEnd() + ((BanDuration) by).getDuration();
					change(ban, false, end, ban.getReason());
				}
			}
		});
		modify.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Punishment ban = search.getSelected();
				// Cancelling returns null and leaves the ban untouched; an empty answer is still
				// sent as the new reason.
				String reason = ban == null ? null : JOptionPane.showInputDialog(BanPane.this, "New reason for the ban of " + ban.getName() + ":",
						ban.getReason());
				if (reason != null) {
					change(ban, false, ban.getEnd(), reason);
				}
			}
		});
	}

	/**
	 * Lifts the ban, or sets its end and reason, then searches again so that the table shows it.
	 */
	private void change(Punishment ban, boolean lift, long end, String reason) {
		try {
			// Lifting ignores end and reason; an edit sends both, so callers pass the unchanged
			// one along.
			if (!(lift ? daemon.removeBan(ban.getId()) : daemon.editBan(ban.getId(), end, reason))) {
				JOptionPane.showMessageDialog(this, "The daemon refused the change.");
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Connection to the daemon lost: " + e.getMessage());
		}
		search.search();
	}

}
