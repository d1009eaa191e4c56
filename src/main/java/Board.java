/**
 * Holds a 10 by 10 card board, with squares indexed as row times ten plus column, and works out
 * each side's legal moves. A nonzero card value gives its side through cardSide and its movement
 * pattern through cardRank. collectMoves calls addMovesFrom for every square of a side, and each
 * call writes into the shared moves array. indexOfMove then searches that list. The side1 and
 * side2 repeat fields let collectMoves drop a move that has been reversed too often. Cards passed
 * to addToGraveyard are kept in value order in one of two piles, one for player 1 and one for any
 * other player.
 */
public class Board implements BoardLayout {
    public Game game;
    /**
     * Card value for each square; 0 means the square is empty.
     */
    public int[] cards;
    public boolean[] revealed;
    /**
     * Move list filled by collectMoves: each row holds a from square and a to square, and only the
     * first moveCount rows belong to the latest call.
     */
    public int[][] moves;
    public int moveCount;
    /**
     * Number of entries in use in graveyard2, which receives cards for any player other than 1;
     * graveyardCount does the same for graveyard and player 1.
     */
    public int graveyard2Count = 0;
    public int graveyardCount = 0;
    public int[] graveyard;
    public int[] graveyard2;
    /**
     * Each side's last move and how many times in a row it was reversed. When side1Repeats is 4,
     * collectMoves for side 1 drops the move side1To to side1From. Side 2 uses side2To, side2From
     * and side2Repeats the same way.
     */
    public int side1From = -1;
    public int side1To = -1;
    public int side1Repeats = 0;
    public int side2From = -1;
    public int side2To = -1;
    public int side2Repeats = 0;

    /**
     * Sizes both grids to 100 squares, the move list to 100 rows and each graveyard to 40 slots,
     * then leaves every square empty and not revealed.
     */
    public Board(Game game) {
        this.game = game;
        cards = new int[100];
        revealed = new boolean[100];
        moves = new int[100][2];
        graveyard = new int[40];
        graveyard2 = new int[40];

        for (int i = 0; i < 100; i++) {
            cards[i] = 0;
            revealed[i] = false;
        }
    }

    /**
     * Adds a card to the graveyard (arranged in value order)
     */
    public void addToGraveyard(int player, int addCard) {
        int i, j;
        boolean skip = false;
        int newPile[] = new int[40];
        System.out.println("Adding: " + addCard +
            " to graveyard.");

        //Place card in correct position
        if (player == 1) {
            j = 0;
            for (i = 0; i <= graveyardCount; i++) {
                // The new card goes in front of the first entry that is at least as large, or at
                // the end once i reaches the count; skip makes it go in only once. Example:
                // graveyard [3, 7] with count 2 and addCard 5 gives [3, 5, 7] and count 3. With an
                // equal value the new card goes before the existing one.
                if ( !skip && (graveyard[i] >= addCard || i == graveyardCount)) {
                    newPile[j] = addCard;
                    j++;
                    skip = true;
                }
                // Every old entry is copied after any insertion, so later entries move up by one;
                // the last pass also copies the unused slot at index graveyardCount.
                newPile[j] = graveyard[i];
                j++;
            }

            //Update graveyard
            for (i = 0; i <= graveyardCount; i++)
                graveyard[i] = newPile[i];

            // Only the first count+1 entries of newPile were copied back, which are the old
            // entries plus the new card.
            graveyardCount++;
        }
        else {
            // Same sorted insertion as for player 1, applied to graveyard2.
            j = 0;
            for (i = 0; i <= graveyard2Count; i++) {
                if ( !skip && (graveyard2[i] >= addCard ||
                     i == graveyard2Count)) {
                    newPile[j] = addCard;
                    j++;
                    skip = true;
                }
                newPile[j] = graveyard2[i];
                j++;
            }

            //Update graveyard
            for (i = 0; i <= graveyard2Count; i++)
                graveyard2[i] = newPile[i];

            graveyard2Count++;
        }
    }

    /**
     * Returns -1 for an empty square, 1 for card values above 12, else 2.
     */
    public int cardSide(int pos) {
        if (cards[pos] == 0)
            return -1;
        else
            return (cards[pos] > 12) ? 1 : 2;
    }

    /**
     * Rank is the value modulo 13, so 9 and 22 both give rank 9; addMovesFrom picks the movement
     * pattern from it.
     */
    public int cardRank(int pos) {
        return cards[pos] % 13;
    }

    /**
     * Two fixed 2 by 2 blocks in rows 4 and 5 that no move may enter.
     */
    public static boolean isBlocked(int pos) {
        if (pos == 42 || pos == 43 || pos == 46 ||
            pos == 47 || pos == 52 || pos == 53 ||
            pos == 56 || pos == 57)
            return true;

        return false;
    }

    /**
     * In the same column, squares are far apart when more than one row lies between them: 34 and
     * 54 differ by 20, so true, while 34 and 44 give false. In different columns any index gap
     * over 1 counts, so 34 and 45 give true and 34 and 35 give false.
     */
    public static boolean isFarApart(int a, int b) {
        if (b % 10 == a % 10) {
            if (b > a) {
                return (b - a > 10);
            }
            else {
                return (a - b > 10);
            }
        }
        else {
            if (b > a) {
                return (b - a > 1);
            }
            else {
                return (a - b > 1);
            }
        }
    }

