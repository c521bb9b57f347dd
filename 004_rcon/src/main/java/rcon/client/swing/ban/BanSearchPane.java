/*
 * Shows, in a read-only table, the punishments the daemon returns for the text in the name field.
 * Pressing Enter in the field calls search, which asks the DaemonConnection, empties the table and
 * refills it. found keeps the list behind the rows, so getSelected can map a selected row back to
 * its Punishment.
 */
package rcon.client.swing.ban;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import rcon.client.swing.DaemonConnection;
import rcon.players.Punishment;

/**
 * A name field and the table of the punishments whose names begin with it (Enter searches).
 */
@SuppressWarnings("serial")
public class BanSearchPane extends JPanel {

	/**
	 * The order here must match the order of the values in each row built by search.
	 */
	private static final String[] COLUMNS = { "Name", "GUID", "Type", "Start", "End", "Reason", "Issuer", "Enabled" };

	private final DaemonConnection daemon;
	private final JTextField name = new JTextField(20);
	/**
	 * Row i of the table is found.get(i), and it is replaced together with the rows on each
	 * answered search.
	 */
	private ArrayList<Punishment> found = new ArrayList<>();
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			// No cell can be edited, so the shown values stay those of found.
			return false;
		}
	};
	private final JTable table = new JTable(model);

	public BanSearchPane(DaemonConnection daemon) {
		this.daemon = daemon;
		setLayout(new BorderLayout());
		JPanel top = new JPanel();
		top.add(new JLabel("Name begins with:"));
		top.add(name);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		name.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}

	void search() {
		try {
			ArrayList<Punishment> bans = daemon.getBansByPartialName(name.getText());
			// The rows are cleared before the null check, so a refused search leaves the table
			// empty.
			model.setRowCount(0);
			if (bans == null) {
				JOptionPane.showMessageDialog(this, "The daemon refused the search.");
				return;
			}
			found = bans;
			// Start and end are epoch seconds, multiplied by 1000 for Date and shown in the local
			// time zone. An end of 0 shows "never".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (Punishment p : bans) {
				model.addRow(new Object[] { p.getName(), p.getEaGuid(), p.getType(), format.format(new Date(p.getStart() * 1000)),
						p.getEnd() == 0 ? "never" : format.format(new Date(p.getEnd() * 1000)), p.getReason(),
						p.getIssuer().getUserName(), p.isEnabled() });
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Connection to the daemon lost: " + e.getMessage());
		}
	}

	/**
	 * @return The punishment of the selected row, or null when no row is selected.
	 */
	Punishment getSelected() {
		int row = table.getSelectedRow();
		// The table has no row sorter, so the selected view row is also the index into found.
		return row < 0 ? null : found.get(row);
	}
}
