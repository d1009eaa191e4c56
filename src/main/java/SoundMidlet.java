/*
 * Runs the game on a full-screen Canvas and plays sounds through MMAPI Players. The constructor
 * builds that canvas, which maps device key codes to game codes for onKeyEvent, pauses the game on
 * hide, and lets render draw through GameMidlet.graphics only while paint runs; startApp shows the
 * canvas and starts the game thread once. Music lives in a static players array: initPlayers sizes
 * it, loadSound fills a slot from a MIDI resource, playLoop starts a slot, setVolume and stopSound
 * act on slots, and releaseResources tears everything down. playBomb uses its own WAV player,
 * created on first use and kept.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundMidlet extends GameMidlet {
    /**
     * Null until initPlayers runs and again after releaseResources; stopSound checks for null,
     * while the other slot methods catch whatever exception an access raises.
     */
    public static Player[] players = null;
    public static Canvas canvas = null;
    public static Player bombPlayer;

    public final void onEvent(String name, String command) {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    @Override
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        suspended = false;
        // The thread is started once; a later startApp, for example after a pause, only shows the
        // canvas again and clears suspended.
        if (gameThread == null) {
            startThread();
        }
    }

    public SoundMidlet() {
        SoundMidlet.audioSupported = true;
        bombRulesSupported = false;
        canvas = new Canvas() {
            private final SoundMidlet midlet;

            {
                this.midlet = SoundMidlet.this;
                this.setFullScreenMode(true);
            }

            // Returns 0 for any code not listed, the same value as the '0' key. For example -3
            // gives 12, the '5' key (53) gives 5, and '#' (35), '*' (42) and -8 all give 42.
            private final int mapKeyCode(int keyCode) {
                int result = 0;
                switch (keyCode) {
                    case -11: {
                        result = 17;
                        break;
                    }
                    case -5: {
                        result = -5;
                        break;
                    }
                    case -4: {
                        result = 13;
                        break;
                    }
                    case -3: {
                        result = 12;
                        break;
                    }
                    case -2: {
                        result = 11;
                        break;
                    }
                    case -6: {
                        result = 14;
                        break;
                    }
                    case -7: {
                        result = 15;
                        break;
                    }
                    case -8: 
                    case 35: 
                    case 42: {
                        result = 42;
                        break;
                    }
                    case -1: {
                        result = -1;
                        break;
                    }
                    case 48: {
                        result = 0;
                        break;
                    }
                    case 49: {
                        result = 1;
                        break;
                    }
                    case 50: {
                        result = 2;
                        break;
                    }
                    case 51: {
                        result = 3;
                        break;
                    }
                    case 52: {
                        result = 4;
                        break;
                    }
                    case 53: {
                        result = 5;
                        break;
                    }
                    case 54: {
                        result = 6;
                        break;
                    }
                    case 55: {
                        result = 7;
                        break;
                    }
                    case 56: {
                        result = 8;
                        break;
                    }
                    case 57: {
                        result = 9;
                        break;
                    }
                }
                return result;
            }

            public void showNotify() {
            }
            
            // The game pauses before the platform hide runs.
            public final void hideNotify() {
                this.midlet.pauseGame();
                super.hideNotify();
            }

            public final void keyPressed(int keyCode) {
                final int code = mapKeyCode(keyCode);
                this.midlet.onKeyEvent(true, code);
            }

            public final void keyReleased(int keyCode) {
                final int code = mapKeyCode(keyCode);
                this.midlet.onKeyEvent(false, code);
            }

            public final void keyRepeated(int keyCode) {
            }

            // The static graphics reference is set only for the span of render and cleared
            // afterwards.
            public final void paint(Graphics graphics) {
                GameMidlet.graphics = graphics;
                this.midlet.render();
                GameMidlet.graphics = null;
                graphics = null;
            }
        };
        viewHeight = 220;
        viewWidth = 176;
    }

    public final void loadResources() {
    }

    public final void onTick(int n, long n2) {
    }

    /**
     * serviceRepaints blocks until the queued paint has run, and the canvas lock keeps two callers
     * from interleaving; the paint is repeated for as long as lastImageIndex is 0 or 1 afterwards.
     */
    public final void repaintAndWait() {
        synchronized (canvas) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
        if (GameMidlet.lastImageIndex == 0 || GameMidlet.lastImageIndex == 1) {
            repaintAndWait();
        }
    }

    /**
     * The level goes to VolumeControl.setLevel, which takes 0 to 100; a missing player or control
     * is skipped and any exception, including a bad slot index, is swallowed.
     */
    public final void setVolume(final int n, int level) {
        VolumeControl vc = null;
        try {
            if (players[n] != null) {
                vc = (VolumeControl) players[n].getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(level);
                }
            }
        } catch (Exception ex3) {}
    }

    /**
     * Replaces the array with n empty slots and forgets the bomb player; it always returns true.
     */
    public final boolean initPlayers(final int n) {
        players = new Player[n];
        for (int i = 0; i < players.length; ++i) {
            players[i] = null;
        }
        bombPlayer = null;
        return true;
    }

    /**
     * Each player is stopped, deallocated, given 100 ms and closed, each step in its own try so
     * one failure does not skip the rest; the array is then dropped and a collection requested.
     */
    public final void releaseResources() {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                if (players[i] != null) {
                    try {
                        players[i].stop();
                    } catch (Exception ex) {
                    }
                    try {
                        players[i].deallocate();
                    } catch (Exception ex2) {
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    try {
                        players[i].close();
                    } catch (Exception ex3) {
                    }
                    players[i] = null;
                }
            }
            players = null;
            System.gc();
        }
    }

    /**
     * An occupied slot is released the same way as in releaseResources before the new player is
     * made from /snd/ plus the name plus .mid. If createPlayer fails, that failure is swallowed
     * and the slot stays null, yet the method still returns true.
     */
    public final boolean loadSound(String s, final int n) {
        boolean b = false;
        try {
            if (players[n] != null) {
                try {
                    players[n].stop();
                } catch (Exception ex) {
                }
                try {
                    players[n].deallocate();
                } catch (Exception ex2) {
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
                try {
                    players[n].close();
                } catch (Exception ex3) {
                }
                players[n] = null;
            }
            InputStream stream = this.getClass().getResourceAsStream("/snd/" + s + ".mid");
            try {
                players[n] = Manager.createPlayer(stream, "audio/midi");
            } catch (Exception ex4) {
            }
            b = true;
        } catch (Exception e) {
            players[n] = null;
        }
        return b;
    }

    /**
     * Steps run in MMAPI order: stop first so setLoopCount is allowed, then realize, prefetch,
     * volume and start, each guarded on its own so a missing slot does nothing. A loop count of -1
     * plays forever. The 50 ms sleep gives the start a moment before control returns.
     */
    public final void playLoop(final int loopCount, final int n2, int level) {
        VolumeControl vc = null;
        try {
            players[n2].stop();
        } catch (Exception ex) {
        }
        try {
            players[n2].setLoopCount(loopCount);
        } catch (Exception ex2) {
        }
        try {
            players[n2].realize();
        } catch (Exception ex3) {
        }
        try {
            players[n2].prefetch();
        } catch (Exception ex4) {
        }
        try {
            vc = (VolumeControl) players[n2].getControl("VolumeControl");
            vc.setLevel(level);
        } catch (Exception ex5) {
        }
        try {
            players[n2].start();
        } catch (Exception ex6) {
        }
        try {
            Thread.sleep(50L);
        } catch (Exception ex7) {
        }
    }

    /**
     * n = -1 stops every slot from last to first; any other value stops that one slot only.
     */
    public final void stopSound(final int n) {
        if (players == null) {
            return;
        }
        if (n == -1) {
            try {
                for (int i = players.length - 1; i >= 0; --i) {
                    try {
                        if (players[i] != null) {
                            players[i].stop();
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex2) {
            }
        } else {
            try {
                if (players[n] != null) {
                    players[n].stop();
                }
            } catch (Exception ex3) {
            }
        }
    }

    /**
     * The WAV player is created only when none exists and is reused afterwards; the volume is set
     * both before and after start. Any failure, such as a missing resource, ends the call
     * silently.
     */
    public final void playBomb(int level) {
        try {
            if (bombPlayer == null) {
                bombPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/snd/bomb.wav"), "audio/x-wav");
            }
            bombPlayer.realize();
            final VolumeControl vc = (VolumeControl) bombPlayer.getControl("VolumeControl");
            vc.setLevel(level);
            bombPlayer.start();
            vc.setLevel(level);
        } catch (Exception ex) {
        }
    }
}
