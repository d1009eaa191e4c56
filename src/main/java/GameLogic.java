/**
 * Owns one game's board, turn and move count, applies moves and decides the winner. The
 * constructor has the driver place its lineup, adds 13 to each nonzero value in cells 0–39 and
 * marks cells 60–99 revealed; ranks are read everywhere as value % 13. makeMove accepts only pairs
 * that board.indexOfMove finds, updates the reversal counters, settles any attack by rank, reports
 * the outcome to the driver, flips the turn, animates, and ends the game when the side to move has
 * no moves. playHint asks the driver for a move index and plays it through makeMove, and score
 * reads moveCount and the surviving side-2 pieces.
 */
public class GameLogic implements BoardLayout {
    public Game game;
    public Board board;
    public AiPlayer driver;
    public int moveCount;
    /**
     * 0 while play goes on; makeMove sets 2 when side 2 wins and 3 when side 1 wins, both for a
     * flag capture and for a side left without moves.
     */
    public int winner;
    /**
     * Either 1 or 2; starts at 2 and is flipped after every legal move, never after a rejected
     * one.
     */
    public int turn;

    public GameLogic(Game game, boolean flipped) {
        this.winner = 0;
        this.turn = 2;
        this.game = game;
        this.driver = new AiPlayer(game, flipped);
        this.board = new Board(game);
        this.driver.setupLineup(this.board);
        for (int i = 0; i < 40; ++i) {
            if (this.board.cards[i] != 0) {
                this.board.cards[i] += 13;
            }
        }
        for (int i = 60; i < 100; ++i) {
            this.board.revealed[i] = true;
        }
        this.moveCount = 0;
    }

    public int score() {
        // Integer division makes each pair of moves cost 2 points: moveCount 100 or 101 both give
        // (1000 - 50) * 2 = 1900.
        int score = (1000 - this.moveCount / 2) * 2;
        for (int i = 0; i < 100; ++i) {
            if (this.board.cardSide(i) == 2) {
                if (this.board.cards[i] == 11) {
                    score += 120;
                } else if (this.board.cards[i] == 12) {
                    score += 240;
                } else {
                    // Values 11 and 12 are matched exactly before this branch; otherwise a side-2
                    // piece of rank 3 adds (11 - 3) * 20 = 160 and one of rank 10 adds 20.
                    score += (11 - this.board.cards[i] % 13) * 20;
                }
            }
        }
        // The base goes negative from moveCount 2002 on ((1000 - 1001) * 2 = -2), so the total is
        // clamped at 0.
        if (score < 0) {
            score = 0;
        }
        return score;
    }

    /**
     * Records the chosen pair in game as the last move (fromCell, toCell) before playing it; always
     * returns 0.
     */
    public int playHint() {
        // The returned index selects a row of board.moves; makeMove's own return value is dropped
        // here, so this method reports 0 whatever happens.
        int move = this.driver.evaluateMoves();
        this.game.fromCell = this.board.moves[move][0];
        this.game.toCell = this.board.moves[move][1];
        this.makeMove(this.board.moves[move][0], this.board.moves[move][1]);
        return 0;
    }

    public boolean isLegalMove(int source, int target) {
        return this.board.indexOfMove(source, target) != -1;
    }

