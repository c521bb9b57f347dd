package rcon.server;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The values the game server's variables should have, kept in a properties file (variable name =
 * value) and set on the server by the ConfigSynchronizer.
 */
public class Configuration {

	private final Properties values = new Properties();
	private File file;

	/**
	 * Reads the file; a missing one is an empty configuration, written on the first change.
	 */
	public synchronized void load(String path) throws IOException {
		file = new File(path);
		values.clear();
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				values.load(in);
			}
		}
	}

	/**
	 * @return The wanted value, or null.
	 */
	public synchronized String get(String variable) {
		return values.getProperty(variable);
	}

	public synchronized void set(String variable, String value) throws IOException {
		values.setProperty(variable, value);
		save();
	}

	/**
	 * @return False if the variable had no value.
	 */
	public synchronized boolean clear(String variable) throws IOException {
		if (values.remove(variable) == null) {
			return false;
		}
		save();
		return true;
	}

	/**
	 * @return Every variable with its value, by name.
	 */
	public synchronized TreeMap<String, String> getAll() {
		TreeMap<String, String> all = new TreeMap<>();
		for (String name : values.stringPropertyNames()) {
			all.put(name, values.getProperty(name));
		}
		return all;
	}

	private void save() throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (Writer out = new FileWriter(file)) {
			values.store(out, "Game server variables");
		}
	}
}
