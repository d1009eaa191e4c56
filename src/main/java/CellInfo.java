/**
 * A neighbour that threatens or covers a square: its square, its rank, and whether the player has
 * seen that rank.
 */
public class CellInfo {
    public int square;
    public int rank;
    public int value;
    public boolean revealed;
}
