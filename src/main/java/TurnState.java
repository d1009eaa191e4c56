/**
 * What the computer knows of the piece on one square; -1 marks an unset index.
 */
public class TurnState {
    /** 0 empty, 1 the computer's piece, 2 the opponent's. */
    public int owner = 0;
    /** rank % 13 is the rank; the computer's pieces keep their board value. 0 or less: unknown. */
    public int rank = -1;
    public int lastTo = -1;
    /** 2 while defending the flag, 4 while heading for targetSquare. */
    public int role = -1;
    /** The square aimed at, or that a blocked piece may not attack. */
    public int targetSquare = -1;
    public int coverageZone = -1;
    public boolean hasMoved = false;
    public boolean isLocked = false;
    public boolean invincible = false;
    public boolean blocked = false;
    /** A bomb was found on this square; it stays with the square. */
    public boolean bombFound = false;
}
