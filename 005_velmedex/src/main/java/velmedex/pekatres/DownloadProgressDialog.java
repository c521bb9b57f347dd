package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * DownloadProgressDialog
 * Boite de dialogue "téléchargement en cours"
 */
public final class DownloadProgressDialog extends BaseDialog implements Observer {
	/**
	 * Constructeur
	 * @param parent Objet Pekatres parent
	 */
	public DownloadProgressDialog(Pekatres parent) {
		super(parent, "Téléchargement");
	}
	
	/* (non-Javadoc)
	 * @see velmedex.pekatres.BaseDialog#buildUi()
	 */
	@Override
	protected final void buildUi() {
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        this.contentPanel.add(new JLabel("<html>Téléchargement en cours...<br>Veuillez patienter.</html>"), constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1;
        constraints.weighty = 1;
		this.contentPanel.add(this.progressBar = new JProgressBar(), constraints);
		
		this.progressBar.setPreferredSize(new Dimension(400, 50));
		this.progressBar.setStringPainted(true);
		
		this.pack();
		this.centerOnScreen();
	}
	
	/* (non-Javadoc)
	 * @see velmedex.pekatres.BaseDialog#loadSettings()
	 */
	@Override
	protected final void loadSettings() {
		// Non-modal, so setVisible returns at once and the download can run while the dialog is
		// shown.
		this.setModal(false);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see velmedex.pekatres.BaseDialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		//Rien à gérer ici !
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public final void update(Observable o, final Object arg) {
		// arg must be an Integer percentage, for example 42 shows as "42%"; any other type throws
		// ClassCastException. Updates come from the download thread, so the bar is set on the
		// Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(((Integer)arg).intValue());
				progressBar.setString(((Integer)arg).toString()+"%");
			}
		});
		
		this.repaint();
	}
	
	private JProgressBar progressBar;
}
