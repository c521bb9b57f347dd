/*
 * Holds one daemon account as read from the admins table: its id, in-game GUID, user name, stored
 * password and set of rights. toString gives the user name followed by the id.
 */
package rcon.players;

import java.util.EnumSet;

/**
 * An admin account of the daemon; guid is the admin's player GUID in game.
 */
public class Admin {
    private final int id;
    private final String guid;
    private final String userName;
    private final String password;
    private final EnumSet<Right> rights;

    public Admin(int id, String guid, String userName, String password, EnumSet<Right> rights) {
        this.id = id;
        this.guid = guid;
        this.userName = userName;
        this.password = password;
        this.rights = rights;
    }

    public int getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public EnumSet<Right> getRights() {
        return rights;
    }

    public boolean hasRight(Right right) {
        // Checks the same set object that getRights returns, so changes made to that set show
        // here.
        return rights.contains(right);
    }

    @Override
    public String toString() {
        return userName + " (admin " + id + ")";
    }
}
