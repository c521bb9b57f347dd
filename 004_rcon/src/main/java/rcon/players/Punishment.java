/*
 * Holds one ban, kick or warning against a player: the player's name and two guid strings, the
 * issuing admin, a reason, an enabled flag and a start/end pair in Unix seconds. The static
 * factories stamp the current time and copy the player's identifiers. PunishmentDatabase writes
 * these objects to the bans table and rebuilds them from it, filling in the id through setId.
 */
package rcon.players;

public class Punishment {
    private String name;
    private String eaguid;
    private PunishmentType type;
    private long start;
    private long end;
    private String reason;
    private Admin issuer;
    private int id;
    private boolean enabled;
    private String pbguid;

    public Punishment(String name, String eaguid, String pbguid, PunishmentType type, long start, long end, String reason, Admin issuer, boolean enabled){
        this.name = name;
        this.eaguid = eaguid;
        this.pbguid = pbguid;
        this.type = type;
        this.start = start;
        this.end = end;
        this.reason = reason;
        this.issuer = issuer;
        this.enabled = enabled;
    }

    
    /**
     * time is a duration in seconds added to the current second. 0 gives end 0, which
     * PunishmentDatabase.getActive treats as never expiring. For example, time 3600 at start 1700
     * gives end 5300.
     */
    public static Punishment ban(Player player, long time, String reason, Admin issuer){
        long start = System.currentTimeMillis() / 1000;
        long end = time == 0 ? 0 : (start + time);
        return new Punishment(player.getName(), player.getEaGuid(), player.getPbGuid(), PunishmentType.ban, start, end, reason, issuer, true);
    }
    /**
     * Kicks and warnings get end 0, so getActive's expiry test always passes them while they stay
     * enabled.
     */
    public static Punishment kick(Player player, String reason, Admin issuer){
        long start = System.currentTimeMillis() / 1000;
        return new Punishment(player.getName(), player.getEaGuid(), player.getPbGuid(), PunishmentType.kick, start, 0, reason, issuer, true);
    }
    public static Punishment warn(Player player, String reason, Admin issuer){
        long start = System.currentTimeMillis() / 1000;
        return new Punishment(player.getName(), player.getEaGuid(), player.getPbGuid(), PunishmentType.warn, start, 0, reason, issuer, true);
    }

    public int getId(){
        return id;
    }

    /**
     * Set from the generated key after insert, from the row on load or from the daemon's reply; a
     * fresh punishment keeps id 0 until then.
     */
    public void setId(int id){
        this.id = id;
    }

    public String getPbGuid(){
        return pbguid;
    }

    public String getName(){
        return name;
    }

    public PunishmentType getType(){
        return type;
    }

    public long getStart(){
        return start;
    }

    public long getEnd(){
        return end;
    }

    public String getReason(){
        return reason;
    }

    public Admin getIssuer(){
        return issuer;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setPbGuid(String guid){
        this.pbguid = guid;
    }

    /**
     * Same units as getStart. 0 makes the punishment permanent for getActive.
     */
    public void setEnd(long end){
        this.end = end;
    }

    public void setReason(String reason){
        this.reason = reason;
    }

    /**
     * Clearing this hides the punishment from getActive once saved; PunishmentDatabase.remove
     * clears the same flag directly in the table.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public String getEaGuid(){
        return eaguid;
    }

    public void setEaGuid(String guid){
        this.eaguid = guid;
    }
}
