/*
 * Stand-in for the connector host's plug-in configuration (the host can't be had).
 * Only what DBPlugin calls.
 */
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.HashMap;
import java.util.Map;

public class SPIWsCConnectorConf {

    private final Map<String, String> propertyTable = new HashMap<String, String>();

    public void addData(String aKey, String aValue) {
        propertyTable.put(aKey, aValue);
    }

    public Map<String, String> getPropertyTable() {
        return propertyTable;
    }
}
