package com.telbetix.iotspi.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Gestisce la connessione JDBC descritta dalla configurazione
 * (driver, connStr, user, pwd) e restituisce i risultati come CSV.
 */
public class DBManager
{
	/** Connessione al database. */
	private final Connection iConnection;

	/**
	 * Apre la connessione.
	 *
	 * @param aConf la configurazione
	 * @throws Exception se il driver manca o la connessione fallisce
	 */
	public DBManager(HashMap<String, String> aConf) throws Exception
	{
		String driver = aConf.get("driver");
		if (driver != null && driver.length() > 0)
		{
			Class.forName(driver);
		}
		iConnection = DriverManager.getConnection(aConf.get("connStr"), aConf.get("user"), aConf.get("pwd"));
	}

	/**
	 * Esegue la query e restituisce DATA (intestazione e righe in CSV),
	 * ERROR ("OK"), NRROW e NRCOL.
	 *
	 * @param aQuery la query
	 * @return il risultato
	 * @throws SQLException in caso di errore del database
	 */
	public HashMap<String, String> getResultCSV(String aQuery) throws SQLException
	{
		HashMap<String, String> result = new HashMap<String, String>();
		try (Statement st = iConnection.createStatement(); ResultSet rs = st.executeQuery(aQuery))
		{
			ResultSetMetaData md = rs.getMetaData();
			int cols = md.getColumnCount();
			StringBuilder csv = new StringBuilder();
			for (int i = 1; i <= cols; i++)
			{
				csv.append(i > 1 ? "," : "").append(csvField(md.getColumnLabel(i)));
			}
			csv.append("\n");
			int rows = 0;
			while (rs.next())
			{
				for (int i = 1; i <= cols; i++)
				{
					csv.append(i > 1 ? "," : "").append(csvField(rs.getString(i)));
				}
				csv.append("\n");
				rows++;
			}
			result.put("DATA", csv.toString());
			result.put("ERROR", "OK");
			result.put("NRROW", String.valueOf(rows));
			result.put("NRCOL", String.valueOf(cols));
		}
		return result;
	}

	/** Un campo CSV, tra virgolette se contiene separatori, virgolette o a capo. */
	private static String csvField(String aValue)
	{
		if (aValue == null)
		{
			return "";
		}
		if (aValue.contains(",") || aValue.contains("\"") || aValue.contains("\n") || aValue.contains("\r"))
		{
			return "\"" + aValue.replace("\"", "\"\"") + "\"";
		}
		return aValue;
	}

	/**
	 * Rilascia la connessione.
	 *
	 * @return true se chiusa senza errori
	 */
	public boolean stopThread()
	{
		try
		{
			iConnection.close();
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
	}
}
