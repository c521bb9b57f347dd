/*
 * Game modes, each tied to the playlist identifier string it is known by.
 */
package rcon.map;

public enum Mode {
	rush("RUSH"),
	conquest("CONQUEST"),
	squad_deathmatch("SQDM"),
	squad_rush("SQRUSH");


	private String playlist;

	private Mode(String playlist) {
		this.playlist = playlist;
	}

	public String getPlaylist() {
		return this.playlist;
	}
}
