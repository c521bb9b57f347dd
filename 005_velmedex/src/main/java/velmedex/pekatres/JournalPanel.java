/*
 * Shows one portier's journal entries from the database one page at a time, using a separate
 * vertical scroll bar whose value is the row offset. refresh counts the rows, sets the bar's range
 * and jumps to the end. adjustmentValueChanged then loads the page at the bar's value through
 * loadEntries. The popup delete removes the selected entries, refreshes, and purges HISTORIQUE
 * rows that end before the earliest journal date left.
 */
package velmedex.pekatres;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class JournalPanel extends JPanel implements ActionListener,AdjustmentListener {

	static private final Logger logger = AppLog.configure(Logger.getLogger((new Throwable()).getStackTrace()[0].getClassName()));
	private Portier portier;

	protected JList journalList;
	private JScrollBar scrollBar;

	protected JPopupMenu popupMenu;
	protected JMenuItem deleteItem;

	public JournalPanel(final Portier target) throws SQLException {
		super();

		portier = target;

		setLayout(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
    	c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
    	// The list gets all the extra space, while the bar in column 1 has zero weight and keeps
    	// its preferred width.
    	add(journalList = new JList(),c);
    	journalList.setCellRenderer(new PorterRenderer());
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
    	// The range is only a placeholder with value 0, extent 1 and maximum 1, since refresh sets
    	// the real maximum.
    	add(scrollBar = new JScrollBar(JScrollBar.VERTICAL,0,1,0,1),c);
    	scrollBar.addAdjustmentListener(this);

		popupMenu = new JPopupMenu();
		popupMenu.add(deleteItem = new JMenuItem("Supprimer la selection"));
		deleteItem.addActionListener(this);

		final JournalMouseHandler journalMouseHandler = new JournalMouseHandler(this);
		journalList.addMouseListener(journalMouseHandler);

		refresh();
	}

	public void refresh() throws SQLException  {
		PreparedStatement ps = Database.getConnection().prepareStatement("SELECT COUNT(*) FROM JOURNAL WHERE PORTIER=?");
		ps.setInt(1,portier.serial);
		ResultSet rs = ps.executeQuery();
		// Defaults to 1 if the COUNT query returns no row.
		int count = 1;
		if(rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		ps.close();

		// For example, 50 rows in a list showing 8 rows gives a maximum of 44, and with extent 1
		// the bar's offsets run from 0 to 43; a journal shorter than the list gives 0.
		final int value = Math.max(0,count - journalList.getVisibleRowCount() + 2);
		scrollBar.setMaximum(value);
		// Changing the value fires adjustmentValueChanged, which reloads the visible page; an
		// unchanged value (a short journal stays at 0) fires nothing, so it is reloaded here.
		if(scrollBar.getValue() == value) adjustmentValueChanged(null);
		scrollBar.setValue(value);
	}

	/**
	 * Reads the JOURNALID values of one page and builds a Journal for each. The rows are ordered
	 * by EVT_DATE and then JOURNALID, so entries with equal dates keep a stable order across
	 * offsets.
	 */
	private Journal[] loadEntries(final int start,final int length) throws SQLException {
        final PreparedStatement ps = Database.getConnection().prepareStatement("SELECT JOURNALID FROM JOURNAL WHERE PORTIER = ? ORDER BY EVT_DATE, JOURNALID LIMIT ? OFFSET ?");
        try {
        ps.setInt(1,portier.serial);
        ps.setInt(2,length);
        ps.setInt(3,start);

        // The array always has length slots, and slots past the last row returned stay null.
        final Journal[] entries = new Journal[length];

        int index = 0;
        final ResultSet rs = ps.executeQuery();
        try {
            while(rs.next()) {
            	entries[index++] = new Journal(rs.getInt(1));
            }
        }
        catch(final Exception e) {
        	// A read error is only logged, and the entries loaded so far are still returned.
        	JournalPanel.logger.log(Level.ERROR,e.getMessage());
        }
        rs.close();
		return entries;
        }
        finally {
            ps.close();
        }
	}

	@Override
	public void adjustmentValueChanged(final AdjustmentEvent event) {
		try {
			// The bar's value is the row offset, and the list's visible row count is the page
			// size.
			journalList.setListData(loadEntries(scrollBar.getValue(),journalList.getVisibleRowCount()));
		} catch(final Exception e) {
        	JournalPanel.logger.log(Level.ERROR,e.getMessage());
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
    	if(e.getSource().equals(deleteItem)) {
    		// 0 is YES_OPTION, so any other answer cancels the deletion.
    		if(JOptionPane.showConfirmDialog(this,
    				"Voulez vous réellement supprimer\nles lignes sélectionnées ?",
    				"Suppression",JOptionPane.YES_NO_OPTION) == 0) {
				// The selection is copied before deleting, because refresh replaces the list's
				// data.
				final Object[] oList = journalList.getSelectedValuesList().toArray();
				try {
					for(int i = 0;i < oList.length;i++) {
						final Journal entry = (Journal)oList[i];
						entry.delete();
					}
					refresh();
					final int target = portier.serial;
					// Finds the earliest EVT_DATE left for this portier, and HISTORIQUE rows whose
					// FIN is before it are deleted; if no journal rows remain, HISTORIQUE is not
					// touched.
					PreparedStatement preparedStatement = Database.getConnection().prepareStatement("SELECT EVT_DATE FROM JOURNAL WHERE PORTIER = ? ORDER BY EVT_DATE LIMIT 1;");
					preparedStatement.setInt(1,target);
					Timestamp deleteAt;
					ResultSet rs = preparedStatement.executeQuery();
					if(rs.next()) {
						deleteAt = rs.getTimestamp(1);
						rs.close();
						preparedStatement.close();
						preparedStatement = Database.getConnection().prepareStatement("DELETE FROM HISTORIQUE WHERE PORTIER = ? AND FIN < ?;");
						preparedStatement.setInt(1,target);
						preparedStatement.setTimestamp(2,deleteAt);
						preparedStatement.executeUpdate();
					}
					preparedStatement.close();
				}
				catch(final Exception exception) {
					JournalPanel.logger.log(Level.ERROR,"Erreur lors de la suppression:\n" + exception.getMessage());
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression:\n" + exception.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
    		}
    	}
	}
}
