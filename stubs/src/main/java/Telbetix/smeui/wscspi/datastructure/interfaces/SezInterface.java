/*
 * Stand-in for the connector host's session interface (the host can't be had).
 * Only what DBPlugin calls.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

public interface SezInterface {

    void log(String aText);
}
