/*
 * Immutable pair of a rank position and an associated amount.
 */
package rcon.players;

public class Ranking {
    public final int rank;
    public final int amount;
    
    public Ranking(int rank, int amount){
        this.rank = rank;
        this.amount = amount;
    }
}
