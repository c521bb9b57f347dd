package velmedex.ui;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Fenêtre d'attente, non modale : elle s'affiche dès sa création et l'appelant poursuit son
 * travail jusqu'à la refermer.
 */
public final class MessageDialog extends JDialog {

	public MessageDialog(String html) {
		super((java.awt.Frame) null, "Pékatrès", false);
		JLabel label = new JLabel(html);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(label);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
