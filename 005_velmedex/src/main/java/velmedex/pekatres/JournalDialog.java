/*
 * Shows a two-tab journal dialog for the parent's portier object. The Consultation tab holds a
 * journal panel and buttons to download events over a serial port, export the stored journal to
 * HTML, and merge a history file into the HISTORIQUE table. The advanced tab holds eight
 * checkboxes that mirror bits of configuration byte 164. buildUi creates the widgets, loadSettings
 * fills the boxes from that byte and shows the dialog, and actionPerformed dispatches on the
 * clicked button. Every add reuses the inherited constraints object, so any field not reset
 * carries over to later components.
 */
package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

final public class JournalDialog
extends BaseDialog
{
	/**
	 * The name comes from the first stack frame of a new Throwable, which is this class's static
	 * initializer, so it is this class's own name. The logger is package-visible so
	 * JournalDownloadWorker logs through it.
	 */
	static final Logger log = AppLog.configure( Logger.getLogger( new Throwable().getStackTrace()[0].getClassName() ) );

	private JPanel				consultPanel;
	private JPanel				advancedPanel;
	private JButton				okButton;
	private JButton				cancelButton;
	/**
	 * Protected so JournalDownloadWorker can refresh it after a download. It stays null when the
	 * JournalPanel constructor throws in buildUi.
	 */
	protected JournalPanel		journalView;
	private JButton				downloadButton;
	private JButton				consolidateButton;
	private JButton				exportButton;

	private JCheckBox			standardCodesBox;
	private JCheckBox			logicInputBox;
	private JCheckBox			functionCodesBox;
	private JCheckBox			valPressesBox;
	private JCheckBox			irdaBox;
	private JCheckBox			derogationBox;
	private JCheckBox			agendaBox;
	private JCheckBox			batteryBox;

	private JTabbedPane tabs;

	public JournalDialog( Pekatres parent )
	{
		super( parent, "Journal" );
	}


	/**
	 * Builds both tabs, the OK/Annuler row and the listeners. It does not read the device byte;
	 * loadSettings does that.
	 */
	@Override
	protected final void buildUi()
	{
		log.log( Level.INFO , "Affichage de la boite de dialogue du journal" );

		{
			// These 3-pixel insets apply to every add until they are replaced by 10-pixel insets
			// before the tabs are placed.
			this.constraints.insets = new Insets( 3, 3, 3, 3 );

			this.consultPanel = new JPanel( new GridBagLayout() );
			this.consultPanel.setOpaque( false );
			this.consultPanel.setPreferredSize( new Dimension( 400, 200 ) );
			this.constraints.gridx = 0;
			this.constraints.gridy = 0;
			// A width of three spans the journal panel over the three button columns of row 1.
			this.constraints.gridwidth = 3;
			this.constraints.gridheight = 1;
			this.constraints.weightx = 1.0;
			this.constraints.weighty = 1.0;
			// A failure here is reported, but building goes on, so the buttons and tabs still
			// exist with journalView left null.
			try {
				this.consultPanel.add( this.journalView = new JournalPanel( this.parent.portier ) ,this.constraints );
			} catch( Exception e ) {
				log.log( Level.ERROR , "Impossible d'afficher le journal: " + e.getMessage() );
				JOptionPane.showMessageDialog( this , "<html>Impossible d'afficher le journal:<br>" + e.getMessage() + "</html>" ,
						"Erreur" , JOptionPane.ERROR_MESSAGE );
			}

			this.constraints.gridx = 0;
			this.constraints.gridy = 1;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.constraints.weightx = 1.0;
			this.constraints.weighty = 0.0;
			// NONE keeps each button at its natural size, and weightx 1.0 on all three shares the
			// row width evenly.
			this.constraints.fill = GridBagConstraints.NONE;
			this.consultPanel.add( this.downloadButton = new JButton( "Télécharger" ) ,this.constraints );
			
			this.constraints.gridx = 1;
			this.constraints.gridy = 1;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.constraints.weightx = 1.0;
			this.constraints.weighty = 0.0;
			this.constraints.fill = GridBagConstraints.NONE;
			this.consultPanel.add( this.exportButton = new JButton( "Sauver" ) ,this.constraints );
			
			this.constraints.gridx = 2;
			this.constraints.gridy = 1;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.constraints.weightx = 1.0;
			this.constraints.weighty = 0.0;
			this.constraints.fill = GridBagConstraints.NONE;
			this.consultPanel.add( this.consolidateButton = new JButton( "Consolider" ) ,this.constraints );
		}
		this.advancedPanel = new JPanel( new GridBagLayout() );
		this.advancedPanel.setOpaque( false );
		this.advancedPanel.setPreferredSize( new Dimension( 400 , 200 ) );
		{
			JPanel p = new JPanel( new GridBagLayout() );
			p.setOpaque( false );
			p.setBorder( BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) , "Év\u00e9nements m\u00e9moris\u00e9s" ) );
			p.setToolTipText( "<html>Cochez les \u00e9v\u00e9nements que vous souhaitez<br>voir m\u00e9moris\u00e9s par le portier</html>" );

			// BOTH stays in force for every later add, including the tabs and the button panel.
			// The weights left from the button row (1.0 and 0.0) also carry over to the
			// checkboxes.
			this.constraints.fill = GridBagConstraints.BOTH;
			this.constraints.gridx = 0;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			// The eight boxes form two columns of four. Their bit positions in byte 164 are fixed
			// in loadSettings and in the OK branch, which must stay in step.
			p.add( this.standardCodesBox = new JCheckBox( "Codes standards" ) , this.constraints );
			this.standardCodesBox.setOpaque( false );
			this.constraints.gridx = 0;
			this.constraints.gridy = 1;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.logicInputBox = new JCheckBox( "Entr\u00e9e logique" ) , this.constraints );
			this.logicInputBox.setOpaque( false );
			this.constraints.gridx = 0;
			this.constraints.gridy = 2;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.functionCodesBox = new JCheckBox( "Codes fonction" ) , this.constraints );
			this.functionCodesBox.setOpaque( false );
			this.constraints.gridx = 0;
			this.constraints.gridy = 3;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.valPressesBox = new JCheckBox( "Appuis sur VAL" ) , this.constraints );
			this.valPressesBox.setOpaque( false );

			this.constraints.gridx = 1;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.irdaBox = new JCheckBox( "IrDA/RS232" ) , this.constraints );
			this.irdaBox.setOpaque( false );
			this.constraints.gridx = 1;
			this.constraints.gridy = 1;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.derogationBox = new JCheckBox( "D\u00e9rogation" ) , this.constraints );
			this.derogationBox.setOpaque( false );
			this.constraints.gridx = 1;
			this.constraints.gridy = 2;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.agendaBox = new JCheckBox( "Agenda" ) , this.constraints );
			this.agendaBox.setOpaque( false );
			this.constraints.gridx = 1;
			this.constraints.gridy = 3;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.batteryBox = new JCheckBox( "Piles" ) , this.constraints );
			this.batteryBox.setOpaque( false );

			// The group panel sits at cell 0,0 of the advanced panel with the constraints left
			// from the last checkbox.
			this.constraints.gridx = 0;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.advancedPanel.add( p , this.constraints );
		}
		this.tabs = new JTabbedPane();
		this.tabs.setOpaque( false );
		this.tabs.addTab( "Consultation" , null , this.consultPanel , "Gestion des param\u00e8tres g\u00e9n\u00e9raux" );
		this.tabs.addTab( "Param\u00e8tres avanc\u00e9s", null , this.advancedPanel , "Gestion des param\u00e8tres avanc\u00e9s" );

		// The tabs are added with fill BOTH and weights 1.0/0.0 carried over from the checkbox
		// section.
		this.constraints.gridx = 0;
		this.constraints.gridy = 0;
		this.constraints.gridwidth = 1;
		this.constraints.gridheight = 1;
		this.constraints.insets = new Insets( 10, 10, 10, 10 );
		this.contentPanel.add(  this.tabs , this.constraints );

		{
			JPanel p = new JPanel( new GridBagLayout() );
			p.setOpaque( false );
			this.constraints.insets = new Insets( 10, 10, 10, 10 );
			this.constraints.fill = GridBagConstraints.BOTH;
			this.constraints.weightx = 1.0;
			this.constraints.weighty = 1.0;

			this.constraints.gridx = 0;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.okButton = new JButton( "OK" ) ,this.constraints );
			this.constraints.gridx = 1;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			p.add( this.cancelButton = new JButton( "Annuler" ) ,this.constraints );

			// Row 1 of the content panel is left empty, so the OK/Annuler panel lands directly
			// below the tabs.
			this.constraints.gridx = 0;
			this.constraints.gridy = 2;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.contentPanel.add( p ,this.constraints );
		}

		this.agendaBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les passages en mode ouverture sur VAL li\u00e9s \u00e0 l'agenda" );
		this.valPressesBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les appuis sur la touche VAL en mode ouverture sur VAL" );
		this.functionCodesBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les saisies de codes fonctions" );
		// loadSettings keeps this box checked and disabled, matching this tooltip.
		this.standardCodesBox.setToolTipText( "Le portier m\u00e9morise toujours les saisies de codes utilisateurs" );
		this.irdaBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les connexions infrarouge ou RS232" );
		this.derogationBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les passages en mode ouverture sur VAL li\u00e9s \u00e0 la d\u00e9rogation" );
		this.logicInputBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les activations de l'entr\u00e9e logique" );
		this.batteryBox.setToolTipText( "Cochez pour que le portier m\u00e9morise les changements de piles" );
		this.consolidateButton.setToolTipText( "Cliquez pour compl\u00e9ter le journal du portier par les donn\u00e9es issues du g\u00e9n\u00e9rateur de codes" );
		this.downloadButton.setToolTipText( "Cliquez pour t\u00e9l\u00e9charger les derniers \u00e9venements depuis la m\u00e9moire du portier" );

		// Every button goes to the single actionPerformed, which tells them apart by event source.
		this.okButton.addActionListener( this );
		this.cancelButton.addActionListener( this );
		this.downloadButton.addActionListener( this );
		this.consolidateButton.addActionListener( this );
		this.exportButton.addActionListener( this );

		
		// Packing after every add lets the 400x200 preferred sizes of the tab panels set the
		// dialog size.
		this.pack();
		this.centerOnScreen();
	}


	/**
	 * Reads byte 164 once and maps bits to boxes: 0x01 VAL, 0x02 battery, 0x04 IrDA, 0x08 agenda,
	 * 0x10 derogation, 0x20 logic input, 0x40 function codes. For example 0xA5
	 * (0x80|0x20|0x04|0x01) checks logic input, IrDA and VAL. Bit 0x80 has no box.
	 */
	@Override
	protected final void loadSettings()
	{
		try {
			final byte _journal = this.parent.portier.getByte164();
			this.standardCodesBox.setSelected( true );
			this.standardCodesBox.setEnabled( false );
			this.logicInputBox.setSelected( ( _journal & 0x20 ) != 0 );
			this.functionCodesBox.setSelected( ( _journal & 0x40 ) != 0 );
			this.valPressesBox.setSelected( ( _journal & 0x01 ) != 0 );
			this.irdaBox.setSelected( ( _journal & 0x04 ) != 0 );
			this.derogationBox.setSelected( ( _journal & 0x10 ) != 0 );
			this.agendaBox.setSelected( ( _journal & 0x08 ) != 0 );
			this.batteryBox.setSelected( ( _journal & 0x02 ) != 0 );

			// The advanced tab is selectable only when the ModeAvance parameter equals 1;
			// otherwise it is shown but disabled.
			this.tabs.setEnabledAt( this.tabs.indexOfComponent( this.advancedPanel ), ( 1 == CryptoUtil.getParameter( "ModeAvance" ) ) );
			// The dialog becomes visible only when every step above succeeded. On an exception it
			// stays hidden and an error box is shown instead.
			this.setVisible( true );
		} catch( Exception e ) {
			log.log( Level.ERROR , "Erreur lors de l'initialisation: " + e.getMessage() );
			JOptionPane.showMessageDialog( this , "<html>Erreur lors de l'initialisation:<br>" + e.getMessage() + "</html>" , "Erreur" , JOptionPane.ERROR_MESSAGE );
		}
	}


	/**
	 * Compares the source with each button in turn; each matching branch ends with return.
	 */
	@Override
	public final void actionPerformed( final ActionEvent e )
	{
		if( e.getSource().equals( this.cancelButton ) ) {
			log.log( Level.INFO , "Opération annulée par l'utilisateur: Aucune modification apportée au journal." );
			this.setVisible( false );
			this.dispose();
			return ;
		}

		if( e.getSource().equals( this.okButton ) ) {
			try {
				// Packs the boxes back with the same bit map as loadSettings and always sets bit
				// 7. For example, with only IrDA and battery checked, 0x80|0x04|0x02 = 0x86, which
				// is -122 as a signed byte and is logged that way.
				final byte _new = ((byte)(
						( 1 << 7 ) |
						( ( this.logicInputBox.isSelected() ? 1 : 0 ) << 5 ) |
						( ( this.functionCodesBox.isSelected() ? 1 : 0 ) << 6 ) |
						( ( this.valPressesBox.isSelected() ? 1 : 0 ) << 0 ) |
						( ( this.irdaBox.isSelected() ? 1 : 0 ) << 2 ) |
						( ( this.derogationBox.isSelected() ? 1 : 0 ) << 4 ) |
						( ( this.agendaBox.isSelected() ? 1 : 0 ) << 3 ) |
						( ( this.batteryBox.isSelected() ? 1 : 0 ) << 1 )));
				final byte _old = this.parent.portier.getByte164();
				// When the byte is unchanged nothing is written or saved, but the dialog still
				// closes below.
				if( _new != _old ) {
					log.log( Level.INFO , "Modification des \u00e9venements journalis\u00e9s: " + _old + " -> " + _new);
					// Octet 164 de la configuration : événements journalisés
					try {
						// Order matters. The eeprom array and hasChanged are written first, then
						// save() stores both.
						this.parent.portier.eeprom[ 164 ] = _new;
						this.parent.portier.hasChanged = true;
						this.parent.portier.save();
					} catch( Exception err ) {
						// Any failure in the writes or in save is rewrapped so the outer catch
						// reports it and keeps the dialog open.
						throw new ProfileException( err.getMessage() );
					}
				}
			} catch( ProfileException ex ) {
				log.log( Level.ERROR , "Erreur lors de la sauvegarde: " + ex.getMessage() );
				JOptionPane.showMessageDialog( this , "<html>Erreur lors de la sauvegarde:<br>" + ex.getMessage() + "</html>" , "Erreur" , JOptionPane.ERROR_MESSAGE );
				return ;
			}
			// The dialog closes only when the save succeeded.
			log.log( Level.INFO , "Fermeture de la boite de dialogue du journal." );
			this.setVisible( false );
			this.dispose();
			return ;
		}

		if( e.getSource().equals( this.downloadButton ) ) {
			log.log( Level.INFO , "Téléchargement  du journal..." );
			Enumeration portList;
			try {
				// An empty port enumeration stops the download with an error box before anything
				// is sent to the device.
				portList = CryptoUtil.getSerialPorts();
				if( ! portList.hasMoreElements() ) {
					log.log( Level.ERROR , "Impossible de trouver une clef de transfert USB infrarouge sur votre système !" );
					JOptionPane.showMessageDialog( this.parent , "<html>Impossible de trouver une clef de transfert USB infrarouge sur votre système !<br></html>" ,
																 "Erreur" , JOptionPane.ERROR_MESSAGE );
					return ;
				}
			} catch( final Exception err ) {
				log.log( Level.ERROR , err.getMessage() );
				JOptionPane.showMessageDialog( this , err.getMessage() , "Erreur" , JOptionPane.ERROR_MESSAGE );
				return;
			}
			// Only the first port in the enumeration is used, even when several are present.
			final String portName = ((CommPortIdentifier)portList.nextElement()).getName();

			final int res = JOptionPane.showConfirmDialog( this.parent , "<html><ul>" +
					"<li>Activez le port infrarouge du portier en appuyant sur <font color=#FF0000>COR</font></li>" +
					"<li>Dirigez la clef de transfert USB infrarouge vers le portier</li>" +
					"<li>Pressez OK</li>" +
					"<li>Ne bougez plus jusqu'à apparition du message de confirmation</li>" +
					"</ul></html>" , "Import infrarouge" , JOptionPane.OK_CANCEL_OPTION);
			// Only OK starts the download. Cancel and closing the prompt, which returns
			// CLOSED_OPTION, both abort.
			if( res != JOptionPane.OK_OPTION )  return;
			
			// The worker runs on a background thread, so this handler returns at once and the
			// dialog stays responsive during the transfer.
			new JournalDownloadWorker( this, portName ).execute();
			return;
		}
		if( e.getSource().equals( this.consolidateButton ) ) {
			log.log( Level.INFO , "Consolidation du journal" );
			final JFileChooser chooser = new JFileChooser();
			// Every default filter, including accept-all, is removed so this filter is the only
			// choice offered.
			final ConsolidationFileFilter fileFilter = new ConsolidationFileFilter( this );
			final FileFilter[] filters = chooser.getChoosableFileFilters();
			for( int i = 0; i < filters.length; i++ )  chooser.removeChoosableFileFilter( filters[i] );
			chooser.addChoosableFileFilter( fileFilter );
			chooser.setFileFilter( fileFilter );

			chooser.setDialogTitle( "Ouvrir le fichier d'historique des codes distribu\u00e9s" );
			final int option = chooser.showOpenDialog(null);
			if(option == JFileChooser.APPROVE_OPTION) {
				log.log( Level.INFO , "Utilisation du fichier \"" + chooser.getSelectedFile().getName() + "\"" );
				try {
					final BufferedReader reader = new BufferedReader( new FileReader( chooser.getSelectedFile() ) );
					String line;
					int count = 0;
					while(( line = reader.readLine() ) != null ) {
						// Fields are split on commas. StringTokenizer merges consecutive commas,
						// so an empty field shifts every later field one place left.
						final StringTokenizer st = new StringTokenizer( line, "," );
						try {
							String s = st.nextToken();
							int ldap = -1;
							try {
								// The portier number is read from between the first '(' and ')' of
								// the first field, for example "Porte (12)" gives 12. With no
								// parentheses or a non-number, ldap stays -1 and the next field is
								// parsed as the number instead, which moves the user field one
								// place later.
								ldap  = Integer.parseInt( s.substring( s.indexOf('(')+1, s.indexOf(')') ) );
							} catch(final Exception e1) {}  // Suppose que le LDAP est à -1
							if( -1 == ldap ) {
								String log2 = st.nextToken();
								ldap = Integer.parseInt( log2 );
								// A line whose fallback number is also -1 is dropped and not
								// counted.
								if( -1 == ldap ) { // La ligne est ignorée
									continue;
								}
							}
							final String user = st.nextToken();  // Utilisateur
							st.nextToken();
							s = st.nextToken();  // Code émis
							// Drops the first and last character of the code field, for example a
							// quoted "1234" becomes 1234.
							s = s.substring( 1, s.length() - 1 );

							// Six fields between the code and the dates are skipped. nextElement
							// consumes tokens exactly as nextToken does.
							st.nextElement();
							st.nextElement();
							st.nextElement();
							st.nextElement();
							st.nextElement();
							st.nextElement();

							// Date de début
							final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH'h'mm'mn'" );
							// Dates use day/month/year, then hours followed by h and minutes
							// followed by mn. A field in any other form makes parse throw, and the
							// line is skipped.
							final Timestamp from = new Timestamp( sdf.parse(st.nextToken()).getTime() );
							final Timestamp to = new Timestamp( sdf.parse(st.nextToken()).getTime() );

							boolean r = false;
							// The insert happens only when no row with the same portier, user,
							// code, start and end already exists. Consolidating the same file
							// twice therefore adds nothing, and count reports only new rows.
							PreparedStatement statement = Database.getConnection().prepareStatement( "SELECT COUNT(*) FROM HISTORIQUE WHERE PORTIER=? AND USER=? AND CODE=? AND DEBUT=? AND FIN=?;" );
							statement.setInt( 1, ldap );
							statement.setString( 2, user );
							statement.setString( 3, s );
							statement.setTimestamp( 4, from );
							statement.setTimestamp( 5, to );
							ResultSet result = statement.executeQuery();
							result.next();
							if( result.getInt( 1 ) == 0 ) {
								statement.close();
								statement = Database.getConnection().prepareStatement( "INSERT INTO HISTORIQUE (PORTIER,USER,CODE,DEBUT,FIN) VALUES (?,?,?,?,?);" );
								statement.setInt( 1, ldap );
								statement.setString( 2, user );
								statement.setString( 3, s );
								statement.setTimestamp( 4, from );
								statement.setTimestamp( 5, to );
								statement.executeUpdate();
								r = true;
							}
							statement.close();
							if( r )  count++;
						} catch( Exception e2 ) {
							log.log( Level.ERROR , "Erreur lors de l'interprétation de la ligne: " + line );
						}
					}
					log.log( Level.INFO , count + " nouvelles lignes ont été ajoutées avec succès" );
					JOptionPane.showMessageDialog( null , "<html>" + count + " nouvelles lignes ont été ajoutées avec succès</html>" , "Succès" , JOptionPane.INFORMATION_MESSAGE );
					reader.close();
				} catch( Exception e3 ) {
					log.log( Level.INFO , "Erreur lors de la lecture du fichier d'historique: " + e3.getMessage() );
					JOptionPane.showMessageDialog( null , "<html>Erreur lors de la lecture du fichier d'historique:<br>" + e3.getMessage() + "</html>" , "Erreur" , JOptionPane.ERROR_MESSAGE );
				}
			}
			else {
				log.log( Level.INFO , "Consolidation annulée par l'utilisateur." );
			}
			return;
		}
		if( e.getSource().equals( this.exportButton ) ) {
			log.log( Level.INFO , "Export de l'historique en html" );
			final JFileChooser chooser = new JFileChooser();
			final ExportFileFilter fileFilter = new ExportFileFilter(this);
			final FileFilter[] filters = chooser.getChoosableFileFilters();
			for( int i = 0; i < filters.length; i++ )  chooser.removeChoosableFileFilter( filters[i] );
			// The portier's serial is both the key used in the journal table and part of the
			// suggested file name, for example serial 42 gives Journal42.html.
			final int ldap = this.parent.portier.serial;
			chooser.addChoosableFileFilter( fileFilter );
			chooser.setFileFilter( fileFilter );
			chooser.setDialogTitle( "Sauver le journal au format HTML" );
			chooser.setSelectedFile( new File( "Journal" + ldap + ".html" ) );

			final int answer = chooser.showSaveDialog( null );
			if( answer == JFileChooser.APPROVE_OPTION ) {
				log.log( Level.INFO , "Sauvegarde dans le fichier: " + chooser.getSelectedFile().getName() );
				PrintStream _ps = null;
				PreparedStatement statement = null;
				try {
					File file = null;
					file = chooser.getSelectedFile();
					// The extension check ignores case, so "X.HTML" is kept as is while "rapport"
					// becomes rapport.html under its canonical path.
					if( ! file.getName().toLowerCase().endsWith( ".html" ) ) {
						file = new File( file.getCanonicalPath() + ".html" );
					}
					// The stream is opened in overwrite mode. Saving over an existing file
					// replaces the old content.
					_ps = new PrintStream( new FileOutputStream( file , false ) );
					_ps.println( "<html>\r\n\t<head><title>Journal du portier N°" + ldap +"</title></head>\r\n\t<body>\r\n" );
					_ps.println( "<h2>Journal du portier N°" + ldap +"</h2><br>\r\n" );
					// Rows come back in whatever order the database returns, since the query has
					// no ORDER BY.
					statement = Database.getConnection().prepareStatement( "select journalid from journal where portier = ?" );
					statement.setInt( 1, ldap );
					final ResultSet result = statement.executeQuery();
					while( result.next() ) {
						final Journal jou = new Journal( result.getInt( 1 ) );
						final String messString = jou.toString();
						// The 6 and 7 trimmed characters match the lengths of <html> and </html>.
						// A string shorter than 13 characters makes substring throw, and that
						// aborts the export through the catch below.
						final String _message = messString.substring( 6, messString.length() - 7 );
						_ps.println( "\t\t" + _message + "<BR>\r\n" );
					}
					_ps.println( "\t</body>\r\n</html>" );
					_ps.flush();
					_ps.close();
					statement.close();
					log.log( Level.INFO , "Enregistrement terminé !" );
					JOptionPane.showMessageDialog( null , "<html>Enregistrement terminé !<br><html>" , "Enregistrement" , JOptionPane.INFORMATION_MESSAGE );
					// The finally block still runs after this return and closes the stream and
					// statement again.
					return;
				} catch( Exception e1 ) {
					log.log( Level.INFO , "Enregistrement impossible: " + e1.getMessage() );
					JOptionPane.showMessageDialog( null , "<html>Enregistrement impossible !<br>" + e1.getMessage() + "</html>" , "Erreur" , JOptionPane.ERROR_MESSAGE );
				} finally {
					if( _ps != null )  _ps.close();
					try { if( statement != null )  statement.close(); } catch( Exception e2 ) {}
				}
			} else log.log( Level.INFO , "Opération annulée par l'utilisateur: Aucun enregistrement du journal effectué." );
		}
	}


}
