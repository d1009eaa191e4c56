/*
 * Checks the rules on GameLogic, Board and AiPlayer directly, without keys, from positions built
 * by hand. One Game is started for the class with its loop suspended. Each test installs a fresh
 * GameLogic as game.session, fills the cards itself and calls collectMoves before makeMove. Side
 * 2's raw cards are plain ranks and the computer's are rank plus 13; a lower rank beats a higher
 * one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: GameLogic's combat and end of game, Board's moves, the graveyards,
 * the score and the saved records. The Game comes from the host; its loop is held still.
 */
public class RulesTest {
    static Game game;

    @BeforeClass
    public static void startHost() {
        game = Host.toMenu();
        // Keeps the game loop from acting while the tests change its session and board.
        GameMidlet.suspended = true;
    }

    /** An empty board with side 2 to move, plus a free piece each far from the action. */
    static GameLogic emptyBoard() {
        GameLogic logic = new GameLogic(game, false);
        game.session = logic;
        game.phase = 2;
        Arrays.fill(logic.board.cards, 0);
        Arrays.fill(logic.board.revealed, false);
        // A captain each on 99 and 90 keeps both sides with a legal move, so a test ends the game
        // only where it means to; the third end-of-game case replaces the computer's captain with
        // a bomb.
        logic.board.cards[99] = 5 + 13;
        logic.board.cards[90] = 5;
        return logic;
    }

    /** Side 2's card attacks the computer's card from cell 11 onto cell 1. */
    static GameLogic attack(int attacker, int defender) {
        GameLogic logic = emptyBoard();
        logic.board.cards[11] = attacker;
        logic.board.cards[1] = defender + 13;
        // The move list must exist before makeMove, which returns -1 for any move missing from it.
        logic.board.collectMoves(2);
        assertEquals(0, logic.makeMove(11, 1));
        // Cell 11 is empty after the attack whether the attacker won, lost or tied.
        assertEquals(0, logic.board.cards[11]);
        return logic;
    }

    static int[] pile(int[] graveyard, int count) {
        // Only the first count entries of a graveyard hold cards.
        return Arrays.copyOf(graveyard, count);
    }

    @Test
    public void combatFollowsTheRanks() {
        GameLogic logic = attack(3, 5);
        assertEquals("the higher rank wins", 3, logic.board.cards[1]);
        // The computer's loss goes to graveyard as plain rank 5, while graveyard2 holds side 2's
        // losses.
        assertArrayEquals(new int[] {5}, pile(logic.board.graveyard, logic.board.graveyardCount));
        assertEquals(0, logic.board.graveyard2Count);

        logic = attack(6, 2);
        // Rank 6 attacks rank 2 and loses, so the defender keeps cell 1 as raw 15.
        assertEquals("the attacker is lost", 2 + 13, logic.board.cards[1]);
        assertArrayEquals(new int[] {6}, pile(logic.board.graveyard2, logic.board.graveyard2Count));

        logic = attack(4, 4);
        assertEquals("equal ranks both go", 0, logic.board.cards[1]);
        assertArrayEquals(new int[] {4}, pile(logic.board.graveyard, logic.board.graveyardCount));
        assertArrayEquals(new int[] {4}, pile(logic.board.graveyard2, logic.board.graveyard2Count));

        assertEquals("the miner takes a bomb", 8, attack(8, 11).board.cards[1]);
        assertEquals("a bomb stops the marshal", 11 + 13, attack(1, 11).board.cards[1]);
        assertEquals("the attacking spy takes the marshal", 10, attack(10, 1).board.cards[1]);
        assertEquals("the marshal takes the spy", 1, attack(1, 10).board.cards[1]);
        // Both sides still have their captains, so there is no winner yet.
        assertEquals(0, attack(1, 10).winner);
    }

    @Test
    public void theGameEndsWithTheFlagOrWithNoMoveLeft() {
        assertEquals("side 2 takes the flag", 2, attack(7, 12).winner);
        // A win also ends play by setting game.phase to 3.
        assertEquals(3, game.phase);

        GameLogic logic = emptyBoard();
        logic.turn = 1;
        logic.board.cards[89] = 12;
        logic.board.collectMoves(1);
        // The computer's captain steps from 99 onto side 2's flag at 89, and its win is recorded
        // as 3.
        assertEquals(0, logic.makeMove(99, 89));
        assertEquals("the computer takes the flag", 3, logic.winner);

        logic = emptyBoard();
        // The computer is left with only a bomb and a flag, which never move, so after side 2
        // moves the computer has no move and side 2 wins.
        logic.board.cards[99] = 11 + 13;
        logic.board.cards[0] = 12 + 13;
        logic.board.collectMoves(2);
        assertEquals(0, logic.makeMove(90, 80));
        assertEquals("the computer has no move left", 2, logic.winner);

        logic = emptyBoard();
        logic.board.collectMoves(2);
        // 90 to 70 is two squares for a captain, so it is refused, and the board, the turn and the
        // move count stay unchanged.
        assertEquals("no such move", -1, logic.makeMove(90, 70));
        assertEquals(5, logic.board.cards[90]);
        assertEquals(2, logic.turn);
        assertEquals(0, logic.moveCount);
    }

