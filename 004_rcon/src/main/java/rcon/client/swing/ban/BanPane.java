package rcon.client.swing.ban;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import rcon.client.swing.DaemonConnection;
import rcon.client.swing.ModulePane;

@SuppressWarnings("serial")
public class BanPane extends ModulePane {

	public BanPane(DaemonConnection daemon) {
		super(daemon);
		setLayout(new BorderLayout());
		add(new BanSearchPane(daemon), BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(new JButton("Lift"));
		buttonPanel.add(new JButton("Extend"));
		buttonPanel.add(new JButton("Modify"));
	}

}
