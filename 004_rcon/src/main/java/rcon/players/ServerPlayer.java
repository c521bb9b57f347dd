package rcon.players;

public class ServerPlayer extends Player {

    /**
     * Dummy player representing the server itself, used as the actor for
     * actions the server performs on players.
     * 
     * @param name 
     */
    public ServerPlayer(String name) {
        super(name);
    }

    /**
     * The server never has an active report; reads return null.
     */
    @Override
    public synchronized Report getActiveReport() {
        return null;
    }

    /**
     * Ignored on purpose so no report can ever be attached to the server.
     */
    @Override
    public synchronized void setActiveReport(Report activeReport) {
        return;
    }
    
}
