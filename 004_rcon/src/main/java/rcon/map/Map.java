/*
 * Fixed catalogue of playable levels, each pairing a display name, a level path and the Mode it
 * runs in. The same display name occurs under several modes with different paths, so the path, not
 * the name, identifies an entry. A static index lets get resolve a level path back to its
 * constant.
 */
package rcon.map;

import java.util.HashMap;

public enum Map {
	CQ_PANAMA_CANAL("Panama Canal", "levels/mp_001", Mode.conquest),
	CQ_LAGUNA_ALTA("Laguna Alta", "levels/mp_003", Mode.conquest),
	CQ_ATACAMA_DESERT("Atacama Desert", "levels/mp_005", Mode.conquest),
	CQ_ARICA_HARBOR("Arica Harbor", "levels/mp_006cq", Mode.conquest),
	CQ_WHITE_PASS("White Pass", "levels/mp_007", Mode.conquest),
	CQ_LAGUNA_PRESA("Laguna Presa", "levels/mp_009cq", Mode.conquest),

	RUSH_VALPARAISO("Valparaiso", "levels/mp_002", Mode.rush),
	RUSH_ISLA_INOCENTES("Isla Inocentes", "levels/mp_004", Mode.rush),
	RUSH_ARICA_HARBOR("Arica Harbor", "levels/mp_006", Mode.rush),
	RUSH_NELSON_BAY("Nelson Bay", "levels/mp_008", Mode.rush),
	RUSH_LAGUNA_PRESA("Laguna Presa", "levels/mp_009gr", Mode.rush),
	RUSH_PORT_VALDEZ("Port Valdez", "levels/mp_012gr", Mode.rush),

	SQRUSH_PANAMA_CANAL("Panama Canal", "levels/mp_001sr", Mode.squad_rush),
	SQRUSH_VALPARAISO("Valparaiso", "levels/mp_002sr", Mode.squad_rush),
	SQRUSH_ATACAMA_DESERT("Atacama Desert", "levels/mp_005sr", Mode.squad_rush),
	SQRUSH_PORT_VALDEZ("Port Valdez", "levels/mp_012sr", Mode.squad_rush),

	SQDM_ISLA_INOCENTES("Isla Inocentes", "levels/mp_004sdm", Mode.squad_deathmatch),
	SQDM_ARICA_HARBOR("Arica Harbor", "levels/mp_006sdm", Mode.squad_deathmatch),
	SQDM_WHITE_PASS("White Pass", "levels/mp_007sdm", Mode.squad_deathmatch),
	SQDM_LAGUNA_PRESA("Laguna Presa", "levels/mp_009sdm", Mode.squad_deathmatch);

	/**
	 * Keyed by lowercased level path; declared before the static block so it already exists when
	 * the block fills it.
	 */
	private static HashMap<String, Map> maps = new HashMap<>();

	private Mode mode;

	private String name;

	private String level;

	static {
		for (Map m : Map.values()) {
			maps.put(m.getLevel().toLowerCase(), m);
		}
	}

	/**
	 * Case-insensitive lookup, e.g. "Levels/MP_006CQ" finds CQ_ARICA_HARBOR; an unknown path gives
	 * null and a null argument throws NullPointerException.
	 */
	public static Map get(String level) {
		return maps.get(level.toLowerCase());
	}

	private Map(String name, String level, Mode mode) {
		this.mode = mode;
		this.name = name;
		this.level = level;
	}

	public Mode getMode() {
		return this.mode;
	}

	public String getName() {
		return this.name;
	}

	public String getLevel() {
		return this.level;
	}
}
