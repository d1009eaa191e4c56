/**
 * Per-turn input and move state; -1 marks an unset index.
 */
public class TurnState {
    public int moveCount = 0;
    public int lastFrom = -1;
    public int lastTo = -1;
    public int selectedRow = -1;
    public int selectedCol = -1;
    public int pendingTarget = -1;
    public boolean isDragging = false;
    public boolean isLocked = false;
    public boolean hasMoved = false;
    public boolean isSelected = false;
    public boolean isFinished = false;
}
