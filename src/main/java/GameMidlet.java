/*
 * Provides an abstract MIDlet base that runs a game on its own thread, plus static drawing helpers
 * over one shared Graphics. startThread launches run, which loads resources, calls initGame and
 * startLevel, then loops until running is cleared or gameThread is replaced. Each pass applies a
 * screen queued by requestScreen, flips blinkOn, calls tick every tickPeriod ms while ticks are
 * not paused, and calls repaintAndWait. Nearly all state is static and shared with subclasses;
 * tickEnabled being set means ticks are paused. Saves and loads use one RecordStore per record id,
 * and serializeState does the reading or writing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class GameMidlet extends MIDlet implements Runnable {

    public static boolean audioSupported;
    public static boolean bombRulesSupported;

    //id of the screen currently active (if applicable)
    public static int currentScreen = -1;
    //id of the screen waiting to be activated
    public static int pendingScreen = -1;

    public static int frameSkip = 0;
    public static int tickCount = 0;
	public static int scratch;
	/**
	 * Size of the visible area; the drawing helpers clip and align against it together with viewX
	 * and viewY.
	 */
	public static int viewWidth;
	public static int viewHeight;

    //period for toggling 'blinkOn'
    public static int blinkPeriod = 300;
    //period for invoking tick
    public static int tickPeriod = 100;

    //variables to handle timing of tick and blink
    public static long nextTickTime = -1L;
    public static long nextBlinkTime = -1L;

    public static boolean ready = false;
    //set to true whenever screen changes; ticks are skipped while it is set
    public static boolean tickEnabled = true;
    //toggled every blinkPeriod
    public static boolean blinkOn;

    //running the game or not
    public static boolean running;

    /**
     * Created in the constructor and set to null by shutdown.
     */
    public static Object saveLock = null;
    public static Object lock = null;
    /**
     * Target of every draw helper; each helper returns at once while it is null, and shutdown
     * clears it.
     */
    public static Graphics graphics = null;
    
    /**
     * Indexed by the imgId or resId passed to the draw helpers; a bad index is swallowed by their
     * catch blocks.
     */
    public static Image[] images;

    public static boolean suspended = false;

    /**
     * The run loop continues only while the current thread is this one, so replacing or clearing
     * it ends an older loop.
     */
    public static Thread gameThread = null;
    public static boolean stopped = false;

    public static Font defaultFont =
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int bgColor = 0;
    public static int drawColor = 0xFFFFFF;
    /**
     * Equals 0x010101.
     */
    public static final int nearBlack = makeArgb(1,1,1);
    public static int viewX, viewY;
    public static Random random = null;
    public static int lastImageIndex = -1;
    public static int lastRecord = -1;

    /**
     * Seeds the shared Random from the clock and sets the view offset and timing state to their
     * starting values; the game thread is not started here.
     */
    public GameMidlet() {
        saveLock = new Object();
        lock = new Object();
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        resetViewOffset();
        resetState();
    }

    public final void pauseApp() {
    }

    /**
     * Only an unconditional destroy shuts down; shutdown calls back with false, which does
     * nothing, so the two do not recurse.
     */
    public final void destroyApp(boolean unconditional) {
        if (unconditional) {
            shutdown();
        }
    }

    /**
     * The running check makes the teardown happen once: running is cleared before destroyApp and
     * notifyDestroyed, and any exception is swallowed.
     */
    public final void shutdown() {
        try {
			if (running) {
				suspended = true;
				// Setting tickEnabled stops ticks while resources are released.
				tickEnabled = true;
				releaseResources();
				running = false;
				lock = null;
				saveLock = null;
				random = null;
				graphics = null;
				gameThread = null;

                destroyApp(false);
                notifyDestroyed();
			}
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns screen ids and timing to their starting values; the -1 times make the first blink
     * and tick due on the first loop pass.
     */
    public final void resetState() {
		currentScreen = -1;
		pendingScreen = -1;
		frameSkip = 0;
		tickCount = 0;
		blinkPeriod = 300;
		tickPeriod = 100;
		nextTickTime = -1L;
		nextBlinkTime = -1L;
		tickEnabled = true;
		blinkOn = true;
    }

    /**
     * running is set before start, so the new thread's loop condition holds on its first check.
     */
    public final void startThread() {
		gameThread = new Thread(this);
		running = true;
		suspended = false;
		gameThread.start();
    }

    /**
     * Sets colours, loads resources, paints once and pauses 200 ms before initGame and startLevel.
     * Any exception leaves the loop, and the method then shuts down.
     */
    public final void run() {
		try {
			Thread mythr = Thread.currentThread();
			tickEnabled = true;
			
			drawColor = 0xFFFFFF;
			bgColor = 0x4B4B4B;
			
			resetViewOffset();

			loadResources();

			repaintAndWait();
            try{
                Thread.sleep(200);
            }catch(Exception e){}
			
			initGame();
			startLevel();

			while (running && mythr == gameThread) {
                // While suspended the loop only sleeps in 70 ms steps; no screen change, blink,
                // tick or repaint happens.
                if (suspended) {
					Thread.sleep(70);
					continue;
				}
				
                // A requested screen is applied here on the game thread. Clearing tickEnabled
                // afterwards resumes ticks. The lock keeps a request made meanwhile from being
                // lost.
                synchronized (GameMidlet.class) {
                    if (pendingScreen != -1) {
						changeScreen(pendingScreen);
						currentScreen = pendingScreen;
						pendingScreen = -1;
						tickEnabled = false;
						System.gc();
					}
                }
				
                // The blink flips at most once per pass, so a slow pass delays it rather than
                // flipping it several times.
                if ( nextBlinkTime < System.currentTimeMillis() ) {
					nextBlinkTime = System.currentTimeMillis() + blinkPeriod;
					blinkOn = ( ! blinkOn );
				}

				if (!tickEnabled) {
					// When a tick is due it runs and the next one is set tickPeriod later;
					// otherwise the thread sleeps until then. If the clock passes nextTickTime
					// between the check and the sleep, the negative wait throws and the exception
					// is caught.
					if ( nextTickTime < System.currentTimeMillis() ) {
						nextTickTime = System.currentTimeMillis() + tickPeriod;
						tick();
					}
					else {
						try {
							Thread.sleep(nextTickTime - System.currentTimeMillis());
						} catch (Exception e) {
						}
					}
				}

				repaintAndWait();
            }

		} catch (Exception ignore) {
        }

        shutdown();
    }

    /**
     * Locks on the class like the block in run, so the id is handed over whole. Ticks pause until
     * the game thread applies it, and a later request made before then replaces the earlier one.
     */
    public static final synchronized void requestScreen(int screenId) {
        tickEnabled = true;
        pendingScreen = screenId;
    }

    /**
     * The store name joins a fixed prefix, the MIDlet-Name app property and recordId, so each id
     * has its own store holding one record. Ticks pause during the save and the earlier setting
     * comes back afterwards; errors are swallowed.
     */
    public final void saveRecord(int recordId) {
		boolean wasActive = tickEnabled;
		tickEnabled = true;
		try{
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataStream);
            // A null input and a non-null output tell serializeState to save. Loading passes them
            // the other way round. The state is written out before the old store is deleted, so a
            // failure here keeps the previous save.
            serializeState(recordId, null, out);
            // replace any previous record store with a fresh one
            try {
                RecordStore.deleteRecordStore("luna" + getAppProperty("MIDlet-Name") + recordId);
            } catch (RecordStoreNotFoundException ignore) {
            }
            RecordStore rs = RecordStore.openRecordStore("luna" + getAppProperty("MIDlet-Name") + recordId, true);
            try {
                rs.addRecord(dataStream.toByteArray(), 0, dataStream.size());
            } finally {
                rs.closeRecordStore();
            }
            out.close();
            dataStream.close();
		}catch(Exception e) {
		}
        tickEnabled = wasActive;
	}
	
	/**
	 * Opens without creating, so a missing store throws and is silently ignored. Only the first
	 * record enumerated is read and passed to serializeState as input.
	 */
	public final void loadRecord(int recordId){
		boolean wasActive = tickEnabled;
		tickEnabled = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("luna"+ getAppProperty("MIDlet-Name") + recordId, false);
			try {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					byte[] recordStore = re.nextRecord();
					ByteArrayInputStream dataStream = new ByteArrayInputStream(recordStore);
					DataInputStream in = new DataInputStream(dataStream);
					serializeState(recordId, in, null);
					in.close();
					dataStream.close();
				}
			} catch(Exception e) {
			}
			rs.closeRecordStore();
		} catch(Exception e) {
		}
        tickEnabled = wasActive;
	}

	public final void reloadRecord(int recordId)throws Exception{
		boolean wasActive = tickEnabled;
		tickEnabled = true;
		
		// Unlike loadRecord, a failure to open the store is thrown to the caller, after the prior
		// setting of tickEnabled is restored.
		try {
			RecordStore rs = RecordStore.openRecordStore("luna"+ getAppProperty("MIDlet-Name") + recordId, false);
			try {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					byte[] recordStore = re.nextRecord();
					ByteArrayInputStream dataStream = new ByteArrayInputStream(recordStore);
					DataInputStream in = new DataInputStream(dataStream);
					serializeState(recordId, in, null);
					in.close();
					dataStream.close();
				}
			} catch(Exception e) {
			}
			rs.closeRecordStore();
		} finally {
			tickEnabled = wasActive;
		}
	}

	public abstract void initGame(); 
	
	public abstract void startLevel();
	
    public abstract void tick();

	public abstract void render(); 
	
    public abstract void pauseGame();
	
    public abstract void onKeyEvent(boolean down, int code);
	
    public abstract void changeScreen(int screenId);

    /**
     * op receives the record id; the shown callers pass exactly one of in and out as non-null.
     */
    public abstract void serializeState(int op, DataInputStream in, DataOutputStream out);

	public abstract void loadResources();
	
    public abstract void repaintAndWait();
	
	public abstract void releaseResources();
	
	public static void resetViewOffset(){
		viewX = 0;
		viewY = 0;
	}

    /**
     * Packs red, green and blue into 0xRRGGBB with no alpha byte, so makeArgb(1,1,1) is 0x010101;
     * components above 255 spill into the next channel because the parts are added.
     */
    public static final int makeArgb(int r, int g, int b) {
        return b + (g<<8) + (r<<16);
    }

    /**
     * Reads /res/ plus fname plus .png from the application's resources and returns null when it
     * cannot be loaded.
     */
    public static final Image loadImage(String fname) {
		Image img = null;
		try {
			img = Image.createImage("/res/" + fname + ".png");
		} catch(Exception e) {
		}
		return img;
	}
	
    /**
     * Draws with the image's top-left corner at x, y.
     */
    public static final void drawImage(int x, int y, int imgId) {
        if (graphics == null) return;
        try {
			graphics.drawImage(images[imgId], x, y, Graphics.TOP|Graphics.LEFT);
		}catch(Exception e){
		}
    }
	
	public static final void drawImageAnchored(int x, int y, int imgId, int anchor) {
        if (graphics == null) return;
        try {
			graphics.drawImage(images[imgId], x, y, anchor);
		}catch(Exception e){
		}
    }

    /**
     * Draws only the width by height region at srcX, srcY of the image: the clip is set to the
     * destination rectangle and the whole image is shifted by the source offset. Example: srcX 32
     * and destX 10 place the image at x -22, so column 32 lands at 10.
     */
    public static final void drawClippedImage(int destX, int destY,
                int srcX, int srcY, int width, int height, int resId) {
        if (graphics == null) return;
        try {
            // Rectangles lying wholly outside the view are skipped before the clip is touched.
            if (destX >= viewX + viewWidth || destY >= viewY + viewHeight ||
                ( destX + width < viewX ) || ( destY + height < viewY) ) return;
			graphics.setClip(destX, destY, width, height);
			graphics.drawImage(images[resId], destX - srcX, destY - srcY, Graphics.TOP|Graphics.LEFT);
			// The clip returns to the whole view, so later drawing is not confined to this
			// rectangle.
			graphics.setClip(viewX, viewY, viewWidth, viewHeight);
        }catch(Exception e){
        }
    }

	public static final void fillBackground(int backColor) {
         if (graphics == null) return;
         try {
			graphics.setColor(backColor);
			graphics.fillRect(viewX, viewY, viewWidth, viewHeight);
         }catch(Exception e){
         }
	}
	
	public static final void drawText(String title, int x, int y, int textColor) {
		drawTextAligned(title, x, y, textColor, 0);
	}
	
	/**
	 * align below 1 draws left-anchored at x; align 1 centres on the middle of the view shifted by
	 * x; align 2 or more right-anchors x pixels in from the view's right edge. Each mode first
	 * draws a black copy one pixel down and right as a shadow. Example: viewWidth 176, viewX 0 and
	 * x 0 centre the text at 88.
	 */
	public static final void drawTextAligned(String title, int x, int y, int textColor, int align){
        if (title == null) return;
        if (graphics == null) return;
        try {
			Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			graphics.setFont(fnt);
			if (align < 1){
				graphics.setColor(0);
				graphics.drawString(title, x + 1, y + 1, Graphics.TOP|Graphics.LEFT);

                graphics.setColor(textColor);
                graphics.drawString(title, x, y, Graphics.TOP|Graphics.LEFT);
			}else if (align < 2){
				graphics.setColor(0);
				graphics.drawString(title, (viewWidth>>1)+1+viewX+x, y+1, Graphics.TOP|Graphics.HCENTER);

                graphics.setColor(textColor);
                graphics.drawString(title, (viewWidth>>1)+viewX+x, y, Graphics.TOP|Graphics.HCENTER);
			}else{
				graphics.setColor(0);
				graphics.drawString(title, viewWidth+viewX-x+1, y+1, Graphics.TOP|Graphics.RIGHT);

                graphics.setColor(textColor);
                graphics.drawString(title, viewWidth+viewX-x, y, Graphics.TOP|Graphics.RIGHT);
			}
        } catch(Exception e) {
        }
    }

	/**
	 * x moves to the middle of the span from x to x+width, so x 10 with width 100 centres at 60;
	 * border adds the same one-pixel black shadow.
	 */
	public static final void drawCenteredText(String title, int x, int y, int width, int textColor, boolean border) {
        if (graphics == null) return;
        x += (width >> 1);
        if (border) {
            try {
				graphics.setColor(0);
				graphics.drawString(title, x + 1, y + 1, Graphics.TOP|Graphics.HCENTER);
			} catch (Exception e) {
            }
        }
        try {
            graphics.setColor(textColor);
            graphics.drawString(title, x, y, Graphics.TOP|Graphics.HCENTER);
        } catch (Exception e) {
        }
    }
}
