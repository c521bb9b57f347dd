/*
 * Tests DBPlugin against a fresh in-memory H2 database that the connection URL seeds on open. The
 * tests check a SELECT returned as CSV with row and column counts, KO replies for bad requests,
 * the released connection after unplug, and a failed init on an unknown driver.
 */
package com.telbetix.wscspi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;

public class DBPluginTest {

    private DBPlugin plugin;

    @Before
    public void initOnH2() {
        plugin = new DBPlugin();
        // Before init there is no connection, so ping is false.
        assertFalse(plugin.ping());
        SPIWsCConnectorConf conf = new SPIWsCConnectorConf();
        conf.addData("driver", "org.h2.Driver");
        // nanoTime gives each test its own database. The Java "\\;" yields "\;", which H2's INIT
        // needs to separate its two statements. 'Rossi, M.' holds a comma, which forces CSV
        // quoting.
        conf.addData("connStr", "jdbc:h2:mem:t" + System.nanoTime()
                + ";INIT=CREATE TABLE Collaboratori (id INT, nome VARCHAR(20))"
                + "\\;INSERT INTO Collaboratori VALUES (1, 'Anna'), (2, 'Rossi, M.')");
        conf.addData("user", "sa");
        conf.addData("pwd", "");
        assertTrue(plugin.init(null, conf));
        assertTrue(plugin.ping());
    }

    private HashMap<String, String> invoke(String method, String query) {
        SPIWsCConnectorInput input = new SPIWsCConnectorInput();
        input.addData("Query", query);
        // Only the first row of the reply's data table is checked.
        return plugin.invoke(method, input).getDataTable().get(0);
    }

    @Test
    public void selectAnswersRowsAsCsv() {
        HashMap<String, String> r = invoke("SELECT", "SELECT * FROM Collaboratori ORDER BY id");
        assertEquals("OK", r.get(DBPlugin.RESPONSECODE));
        assertEquals("*OK", r.get(DBPlugin.STATUS));
        // H2 returns the column labels in upper case. The comma in 'Rossi, M.' makes that field
        // quoted.
        assertEquals("ID,NOME\n1,Anna\n2,\"Rossi, M.\"\n", r.get(DBPlugin.RESPONSERAWTEXT));
        assertEquals("2", r.get(DBPlugin.ROWSNUMBER));
        assertEquals("2", r.get(DBPlugin.COLUMNSNUMBER));
    }

    @Test
    public void requestErrorsAnswerKo() {
        HashMap<String, String> r = invoke("SELECT", "");
        assertEquals("KO", r.get(DBPlugin.RESPONSECODE));
        assertEquals("*ERROR", r.get(DBPlugin.STATUS));
        assertEquals("Parametro Query assente", r.get(DBPlugin.RESPONSERAWTEXT));
        assertEquals("Operazione non valida", invoke("DELETE", "SELECT 1").get(DBPlugin.RESPONSERAWTEXT));
        r = invoke("SELECT", "SELECT * FROM Missing");
        assertEquals("KO", r.get(DBPlugin.RESPONSECODE));
        // The stack trace comes from the failed query and includes the DBManager.getResultCSV
        // frame.
        assertTrue(r.get(DBPlugin.ERRORSTACKTRACE).contains("at com.telbetix.iotspi.db.DBManager.getResultCSV"));
    }

    @Test
    public void unplugReleasesTheConnection() {
        assertTrue(plugin.unplug());
        assertEquals("KO", invoke("SELECT", "SELECT 1").get(DBPlugin.RESPONSECODE));
    }

    @Test
    public void initFailsOnAnUnknownDriver() {
        SPIWsCConnectorConf conf = new SPIWsCConnectorConf();
        conf.addData("driver", "no.such.Driver");
        DBPlugin other = new DBPlugin();
        // A missing driver class makes init false and leaves ping false. unplug still returns true
        // without a connection.
        assertFalse(other.init(null, conf));
        assertFalse(other.ping());
        assertTrue(other.unplug());
    }
}
