/*
 * Stand-in for the connector host's response (the host can't be had).
 * Only what DBPlugin calls, and the getter the host reads it with.
 */
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.ArrayList;
import java.util.HashMap;

public class SPIWsCConnectorResponse {

    private ArrayList<HashMap<String, String>> dataTable;

    public void setDataTable(ArrayList<HashMap<String, String>> aDataTable) {
        dataTable = aDataTable;
    }

    public ArrayList<HashMap<String, String>> getDataTable() {
        return dataTable;
    }
}
