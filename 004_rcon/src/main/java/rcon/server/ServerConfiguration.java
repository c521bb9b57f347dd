/*
 * Declares an empty server configuration type with no fields or methods.
 */
package rcon.server;

public class ServerConfiguration {

}
