/*
 * Base panel for client modules, holding the shared daemon connection; onSelected is an empty
 * hook.
 */
package rcon.client.swing;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class ModulePane extends JPanel {

	protected final DaemonConnection daemon;
	
	public ModulePane(DaemonConnection daemon) {
		this.daemon = daemon;
	}
	
	public void onSelected() {
		
	}
	
}
