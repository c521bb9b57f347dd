package velmedex.pekatres;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Fenêtre principale de Pékatrès : calendrier, numéro du portier courant et menus des boites de
 * dialogue. Celles qui travaillent sur un portier ne s'ouvrent qu'une fois un portier importé ou
 * une copie locale ouverte.
 */
public final class Pekatres extends JFrame {

	/** Journal de l'application */
	static final Logger log = AppLog.configure(Logger.getLogger(Pekatres.class.getName()));

	/** Icône et fond des fenêtres */
	Image icon;
	Image background;
	/** Portier courant, null tant qu'aucun n'est chargé */
	Portier portier;

	private final SerialNumberDisplay serialNumber = new SerialNumberDisplay();
	private final List<JMenuItem> deviceItems = new ArrayList<JMenuItem>();

	/**
	 * Dossier des données (base, journaux), terminé par un séparateur : la propriété système
	 * pekatres.data, sinon le dossier Pekatres du dossier personnel. Il est créé au besoin.
	 */
	public static String getDataPath() {
		File dir = new File(System.getProperty("pekatres.data",
				System.getProperty("user.home") + File.separator + "Pekatres"));
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public Pekatres() {
		super("Pékatrès");
		log.log(Level.INFO, "Démarrage de Pékatrès, données dans " + getDataPath());
		new RxTxLoader(this).start();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseHandler(this));
		icon = ImageLoader.loadImage("images/icon.gif", this);
		background = ImageLoader.loadImage("images/background.gif", this);
		setIconImage(icon);
		try {
			Database.getConnection();
		} catch (Exception ex) {
			log.log(Level.ERROR, "Ouverture de la base de données impossible: " + ex.getMessage());
		}

		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("Portier");
		addItem(menu, "Importer par infrarouge...", false, ImportInfraredDialog::new);
		addItem(menu, "Ouvrir une copie locale...", false, OpenCopyDialog::new);
		addItem(menu, "Exporter vers le portier...", false, ExportDialog::new);
		bar.add(menu);
		menu = new JMenu("Paramètres");
		addItem(menu, "Codes...", true, CodesDialog::new);
		addItem(menu, "Configuration...", true, ConfigDialog::new);
		addItem(menu, "Date et heure...", true, DateTimeDialog::new);
		addItem(menu, "Dérogation et agenda...", true, DerogationAgendaDialog::new);
		addItem(menu, "Energie...", true, EnergyDialog::new);
		addItem(menu, "Entrées / sorties...", true, IoDialog::new);
		addItem(menu, "Clavier...", true, KeypadSettingsDialog::new);
		addItem(menu, "Multi-activité...", true, MultiActivityDialog::new);
		addItem(menu, "Journal...", true, JournalDialog::new);
		bar.add(menu);
		menu = new JMenu("Outils");
		addItem(menu, "Préférences...", false, PreferencesDialog::new);
		addItem(menu, "Fichier S.A.V...", false, SavFileAction::new);
		addItem(menu, "Mise à jour du firmware...", false, FirmwareUpdateDialog::new);
		bar.add(menu);
		menu = new JMenu("Aide");
		addItem(menu, "A propos...", false, AboutDialog::new);
		bar.add(menu);
		setJMenuBar(bar);

		ImagePanel panel = new ImagePanel(background, ImageLoader.loadImage("images/logo.gif", this));
		panel.overlayEnabled = true;
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		CalendarWidget calendar = new CalendarWidget();
		// Un clic sur le calendrier règle la date et l'heure du portier courant
		calendar.setActionListener(e -> {
			if (portier != null)
				open(DateTimeDialog::new);
		});
		panel.add(calendar, c);
		panel.add(new ThermometerPanel(), c);
		c.gridy = 1;
		c.gridwidth = 2;
		panel.add(serialNumber, c);
		setContentPane(panel);
		showPortier();
		setSize(640, 480);
		setLocationRelativeTo(null);
	}

	private void addItem(JMenu menu, String label, boolean needsPortier, Consumer<Pekatres> dialog) {
		JMenuItem item = menu.add(label);
		item.addActionListener(e -> open(dialog));
		if (needsPortier)
			deviceItems.add(item);
	}

	/**
	 * Ouvre une boite de dialogue (modale), puis montre le portier courant, qu'elle a pu changer.
	 */
	private void open(Consumer<Pekatres> dialog) {
		dialog.accept(this);
		showPortier();
	}

	private void showPortier() {
		for (JMenuItem item : deviceItems)
			item.setEnabled(portier != null);
		serialNumber.setValue(portier == null ? 0 : portier.serial);
		setTitle(portier == null ? "Pékatrès" : "Pékatrès - " + portier.name + " (N°" + portier.serial + ")");
	}

	public static void main(String[] args) {
		new Pekatres().setVisible(true);
	}
}
