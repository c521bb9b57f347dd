/*
 * Stand-in for the connector host's request input (the host can't be had).
 * Only what DBPlugin calls.
 */
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.HashMap;
import java.util.Map;

public class SPIWsCConnectorInput {

    private final Map<String, String> data = new HashMap<String, String>();

    public void addData(String aKey, String aValue) {
        data.put(aKey, aValue);
    }

    public String getData(String aKey) {
        return data.get(aKey);
    }
}