    /**
     * Collects the side's moves and compares the targets from one cell with the expected ones as
     * sorted sets, so order does not matter; giving no targets asserts that the piece cannot move.
     */
    static void assertMoves(Board board, int side, int from, int... targets) {
        board.collectMoves(side);
        int[] found = new int[board.moveCount];
        int count = 0;
        for (int i = 0; i < board.moveCount; i++) {
            if (board.moves[i][0] == from) {
                found[count++] = board.moves[i][1];
            }
        }
        int[] sorted = targets.clone();
        Arrays.sort(sorted);
        int[] actual = Arrays.copyOf(found, count);
        Arrays.sort(actual);
        assertArrayEquals("moves from " + from, sorted, actual);
    }

    @Test
    public void piecesMoveByTheirRank() {
        Board board = new Board(game);
        // A scout on 64: up to the computer's piece on 34, right until its own piece on 67, left
        // to the edge, and down not at all.
        board.cards[64] = 9;
        board.cards[34] = 5 + 13;
        board.cards[24] = 5 + 13;
        board.cards[67] = 5;
        board.cards[74] = 5;
        assertMoves(board, 2, 64, 54, 44, 34, 65, 66, 63, 62, 61, 60);
        // The lakes: a piece on 32 cannot step onto 42.
        board.cards[32] = 6;
        assertMoves(board, 2, 32, 22, 31, 33);
        // Own pieces block, bombs and flags never move.
        board.cards[98] = 4;
        board.cards[99] = 3;
        board.cards[89] = 4;
        // The neighbours of 99, cells 98 and 89, are own pieces, so it has no move at all.
        assertMoves(board, 2, 99);
        board.cards[5] = 11;
        board.cards[7] = 12;
        assertMoves(board, 2, 5);
        assertMoves(board, 2, 7);
    }

    @Test
    public void theFourthShuttleBetweenTwoSquaresIsTheLast() {
        GameLogic logic = emptyBoard();
        // The computer's captain on 9 shuttles while side 2's captain on 90 does, so the turns
        // alternate.
        logic.board.cards[9] = 5 + 13;
        logic.board.collectMoves(2);
        // Side 2 plays 90-80 and back twice, four moves between the same two squares.
        int[][] moves = {{90, 80}, {9, 19}, {80, 90}, {19, 9}, {90, 80}, {9, 19}, {80, 90}, {99, 98}};
        for (int[] move : moves) {
            assertEquals(move[0] + "-" + move[1], 0, logic.makeMove(move[0], move[1]));
        }
        assertEquals(2, logic.turn);
        // A fifth 90-80 is left out of side 2's new list, while the other steps from 90 stay in
        // it.
        assertEquals("a fifth shuttle is dropped", -1, logic.board.indexOfMove(90, 80));
        assertTrue(logic.board.indexOfMove(90, 91) != -1);
        assertEquals(0, logic.winner);
    }

    @Test
    public void graveyardsStayInAscendingOrderPerSide() {
        Board board = new Board(game);
        // The cards arrive out of order with a duplicate 3, and addToGraveyard keeps each pile
        // sorted with both 3s kept.
        for (int card : new int[] {7, 3, 9, 3, 12}) {
            board.addToGraveyard(1, card);
        }
        board.addToGraveyard(2, 6);
        board.addToGraveyard(2, 1);
        assertArrayEquals(new int[] {3, 3, 7, 9, 12}, pile(board.graveyard, board.graveyardCount));
        assertArrayEquals(new int[] {1, 6}, pile(board.graveyard2, board.graveyard2Count));
    }

    @Test
    public void scoreCountsMovesAndSurvivingPieces() {
        GameLogic logic = emptyBoard();
        Arrays.fill(logic.board.cards, 0);
        logic.board.cards[90] = 1;
        logic.board.cards[91] = 10;
        logic.board.cards[92] = 11;
        logic.board.cards[93] = 12;
        logic.board.cards[0] = 1 + 13;
        logic.moveCount = 30;
        // With 30 moves the base is (1000 - 30 / 2) * 2 = 1970, and the four piece terms add 580,
        // giving 2550.
        assertEquals((1000 - 15) * 2 + 200 + 20 + 120 + 240, logic.score());
        logic.moveCount = 5000;
        // At 5000 moves the base (1000 - 2500) * 2 is negative, and the score is held at 0.
        assertEquals("never negative", 0, logic.score());
    }

