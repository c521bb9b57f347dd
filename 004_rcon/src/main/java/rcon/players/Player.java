package rcon.players;

/**
 * A player as the daemon knows him: online on the game server, or found in the history.
 */
public class Player {
    private int id;
    private final String name;
    private String eaGuid = "";
    private String pbGuid = "";
    private String ip = "";
    private Report activeReport;
    private boolean spawned;
    private long lastUpdate;
    private PlayerInfo info;
    private Admin admin;

    public Player(String name) {
        this.name = name;
    }

    /**
     * A player of the history; id is its row in the players table.
     */
    public Player(int id, String name, String eaGuid, String pbGuid, String ip) {
        this(name);
        this.id = id;
        this.eaGuid = eaGuid;
        this.pbGuid = pbGuid;
        this.ip = ip;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return name;
    }

    public synchronized String getEaGuid() {
        return eaGuid;
    }

    public synchronized void setEaGuid(String eaGuid) {
        this.eaGuid = eaGuid;
    }

    public synchronized String getPbGuid() {
        return pbGuid;
    }

    public synchronized void setPbGuid(String pbGuid) {
        this.pbGuid = pbGuid;
    }

    public synchronized String getIp() {
        return ip;
    }

    public synchronized void setIp(String ip) {
        this.ip = ip;
    }

    public synchronized Report getActiveReport() {
        return activeReport;
    }

    public synchronized void setActiveReport(Report activeReport) {
        this.activeReport = activeReport;
    }

    public synchronized boolean hasSpawned() {
        return spawned;
    }

    public synchronized void spawn() {
        spawned = true;
    }

    /**
     * Notes that the game server has just told something about this player.
     */
    public synchronized void onUpdated() {
        lastUpdate = System.currentTimeMillis();
    }

    public synchronized long getLastUpdate() {
        return lastUpdate;
    }

    public synchronized PlayerInfo getInfo() {
        return info;
    }

    /**
     * Keeps the info, and the EA GUID in it when the server gives one.
     */
    public synchronized void update(PlayerInfo info) {
        this.info = info;
        String guid = info.get("guid");
        if (guid != null && !guid.isEmpty()) {
            eaGuid = guid;
        }
    }

    public synchronized boolean isAdmin() {
        return admin != null;
    }

    public synchronized Admin getAdmin() {
        return admin;
    }

    public synchronized void setAdmin(Admin admin) {
        this.admin = admin;
    }

    @Override
    public String toString() {
        return name + " (EA GUID " + getEaGuid() + ", PB GUID " + getPbGuid() + ")";
    }
}
