import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Game MIDlet under MicroEmulator's Headless host, as the host does, and
 * presses the phone's keys through the host's display. Headless puts --rms memory before the
 * arguments given here; a later --rms file takes its place where records must outlive the run.
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_9 = '9';

    public static Game game;

    /** Starts Game and waits for its splash screen. Extra host arguments go first. */
    public static Game start(String... extra) {
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclassloader";
        args[extra.length + 1] = "system";
        args[extra.length + 2] = "Game";
        Headless.main(args);
        waitFor("the splash", () -> GameMidlet.currentScreen == 1 && Game.transitionState == 0);
        game = (Game) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    /** Starts Game and opens the main menu with a key on the splash. */
    public static Game toMenu(String... extra) {
        start(extra);
        press(FIRE);
        waitFor("the main menu", () -> GameMidlet.currentScreen == 2);
        return game;
    }

    /** Starts Game with its records in files under a fresh user.home, so a restart finds them. */
    public static Game toMenuWithFiles(String home) {
        System.setProperty("user.home", home);
        return toMenu("--rms", "file");
    }

    /**
     * Leaves through the main menu's exit prompt, starts the program again in a new JVM, as a
     * phone does, presses the keys there from its main menu and returns the state it reports.
     */
    public static Properties restart(String home, int... keys) throws Exception {
        press(RIGHT_SOFT, LEFT_SOFT);
        waitFor("the shutdown", () -> GameMidlet.gameThread == null);
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "Host"));
        for (int key : keys) {
            command.add(String.valueOf(key));
        }
        Process process = new ProcessBuilder(command).redirectError(new File(home, "restarted.log")).start();
        Properties state = new Properties();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.startsWith("state.")) {
                state.load(new StringReader(line.substring(6)));
            }
        }
        assertEquals("the restarted run", 0, process.waitFor());
        return state;
    }

    /** The restarted run: main menu, the given keys, then the state that the tests read. */
    public static void main(String[] keys) throws Exception {
        toMenuWithFiles(System.getProperty("user.home"));
        String menuSel = String.valueOf(Game.menuSel);
        for (String key : keys) {
            press(Integer.parseInt(key));
        }
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        out.println("state.menuSelAtStart=" + menuSel);
        out.println("state.hasSavedGame=" + game.hasSavedGame);
        out.println("state.loseCount=" + Game.loseCount);
        out.println("state.screen=" + GameMidlet.currentScreen);
        out.println("state.menuState=" + Game.menuState);
        out.println("state.page=" + String.join("|", TextPager.lines == null ? new String[0] : TextPager.lines));
        if (game.session != null) {
            out.println("state.phase=" + game.phase);
            out.println("state.turn=" + game.session.turn);
            out.println("state.cards=" + Arrays.toString(game.session.board.cards));
            out.println("state.graveyards=" + game.session.board.graveyardCount + "," + game.session.board.graveyard2Count);
        }
        System.exit(0);
    }

    /** New game from the main menu: row 0 is the full game, row 1 the quick game. */
    public static void newGame(int row) {
        while (Game.menuSel != 1) {
            press(UP);
        }
        press(FIRE);
        if (row == 1) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the board", () -> GameMidlet.currentScreen == 3);
    }

    /** Full game from the main menu, straight to play with layout 0. */
    public static GameLogic play() {
        newGame(0);
        press(LEFT_SOFT, LEFT_SOFT);
        return game.session;
    }

    /**
     * Full game with layout 0: before play starts, the computer's piece of the given raw card
     * changes places with its piece on cell 30, and the scout (9) on cell 60 attacks it up the
     * free column 0.
     */
    public static void scoutAttacks(int card) {
        newGame(0);
        press(LEFT_SOFT);
        int[] cards = game.session.board.cards;
        int cell = 0;
        while (cards[cell] != card) {
            cell++;
        }
        cards[cell] = cards[30];
        cards[30] = card;
        press(LEFT_SOFT);
        press(UP, UP, UP, FIRE, UP, UP, UP, FIRE);
    }

    /** No screen change, slide or computer move is under way, or the game has shut down. */
    public static boolean idle() {
        if (!GameMidlet.running) {
            return true;
        }
        boolean computerToMove = game != null && game.session != null && game.phase == 2
                && game.session.turn == 1 && game.session.winner == 0 && !Game.capturing;
        return Game.transitionState == 0 && GameMidlet.pendingScreen == -1 && Game.animType == 0
                && !computerToMove;
    }

    /** Presses and releases each key once the game is idle, and waits until it is idle again. */
    public static void press(int... codes) {
        for (int code : codes) {
            waitFor("an idle game", Host::idle);
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(code);
            display.keyReleased(code);
            handled();
            waitFor("an idle game", Host::idle);
        }
    }

    /** Waits until the host's event thread has handled all that was queued before. */
    public static void handled() {
        CountDownLatch latch = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(latch::countDown);
        waitFor("the host's events", () -> latch.getCount() == 0 || !GameMidlet.running);
        sleep(50);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on screen " + GameMidlet.currentScreen
                        + ", transition " + Game.transitionState + ", running " + GameMidlet.running
                        + ", midlet " + MIDletBridge.getCurrentMIDlet());
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
