/*
 * Builds a fixed "about" box: a scaled logo, an HTML text block and an OK button stacked in column
 * 0 of the content panel's grid, rows 0 to 2. The logo is read into a static field once and reused
 * by every later instance, and OK hides and disposes the dialog.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Boite de dialogue "à propos"
 */
public final class AboutDialog extends BaseDialog {
	private static Image logo;
	private JButton okButton;
	
	public AboutDialog(Pekatres parent) {
		super(parent, "A propos");
		
		log.log(Level.INFO, "Affichage de la boite de dialogue \"A propos\"");
	}

	@Override
	protected final void buildUi() {
		// Because loading happens only while the cache is null, only the first dialog reads the
		// image and scales it to 200x50.
		if (logo == null)
			logo = ImageLoader.loadImage("images/logo.gif", this).getScaledInstance(200, 50, Image.SCALE_FAST);
		
		constraints.fill = GridBagConstraints.NONE;
		
		//logo et icone d'entete
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // If adding the logo label fails, the error is logged and the dialog is built without the
        // logo.
        try {
			this.contentPanel.add(new JLabel(new ImageIcon(logo)), constraints);
		} catch (Exception ex) {
			log.log(Level.ERROR, "Impossible d'afficher le logo Example Corp: "+ex.getMessage());
		}
		
		// The leading HTML tag makes JLabel render the markup, so each P tag starts a new line.
		String about = "<HTML><P>Pékatrès<P>Version 1.4.0.1 du 21/01/2014<P><P>";
		about += "(c) Example Corp, 2009/2014.<P>";
		about += "Support : support@vendor.example";
		
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		this.contentPanel.add(new JLabel(about), constraints);

		//Bouton OK
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        this.contentPanel.add(this.okButton = new JButton("OK"), constraints);
        
        this.okButton.addActionListener(this);
		// This is set before pack, so pack sizes the dialog around a 404x250 content panel.
		this.contentPanel.setPreferredSize(new Dimension(404,250));
		this.pack();
		this.centerOnScreen();
	}
	
	@Override
	protected final void loadSettings() {
		//Rien à installer
		this.setVisible(true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (this.okButton.equals(event.getSource())) {
			this.setVisible(false);
			this.dispose();
		}
	}
	
	/**
	 * The first stack frame of a new Throwable is this class's static initializer, so the logger
	 * is named after this class.
	 */
	private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
}