    /**
     * The computer's captain (5) on cell 4, between its bombs, has one move: 4 to 14. The player's
     * pieces fill rows 8 and 9 and the even cells of row 7. The computer has seen marshals (1),
     * which the captain can't beat, on row 7 and on the odd cells of row 8; the rest are unknown.
     */
    static AiPlayer seenMarshals(long seed) {
        GameLogic logic = emptyBoard();
        Arrays.fill(logic.board.cards, 0);
        logic.board.cards[3] = logic.board.cards[5] = 11 + 13;
        logic.board.cards[4] = 5 + 13;
        for (int cell = 70; cell < 100; cell++) {
            logic.board.cards[cell] = cell < 80 && cell % 2 == 1 ? 0 : 6;
        }
        logic.turn = 1;
        logic.board.collectMoves(1);
        AiPlayer ai = logic.driver;
        // The AI's picture of the board is loaded first; the rank overrides after it stand for the
        // marshals it has seen, and the other pieces keep rank -1.
        ai.loadBoardState(logic.board);
        for (int cell = 70; cell < 90; cell++) {
            if (logic.board.cards[cell] != 0 && (cell < 80 || cell % 2 == 1)) {
                ai.pieces[cell].rank = 1;
            }
        }
        // A fixed seed makes the AI's random choices repeatable.
        ai.random.setSeed(seed);
        return ai;
    }

    @Test
    public void theComputerAimsOnlyAtPiecesItCanBeat() {
        // Twenty seeds send the random choices down different paths, and in each the chosen target
        // must have rank -1, never a seen marshal.
        for (long seed = 0; seed < 20; seed++) {
            AiPlayer ai = seenMarshals(seed);
            // The result is 0, with the captain's step from 4 to 14 the only move in the list.
            assertEquals(0, ai.evaluateMoves());
            assertEquals(4, ai.pieces[4].role);
            assertEquals("seed " + seed + ": a new target", -1,
                    ai.pieces[ai.pieces[4].targetSquare].rank);

            ai = seenMarshals(seed);
            // Sets role 4 with target 14, the square its one move reaches, so the AI must choose a
            // target anew.
            ai.pieces[4].role = 4;
            ai.pieces[4].targetSquare = 14;
            ai.evaluateMoves();
            assertEquals("seed " + seed + ": the target after 14 is reached", -1,
                    ai.pieces[ai.pieces[4].targetSquare].rank);
        }
    }

    static byte[] save(int slot) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // serializeState reads when given an input stream and writes when given an output stream,
        // with the other argument null.
        game.serializeState(slot, null, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static void load(int slot, byte[] record) {
        game.serializeState(slot, new DataInputStream(new ByteArrayInputStream(record)), null);
    }

    @Test
    public void recordsReadBackAsWritten() throws Exception {
        Game.winCount = 3;
        Game.loseCount = 4;
        Game.bestScore = 2100;
        Game.volume = 70;
        game.musicOn = false;
        game.hasSavedGame = true;
        byte[] settings = save(0);
        assertEquals(23, settings.length);
        // Zeroing first shows that the values read below come from the record.
        Game.winCount = Game.loseCount = Game.bestScore = Game.volume = 0;
        game.musicOn = true;
        load(0, settings);
        assertEquals(3, Game.winCount);
        assertEquals(4, Game.loseCount);
        assertEquals(2100, Game.bestScore);
        assertEquals(70, Game.volume);
        assertFalse(game.musicOn);

        // attack(3, 5) leaves a capture on cell 1 with the computer to move, and this is the game
        // that slot 1 saves.
        GameLogic logic = attack(3, 5);
        game.fromCell = 12;
        game.toCell = 22;
        // The AI's data for cell 1 gets distinctive values, so each field's round trip can be
        // seen.
        TurnState piece = logic.driver.pieces[1];
        piece.owner = 2;
        piece.invincible = true;
        piece.coverageZone = 3;
        piece.role = 4;
        piece.targetSquare = 77;
        piece.rank = 9;
        byte[] saved = save(1);
        assertEquals(2997, saved.length);
        int[] cards = logic.board.cards.clone();
        // Cleared so that the load must restore them.
        game.fromCell = game.toCell = -1;
        load(1, saved);
        // Loading builds a new GameLogic rather than filling the old one.
        assertTrue(game.session != logic);
        assertArrayEquals(cards, game.session.board.cards);
        // Cell 1's piece stays revealed after the combat.
        assertTrue(game.session.board.revealed[1]);
        assertEquals(1, game.session.turn);
        assertArrayEquals(new int[] {5}, pile(game.session.board.graveyard, game.session.board.graveyardCount));
        assertEquals(12, game.fromCell);
        assertEquals(22, game.toCell);
        piece = game.session.driver.pieces[1];
        assertEquals(2, piece.owner);
        assertTrue(piece.invincible);
        assertEquals(3, piece.coverageZone);
        assertEquals(4, piece.role);
        assertEquals(77, piece.targetSquare);
        assertEquals(9, piece.rank);
        // 99 to 98 is the computer's captain stepping left, and finding it shows that the list for
        // side 1, to move, is built on load.
        assertTrue("the move list is rebuilt", game.session.board.indexOfMove(99, 98) != -1);
    }
}