    /**
     * Rebuilds the list for one side, appending each square's moves at the running count. It then
     * drops at most one repeated reversal and stores the final count in moveCount for indexOfMove.
     */
    public int collectMoves(int side) {
        int count = 0;
        int i, k;

        for (i = 0; i < 100; i++) {
            if (cardSide(i) == side)
                count += addMovesFrom(count, i, side);
        }

        //Remove the fourth reversal in a row of this side's last move
        for (k = 0; k < count; k++)
            if (side == 1) {
                // Only a move from the side's last destination back to its last origin matches,
                // that is, a move that undoes the last one.
                if (side1Repeats == 4 && moves[k][0] == side1To &&
                    moves[k][1] == side1From) {
                    System.out.println("deleting " +
                        moves[k][0] + "-" + moves[k][1] +
                        " from the list");
                    // The removed slot is filled with the last move and the list shrinks by one,
                    // so move order is not kept; break stops after the first match.
                    moves[k][0] = moves[count - 1][0];
                    moves[k][1] = moves[count - 1][1];
                    count--;
                    break;
                }
            }
            else {
                // This branch serves side 2 and any other side value that is not 1.
                if (side2Repeats == 4 && moves[k][0] == side2To &&
                    moves[k][1] == side2From) {
                    System.out.println("deleting " +
                        moves[k][0] + "-" + moves[k][1] +
                        " from the list");
                    moves[k][0] = moves[count - 1][0];
                    moves[k][1] = moves[count - 1][1];
                    count--;
                    break;
                }
            }

        moveCount = count;
        return moveCount;
    }

    /**
     * Linear search of the current list; it returns the first matching index or -1, so it reflects
     * only the latest collectMoves call.
     */
    public int indexOfMove(int from, int to) {
        int i;

        for (i = 0; i < moveCount; i++) {
            if (moves[i][0] == from && moves[i][1] == to)
                return i;
        }

        return -1;
    }

    /**
     * Writes the moves for the card at from into moves starting at row count and returns how many
     * it wrote; the caller adds that to its running count. Rank 9 slides in straight lines, ranks
     * 11 and 12 stay put, and every other rank steps one square.
     */
    public int addMovesFrom(int count, int from, int side) {
        int addCount = 0;
        int tmp;
        boolean end;

        switch (cardRank(from)) {

        case 9: {
                // The right walk stops before an index ending in 0, because that square starts the
                // next row.
                if (from % 10 < 9) { // Right checks
                    tmp = from + 1;
                    end = false;

                    while (tmp <= 99 && tmp % 10 != 0 && !end) {
                        // An own card or a blocked square ends the walk with no move. An empty
                        // square adds a move and the walk goes on. An enemy card adds a capture
                        // and sets end, so the walk stops after it. Example: from 40, with 41
                        // empty, gives 40-41, and then 42 is blocked.
                        if (cardSide(tmp) == side || isBlocked(tmp))
                            break;
                        else {
                            if (cardSide(tmp) != -1)
                                end = true;

                            moves[count + addCount][0] = from;
                            moves[count + addCount][1] = tmp;

                            addCount++;
                            tmp++;
                        }
                    }
                }
                if (from % 10 > 0) { // Left checks
                    tmp = from - 1;
                    end = false;
                    // The left walk stops at an index ending in 9, because that square belongs to
                    // the row before.
                    while (tmp >= 0 && tmp % 10 != 9 && !end) {
                        if (cardSide(tmp) == side || isBlocked(tmp))
                            break;
                        else {
                            if (cardSide(tmp) != -1)
                                end = true;

                            moves[count + addCount][0] = from;
                            moves[count + addCount][1] = tmp;

                            addCount++;
                            tmp--;
                        }
                    }
                }
                if (from < 90) { // Forward checks
                    tmp = from + 10;
                    end = false;

                    // The forward and backward walks step a whole row at a time and stop at the
                    // first or last row.
                    while (tmp <= 99 && !end) {
                        if (cardSide(tmp) == side || isBlocked(tmp))
                            break;
                        else {
                            if (cardSide(tmp) != -1)
                                end = true;

                            moves[count + addCount][0] = from;
                            moves[count + addCount][1] = tmp;

                            addCount++;
                            tmp += 10;
                        }
                    }
                }
                if (from > 9) { // Backward checks
                    tmp = from - 10;
                    end = false;

                    while (tmp >= 0 && !end) {
                        if (cardSide(tmp) == side || isBlocked(tmp))
                            break;
                        else {
                            if (cardSide(tmp) != -1)
                                end = true;

                            moves[count + addCount][0] = from;
                            moves[count + addCount][1] = tmp;

                            addCount++;
                            tmp -= 10;
                        }
                    }
                }
                break;
            }
        // Ranks 11 and 12 add no moves, so such cards never move.
        case 11:
        case 12:
            break;
        default: {
                //Adjacent checks
                if (from < 90 && cardSide(from + 10) != side && !isBlocked(from + 10)) {
                    moves[count + addCount][0] = from;
                    moves[count + addCount][1] = from + 10;
                    addCount++;
                }
                if (from > 9 && cardSide(from - 10) != side && !isBlocked(from - 10)) {
                    moves[count + addCount][0] = from;
                    moves[count + addCount][1] = from - 10;
                    addCount++;
                }
                if (from % 10 < 9 && cardSide(from + 1) != side && !isBlocked(from + 1)) {
                    moves[count + addCount][0] = from;
                    moves[count + addCount][1] = from + 1;
                    addCount++;
                }
                if (from % 10 > 0 && cardSide(from - 1) != side && !isBlocked(from - 1)) {
                    moves[count + addCount][0] = from;
                    moves[count + addCount][1] = from - 1;
                    addCount++;
                }
            }

        }

        return addCount;
    }
}
