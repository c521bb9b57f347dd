/*
 * Holds only a report id, fixed at construction with no setter.
 */
package rcon.players;

public class Report {

    private int id;
    
    public Report(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }
}