    public int makeMove(int source, int target) {
        boolean isAttack = false;
        // A pair not in the move list returns -1 and leaves the board, counters and turn
        // untouched.
        if (this.board.indexOfMove(source, target) != -1) {
            ++this.moveCount;
            this.driver.log(0, "move number: " + this.moveCount);
            // Counts exact reversals: a move from the last target back to the last source bumps
            // the counter, and any other move resets it to 1.
            if (this.turn == 1) {
                if (this.board.side1From == target && this.board.side1To == source) {
                    ++this.board.side1Repeats;
                } else {
                    this.board.side1Repeats = 1;
                }
                this.board.side1From = source;
                this.board.side1To = target;
            } else {
                if (this.board.side2From == target && this.board.side2To == source) {
                    ++this.board.side2Repeats;
                } else {
                    this.board.side2Repeats = 1;
                }
                this.board.side2From = source;
                this.board.side2To = target;
            }
            // An occupied target is an attack; both values are copied into game before the board
            // changes, and showExchange reads the exchange after the turn flip.
            if (this.board.cards[target] != 0) {
                isAttack = true;
                this.game.cardA = this.board.cards[source];
                this.game.cardB = this.board.cards[target];
                // Outcome from the attacker's side: 1 attacker wins, 0 both are removed, -1 the
                // defender stays. For example an attacker of rank 3 against a target of rank 7
                // gives 1, the reverse gives -1, and any attacker but rank 8 against rank 11 gives
                // -1.
                int result = -1;
                if (this.board.cards[target] % 13 == 11 && this.board.cards[source] % 13 == 8) {
                    result = 1;
                } else if (this.board.cards[target] % 13 == 12) {
                    // Taking rank 12 ends the game in favour of the mover, yet the capture below
                    // is still applied and the turn still flips.
                    result = 1;
                    if (this.turn == 2) {
                        this.winner = 2;
                    } else {
                        this.winner = 3;
                    }
                    ++this.game.phase;
                    this.game.onGameOver();
                } else if (this.board.cards[target] % 13 == 1 && this.board.cards[source] % 13 == 10) {
                    result = 1;
                } else if (this.board.cards[target] % 13 > this.board.cards[source] % 13 && this.board.cards[target] % 13 != 11) {
                    result = 1;
                } else if (this.board.cards[target] % 13 == this.board.cards[source] % 13) {
                    result = 0;
                }
                // The loss is filed under the defender's side, and the attacker's value takes over
                // the target cell in the open; the source cell is emptied after this block.
                if (result == 1) {
                    this.board.addToGraveyard(this.board.cardSide(target), this.board.cards[target] % 13);
                    this.board.cards[target] = this.board.cards[source];
                    this.board.revealed[source] = false;
                    this.board.revealed[target] = true;
                }
                // A tie files the rank under both sides and empties the target; the attacker's
                // cell is emptied after this block.
                if (result == 0) {
                    this.board.addToGraveyard(1, this.board.cards[target] % 13);
                    this.board.addToGraveyard(2, this.board.cards[target] % 13);
                    this.board.cards[target] = 0;
                }
                // The defender stays and is now revealed; the attacker's cell is emptied after
                // this block.
                if (result == -1) {
                    this.board.addToGraveyard(this.board.cardSide(source), this.board.cards[source] % 13);
                    this.board.revealed[target] = true;
                }
                this.driver.onPieceMoved(source, target, result);
            } else {
                // A plain move carries the revealed mark with the piece, and a jump between
                // far-apart cells always reveals it.
                this.board.cards[target] = this.board.cards[source];
                this.board.revealed[target] = this.board.revealed[source];
                this.board.revealed[source] = false;
                if (Board.isFarApart(source, target)) {
                    this.board.revealed[target] = true;
                }
                this.driver.onPieceMoved(source, target, 0);
            }
            // Every legal move vacates the source, so one clear here covers the move and all three
            // attack outcomes.
            this.board.cards[source] = 0;
            this.turn = ((this.turn == 1) ? 2 : 1);
            if (this.turn == 2) {
                this.game.animateMove(true);
            } else {
                this.game.animateMove(false);
            }
            // Moves are collected for the side now to move; none left means the side that just
            // moved wins, using the same codes as a flag capture.
            if (this.board.collectMoves(this.turn) == 0) {
                this.winner = ((this.turn == 1) ? 2 : 3);
                this.game.onGameOver();
            }
            if (isAttack) {
                this.game.showExchange();
            }
            return 0;
        }
        return -1;
    }
}
