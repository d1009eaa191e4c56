/**
 * One board cell: position, stored value and a mark flag.
 */
public class CellInfo {
    public int row;
    public int col;
    public int value;
    public boolean marked;
}
