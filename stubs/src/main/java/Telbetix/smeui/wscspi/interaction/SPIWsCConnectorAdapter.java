/*
 * Stand-in for the connector host's plug-in base class (the host can't be had).
 * Only the members DBPlugin calls or overrides; log(int, String) hands the
 * text to the session, or to standard output when there is none.
 */
package Telbetix.smeui.wscspi.interaction;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

public abstract class SPIWsCConnectorAdapter {

    private SezInterface sez;

    public void setSez(SezInterface aSez) {
        sez = aSez;
    }

    public SezInterface getSez() {
        return sez;
    }

    public void log(int aLevel, String aText) {
        if (sez != null) {
            sez.log(aText);
        } else {
            System.out.println("[" + aLevel + "] " + aText);
        }
    }

    public abstract boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration);

    public abstract SPIWsCConnectorResponse invoke(String aMethod, SPIWsCConnectorInput aInput);

    public abstract boolean ping();

    public abstract boolean unplug();
}
