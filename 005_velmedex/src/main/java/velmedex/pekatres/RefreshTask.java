package velmedex.pekatres;

import java.util.TimerTask;

/**
 * Tâche de minuterie qui met à jour la cible avec la valeur lue à sa source.
 */
final class RefreshTask extends TimerTask {
    
    private MonitorView target = null;
    
    public RefreshTask(MonitorView target) {
        this.target = target;
    }

    /**
     * Runs on the Timer thread, not the Swing thread. Each run reads 1 from the source and passes
     * it to update.
     */
    public final void run() {
        target.update(target.source.read(1));
    }
    
}
