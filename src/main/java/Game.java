/*
 * Runs a two-sided board game on a MIDP screen. The constructor reads settings.dat and text.dat,
 * and initGame sizes the layout and loads the stored records. After that, tick advances
 * animations, render draws whichever screen GameMidlet.currentScreen names, and onKeyEvent turns
 * key presses into menu, placement and move actions. Screen changes go through startTransition:
 * tick closes and reopens black bands and calls loadScreenImages and GameMidlet.requestScreen at
 * the midpoint. Play state is split between the GameLogic session (cards, graveyards, turn,
 * winner) and this object's cursor, drag, phase and last-move fields, which the draw methods read
 * each frame, while the static menuState, menuSel and menuCount are shared by the menu pages and
 * onKeyEvent. serializeState streams record 0 (options and statistics) and record 1 (the saved
 * game) in one fixed field order for both reading and writing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends SoundMidlet implements BoardLayout {
   /**
    * Set by pauseGame and cleared by resume. While it is set, render draws only the pause box and
    * onKeyEvent accepts nothing but key 14, which resumes.
    */
   public static boolean paused = false;
   /**
    * One-shot flag set by resume. tick clears it on its next call and, on the menu or help screen
    * with music on, restarts the intro loop; that tick does no animation work.
    */
   public static boolean resumed = false;
   /**
    * Text table from text.dat, read through getText by index. It becomes null when the file holds
    * fewer entries than its count prefix, and getText then returns empty strings for every index.
    */
   public static String[] texts = null;
   /**
    * Rebuilt by loadHelp each time the help screen is loaded; drawHelpPages reads the entry at
    * helpSection.
    */
   public static String[] helpTexts = null;
   public static boolean recordsLoaded = false;
   /**
    * Set when a game or result screen is left for the menu. The next tick writes the records
    * through saveRecords and clears it.
    */
   public static boolean savePending = false;
   /**
    * Settings entry 20. When set, drawGame shows text 0 as the left soft key under the exchange
    * rack.
    */
   public static boolean hintOn = false;
   /**
    * Settings entry 21. Chooses where a back key on a result screen leads: when set, to the menu
    * with a pending save; when clear, back to the board screen.
    */
   public static boolean quitOnLose = false;
   /**
    * Settings entry 4. drawSoftKeys draws nothing while it is clear.
    */
   public static boolean showSoftKeys;
   public static boolean soundEnabled;
   /**
    * Settings entry 3. layoutForScreen then uses tinyFont as the main font, and drawGame draws
    * small rectangle arrows instead of arrow pictures in phase 0.
    */
   public static boolean tinyFontFlag;
   /**
    * Settings entry 6. Adds the options row (menuSel 3) to the main menu; when clear, drawMenu
    * draws five rows and onKeyEvent steps over index 3.
    */
   public static boolean extraOption;
   /**
    * Settings entry 10. When set, the board is drawn into boardImage after each change and
    * drawGame copies that image instead of drawing every cell; startLevel clears it if the image
    * cannot be created.
    */
   public static boolean imageFlag;
   /**
    * Layout selectors read by layoutForScreen and the draw methods. With smallScreen and midScreen
    * both clear, wideScreen is checked first, then squareScreen, else the 240 by 320 set is used.
    */
   public boolean smallScreen = false;
   public boolean midScreen = false;
   public boolean wideScreen = false;
   public boolean squareScreen = false;
   public boolean altLayout = false;
   /**
    * Settings entry 2. When set, the captured-pieces screen draws its own framed boxes instead of
    * the graveyard picture.
    */
   public boolean plainBackground = true;
   /**
    * Settings entry 7, read by toggleBlink to pick short or long blink counts.
    */
   public boolean fastBlink = true;
   /**
    * Settings entry 8. When set, a bomb exchange plays through playBomb instead of reloading the
    * bomb sound into slot 1.
    */
   public boolean skipBomb = false;
   /**
    * View-sized offscreen copy of the board, used only while imageFlag is set.
    */
   public Image boardImage = null;
   /**
    * Hint box geometry computed by layoutText and used by drawGame in phases 0 and 1; textTop is
    * the y of the first hint line.
    */
   public int listLeft;
   public int infoTop = 0;
   public int infoHeight = 0;
   public int infoWidth;
   public int textTop;
   /**
    * Ranks (value % 13) recorded by showExchange: the A fields for side 1 and the B fields for
    * side 0. drawCapturedPieces outlines the first graveyard piece whose rank equals rankHiA or
    * rankHiB for that side.
    */
   public int rankHiB;
   public int rankHiA;
   public int rankLoA;
   public int rankLoB;
   /**
    * Board cell, row * 10 + col, drawn face up even when hidden; -1 means none. showExchange sets
    * it, and animateMove moves or clears it.
    */
   public int faceUpCell = -1;
   /**
    * Percent, 0 to 100, changed in steps of 10 on the options screen and stored in record 0.
    */
   public static int volume = 50;
   /**
    * Stored in record 0 and only turned on when GameMidlet.audioSupported is set.
    */
   public boolean musicOn = false;
   /**
    * Settings entry 9. The volume row on the options page appears only when this and musicOn are
    * both set.
    */
   public static boolean volumeEnabled;
   /**
    * When set, an exchange between rank 11 and a card other than rank 8 makes playExchangeSound
    * call onTick. Toggled on the options page and stored in record 0.
    */
   public boolean bombRules = false;
   /**
    * Statistics stored in record 0. Wins and losses are counted only for gameType 0; bestScore is
    * raised by drawResult.
    */
   public static int winCount;
   public static int loseCount;
   public static int bestScore;
   /**
    * Page shown on screen 2: 0 main list, 1 options, 2 new game, 4 about, 5 scores, 6 exit prompt.
    */
   public static int menuState = 0;
   /**
    * Number of rows for up and down wrapping; 0 on pages without a list.
    */
   public static int menuCount = 6;
   /**
    * Highlighted row. On the main list the values 0 to 5 stay tied to their items even when row 3
    * is hidden.
    */
   public static int menuSel = 1;
   /**
    * Blink phase and its countdown, advanced by toggleBlink once per frame on the pages that call
    * it.
    */
   public boolean blinkState = true;
   public int blinkTimer;
   /**
    * The startGame mode, 0 or 1, stored in record 1. Only mode 0 changes winCount and loseCount,
    * and drawResult shows a score only when it is not 1.
    */
   public int gameType;
   /**
    * Pixel metrics set by layoutForScreen. The cell fields size the small piece sheet (slot 1) and
    * the piece fields the large one (slot 2); a stride is the sheet's column width, so a sprite's
    * source x is stride times its value.
    */
   public int screenWidth;
   public int screenHeight;
   public int cellWidth;
   public int cellHeight;
   public int cellStride;
   public int pieceWidth;
   public int pieceHeight;
   public int pieceStride;
   public int borderWidth;
   /**
    * Positions of images 3 and 4, drawn during a slide while session.turn is 1.
    */
   public int think1X;
   public int think1Y;
   public int think2X;
   public int think2Y;
   /**
    * Inset of the soft key labels from the view edges and their y, the last font-high line of the
    * view.
    */
   public int softKeyPad;
   public int softKeyY;
   public final int backColor = GameMidlet.makeArgb(72, 72, 72);
   public final int blueColor = GameMidlet.makeArgb(12, 72, 172);
   public final int darkGray = GameMidlet.makeArgb(35, 35, 35);
   public final int whiteText;
   public final int grayColor;
   public final int whiteColor;
   public final int lightBlue = GameMidlet.makeArgb(220, 220, 255);
   public final int dimColor = GameMidlet.makeArgb(128, 128, 128);
   public final int normalColor = GameMidlet.makeArgb(192, 192, 192);
   public final int selectedColor = GameMidlet.makeArgb(192, 192, 100);
   public final int darkColor = GameMidlet.makeArgb(40, 40, 40);
   public final int paleBlue = GameMidlet.makeArgb(207, 210, 244);
   public final int navyColor = GameMidlet.makeArgb(53, 60, 116);
   public final int highlightColor = GameMidlet.makeArgb(192, 192, 0);
   public final int boxColor = GameMidlet.makeArgb(20, 20, 20);
   /**
    * smallFont is bold and tinyFont plain, both small system faces; font is the one
    * layoutForScreen picks and is null until then.
    */
   public final Font smallFont;
   public Font font;
   public final Font tinyFont;
   /**
    * Top-left of menu and page text; some layouts add the view origin to it.
    */
   public int textLeft;
   public int contentTop;
   public int spareA;
   /**
    * Stage of the game on screen 3: 0 choosing a start layout, 1 rearranging the bottom four rows,
    * 2 playing, 3 finished (set by onGameOver). Stored in record 1.
    */
   public int phase;
   /**
    * 1 while a piece is held at dragCol, dragRow and the cursor looks for a target; 0 otherwise.
    */
   public int dragState;
   /**
    * Row of BoardLayout.layoutTable used for the start layout: phase 0 cycles 0 to 12, and mode 1
    * uses 13.
    */
   public int levelIndex;
   /**
    * Whether loadBoardLayout reversed each row of the chosen layout.
    */
   public boolean mirrored;
   /**
    * When set, drawBoard shows hidden cards face up.
    */
   public boolean revealAll;
   /**
    * Set when play starts and cleared by onGameOver. It decides whether record 1 is read at start
    * and written by saveRecords, enables the first main menu item, and makes starting a new game
    * ask first.
    */
   public boolean hasSavedGame;
   /**
    * The two cards of an exchange. Their rank is value % 13, and drawing uses sprite row 0 for
    * values above 13.
    */
   public int cardA;
   public int cardB;
   /**
    * Set by showExchange while the exchange rack is up; drawBoard also uses it to keep the moving
    * cells drawn.
    */
   public boolean pairSelected;
   /**
    * Set when select on the new game page meets a saved game; the popup then takes the keys until
    * it is confirmed or dismissed.
    */
   public boolean confirmShown;
   /**
    * Cursor cell on the 10 by 10 board, columns and rows 0 to 9.
    */
   public int cursorCol;
   public int cursorRow;
   /**
    * Cell of the held piece, -1 when none.
    */
   public int dragCol;
   public int dragRow;
   /**
    * Board and rules of the current game, replaced by startGame and by reading record 1.
    */
   public GameLogic session;
   /**
    * 0 or 1, toggled in phase 0. When 1, card values are drawn with the other side's sprites and
    * session.turn starts at 1.
    */
   public int sideFlipped;
   /**
    * Cells of the last move as row * 10 + col, -1 when none. drawGame marks them and animateMove
    * slides between them.
    */
   public int toCell;
   public int fromCell;
   /**
    * Frame counter of the intro on screen 9.
    */
   public int introTimer;
   /**
    * 0 idle, -1 bands closing, 1 bands opening; onKeyEvent ignores keys while it is not 0.
    */
   public static int transitionState = 0;
   /**
    * Height in pixels of each black band, changed by 15 per tick.
    */
   public static int transitionOffset = 0;
   /**
    * Screen loaded and requested once the bands have met.
    */
   public static int transitionTarget = 0;
   /**
    * Pixels each exchange piece has slid toward the rack center, 0 to pieceWidth / 2.
    */
   public static int shakeOffset = 0;
   /**
    * Set by showExchange. While set, tick only advances shakeOffset, and the next key in phase 2
    * closes the exchange.
    */
   public static boolean capturing = false;
   /**
    * 0 none, 1 slide between toCell and fromCell, 2 slide from the drag cell toward the cursor
    * cell. animStep counts pixels up to cellPitch, and animDx, animDy are the differences in
    * columns and rows.
    */
   public static int animType;
   public static int animStep;
   public static int animDx;
   public static int animDy;
   public boolean spareFlag;
   /**
    * Board grid: cell (col, row) has its top-left corner at col * cellPitch + boardLeft, row *
    * cellPitch + boardTop.
    */
   public int cellPitch;
   public int boardLeft;
   public int boardTop;
   public boolean extraFlag;
   public int spareCount;
   /**
    * Help section being shown (0 to 11) and the section whose text TextPager last wrapped.
    */
   public int helpSection;
   public int lastHelpSection;
   public static StringBuffer[] stringBuffers = null;
   /**
    * Last page of lines read from TextPager by the help and exit-prompt drawing.
    */
   public static String[] pageLines = null;

   /**
    * Only reads resources and sets defaults. Layout metrics and font stay unset until initGame
    * calls layoutForScreen, and no records are read here.
    */
   public Game() {
      this.whiteText = 0xFFFFFF;
      this.grayColor = GameMidlet.makeArgb(145, 145, 145);
      this.whiteColor = 0xFFFFFF;
      this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.textLeft = 25 + GameMidlet.viewX;
      this.contentTop = 72 + GameMidlet.viewY;
      this.spareA = 0;
      this.phase = 0;
      this.dragState = 0;
      this.levelIndex = 0;
      this.mirrored = false;
      this.revealAll = false;
      this.hasSavedGame = false;
      this.cardA = -1;
      this.cardB = -1;
      this.pairSelected = false;
      this.confirmShown = false;
      this.cursorCol = 0;
      // The cursor starts on the bottom row, inside rows 6 to 9, the only rows phase 1 allows.
      this.cursorRow = 9;
      this.dragCol = -1;
      this.dragRow = -1;
      this.sideFlipped = 0;
      this.introTimer = 0;
      this.spareFlag = false;
      this.cellPitch = 17;
      this.boardLeft = 3;
      this.boardTop = 3;
      this.extraFlag = false;
      this.spareCount = 0;
      this.helpSection = 0;
      this.lastHelpSection = -1;
      // Starts on screen 9, the timed intro in render.
      GameMidlet.currentScreen = 9;
      // Six image slots: 0 holds the current screen's picture and is replaced on each screen
      // change, 1 and 2 the small and large piece sheets, 3 and 4 the thinking pictures, 5 the
      // arrows.
      GameMidlet.images = new Image[6];

      for (int i = 0; i < 6; ++i) {
         GameMidlet.images[i] = null;
      }

      // These options can only start on where the device supports them. serializeState and the
      // options menu keep the same rule.
      this.bombRules = GameMidlet.bombRulesSupported;
      this.musicOn = GameMidlet.audioSupported;
      TextResource resource = new TextResource();
      resource.resourcePath = "/dat/settings.dat";
      // Entries 0 and 1 are joined as width x height. Only the exact text 176x220 selects
      // wideScreen, so entries 176 and 208 give false.
      this.wideScreen = (resource.lookupString(0) + "x" + resource.lookupString(1)).compareTo("176x220") == 0;
      // Entries 2 to 10 are flags that are on only when the entry is exactly 1; any other text,
      // including an empty one, means off.
      this.plainBackground = resource.lookupString(2).compareTo("1") == 0;
      tinyFontFlag = resource.lookupString(3).compareTo("1") == 0;
      showSoftKeys = resource.lookupString(4).compareTo("1") == 0;
      soundEnabled = resource.lookupString(5).compareTo("1") == 0;
      extraOption = resource.lookupString(6).compareTo("1") == 0;
      this.fastBlink = resource.lookupString(7).compareTo("1") == 0;
      this.skipBomb = resource.lookupString(8).compareTo("1") == 0;
      volumeEnabled = resource.lookupString(9).compareTo("1") == 0;
      imageFlag = resource.lookupString(10).compareTo("1") == 0;
      // Entries 20 and 21 follow the same rule, and an empty entry is handled explicitly as off.
      String hintSetting = resource.lookupString(20);
      if (hintSetting.compareTo("") == 0) {
         hintOn = false;
      } else {
         hintOn = hintSetting.compareTo("1") == 0;
      }

      String quitSetting = resource.lookupString(21);
      if (quitSetting.compareTo("") == 0) {
         quitOnLose = false;
      } else {
         quitOnLose = quitSetting.compareTo("1") == 0;
      }

      resource.resourcePath = "/dat/text.dat";
      String content = resource.loadText();
      // The first two characters are the entry count, so a file starting with 46 fills texts[0] to
      // texts[45]. That prefix must parse as a number, because this parse is outside the try.
      int count = Integer.valueOf(content.substring(0, 2));
      texts = new String[count];
      String[] entries = resource.parseEntries(content);

      // If entries has fewer items than the count, the copy throws and texts becomes null, so
      // every getText call returns an empty string.
      try {
         for (int i = 0; i < count; ++i) {
            texts[i] = entries[i];
         }
      } catch (Exception ex) {
         texts = null;
      }

      // This stays false until initGame, so saveRecords writes no records before the stored ones
      // have been read.
      recordsLoaded = false;
      this.resetCounters();
   }

   private void resetCounters() {
      winCount = 0;
      loseCount = 0;
      bestScore = 0;
   }

   /**
    * Fills every size field from one of four fixed sets: 128 wide (128 or 160 high) when
    * smallScreen or midScreen is set, else 176x220 when wideScreen, 208x208 when squareScreen,
    * otherwise 240x320. On the 128 set the board spans 10 × 12 = 120 pixels, starting 4 pixels in.
    */
   private void layoutForScreen() {
      if (!this.smallScreen && !this.midScreen) {
         if (this.wideScreen) {
            this.screenWidth = 176;
            this.screenHeight = 220;
            this.textLeft = 30 + GameMidlet.viewX;
            this.contentTop = 65 + GameMidlet.viewY;
            this.cellPitch = 17;
            this.boardLeft = 3;
            this.boardTop = 20;
            this.cellWidth = 17;
            this.cellHeight = 17;
            this.cellStride = 17;
            this.pieceWidth = 22;
            this.pieceHeight = 22;
            this.pieceStride = 24;
            this.borderWidth = 2;
            GameMidlet.scratch = 16;
            this.font = this.smallFont;
            this.think1X = 68;
            this.think1Y = 101;
            this.think2X = 48;
            this.think2Y = 93;
         } else if (this.squareScreen) {
            this.screenWidth = 208;
            this.screenHeight = 208;
            // The square and 240x320 sets use fixed text positions without the view offset.
            this.textLeft = 20;
            this.contentTop = 60;
            this.cellPitch = 18;
            this.boardLeft = 13;
            this.boardTop = 3;
            this.cellWidth = 18;
            this.cellHeight = 18;
            this.cellStride = 18;
            this.pieceWidth = 24;
            this.pieceHeight = 24;
            this.pieceStride = 24;
            this.borderWidth = 2;
            this.font = this.smallFont;
            this.think1X = 80;
            this.think1Y = 88;
            this.think2X = 60;
            this.think2Y = 75;
         } else {
            this.screenWidth = 240;
            this.screenHeight = 320;
            this.textLeft = 35;
            this.contentTop = 125;
            this.cellPitch = 22;
            this.boardLeft = 10;
            this.boardTop = 47;
            this.cellWidth = 22;
            this.cellHeight = 22;
            this.cellStride = 22;
            this.pieceWidth = 24;
            this.pieceHeight = 24;
            this.pieceStride = 24;
            this.borderWidth = 2;
            this.font = this.smallFont;
            this.think1X = 89;
            this.think1Y = 150;
            this.think2X = 68;
            this.think2Y = 138;
         }
      } else {
         this.screenWidth = 128;
         if (this.smallScreen) {
            this.screenHeight = 128;
         }

         if (this.midScreen) {
            this.screenHeight = 160;
         }

         this.textLeft = 32 + GameMidlet.viewX;
         this.contentTop = 35 + GameMidlet.viewY;
         this.cellPitch = 12;
         this.boardLeft = 4;
         this.boardTop = 4;
         this.cellWidth = 12;
         this.cellHeight = 12;
         this.cellStride = 12;
         this.pieceWidth = 16;
         this.pieceHeight = 16;
         this.pieceStride = 17;
         this.borderWidth = 2;
         GameMidlet.scratch = 12;
         this.font = this.smallFont;
         this.think1X = 45;
         this.think1Y = 59;
         this.think2X = 32;
         this.think2Y = 54;
      }

      // The tiny font replaces the font chosen by any set.
      if (tinyFontFlag) {
         this.font = this.tinyFont;
      }

      // The row height for menus and pages is the chosen font's height plus one, whichever set ran
      // above.
      GameMidlet.scratch = this.font.getHeight() + 1;
      this.softKeyPad = 2;
      // Soft keys sit on the last font-high line of the view, e.g. 220 - 15 = 205 with a 15-pixel
      // font.
      this.softKeyY = GameMidlet.viewHeight - this.font.getHeight();
   }

   /**
    * Prepares a game for mode 0 (phase 0, with the player choosing a layout from 0) or mode 1
    * (phase 1, layout 13, GameLogic built with true). The old session is dropped before the new
    * one is made, so its memory can be reclaimed first.
    */
   public final void startGame(int mode) {
      this.faceUpCell = -1;
      this.stopSound(0);
      this.pairSelected = false;
      capturing = false;
      if (this.session != null) {
         this.session = null;
         System.gc();
      }

      switch (mode) {
         case 0:
            this.phase = 0;
            this.levelIndex = 0;
            this.session = new GameLogic(this, false);
            break;
         case 1:
            this.phase = 1;
            this.levelIndex = 13;
            this.session = new GameLogic(this, true);
            break;
         default:
            break;
      }

      // layoutText must run after phase is set, because it chooses the hint text by phase.
      this.layoutText();
      this.gameType = mode;
      this.dragState = 0;
      this.mirrored = false;
      this.cursorCol = 0;
      this.cursorRow = 9;
      this.dragCol = -1;
      this.dragRow = -1;
      this.sideFlipped = 0;
      this.toCell = -1;
      this.fromCell = -1;
      // Writes the start layout into rows 6 to 9 of the new board, so the session must already
      // exist.
      this.loadBoardLayout(this.levelIndex, false);
   }

   /**
    * Called once per frame. When the timer reaches 0 the state flips and a new count starts. With
    * fastBlink, false lasts 7 calls (6 counted plus the flip) and true lasts 2; without it they
    * last 13 and 3.
    */
   public final void toggleBlink() {
      if (this.blinkTimer == 0) {
         if (this.blinkState) {
            this.blinkTimer = this.fastBlink ? 6 : 12;
            this.blinkState = false;
         } else {
            this.blinkTimer = this.fastBlink ? 1 : 2;
            this.blinkState = true;
         }
      } else {
         --this.blinkTimer;
      }

   }

   // Draws one of the four arrows (up, down, left, right) from the arrows image.
   public final void drawCell(int type, int x, int y, boolean blink) {
      int srcX = 0;
      int srcY = 0;
      int cellWidth = 0;
      int cellHeight = 0;
      // Types 0 and 1 are 8 by 9 pictures in the sheet's top row; types 2 and 3 are 16 by 8 in the
      // rows starting at y 9 and 17. blink chooses which column is used.
      switch (type) {
         case 0:
            srcX = blink ? 16 : 24;
            srcY = 0;
            cellWidth = 8;
            cellHeight = 9;
            break;
         case 1:
            srcX = blink ? 0 : 8;
            srcY = 0;
            cellWidth = 8;
            cellHeight = 9;
            break;
         case 2:
            srcX = blink ? 16 : 0;
            srcY = 9;
            cellWidth = 16;
            cellHeight = 8;
            break;
         case 3:
            srcX = blink ? 16 : 0;
            srcY = 17;
            cellWidth = 16;
            cellHeight = 8;
            break;
         default:
            break;
      }

      // Slot 5 is where loadScreenImages puts the arrows. Any drawing error is ignored, so the
      // rest of the caller's frame is still drawn.
      try {
         GameMidlet.drawClippedImage(x, y, srcX, srcY, cellWidth, cellHeight, 5);
      } catch (Exception ex) {
      }

   }

   /**
    * Returns "" for an index outside the table or when texts is null, so draw code can join
    * results without checks.
    */
   public final String getText(int i) {
      try {
         return texts[i];
      } catch (Exception ex) {
         return "";
      }
   }

   // Record 0 holds settings and statistics, record 1 the saved game.
   public final void initGame() {
      // Layout comes first, because the font and sizes it sets are used by every draw method.
      this.layoutForScreen();

      try {
         // If reading record 0 throws, defaults are taken and written back, so the next start
         // finds a record.
         this.reloadRecord(0);
      } catch (Exception ex) {
         GameMidlet.tickCount = 0;
         this.musicOn = GameMidlet.audioSupported;
         this.hasSavedGame = false;
         this.saveRecord(0);
      }

      // Record 1 is read only when record 0 says a game was saved.
      if (this.hasSavedGame) {
         this.loadRecord(1);
      }

      recordsLoaded = true;
      // Sound slot 0 is shared by the intro, victory and defeat music. Slots 1 to 3 hold the
      // exchange effects that playExchangeSound plays.
      if (GameMidlet.audioSupported) {
         // Four sound slots are prepared, matching the slot numbers that loadSound and playLoop
         // use here.
         this.initPlayers(4);
         this.loadSound("bomb", 1);
         this.loadSound("winpiece", 2);
         this.loadSound("losepiece", 3);
      }

   }

   /**
    * Copies the 40 entries of layoutTable[level] into cells 60 to 99, the bottom four rows; all
    * other cells are left as they are.
    */
   public void loadBoardLayout(int level, boolean mirror) {
      int i;
      if (!mirror) {
         for (i = 0; i < 40; ++i) {
            this.session.board.cards[i + 60] = BoardLayout.layoutTable[level][i];
         }
      } else {
         for (i = 0; i < 40; ++i) {
            // Mirroring reverses each row of ten: entry i is taken from index 10 * (i / 10) + 9 -
            // i % 10, so i = 12 reads 17 and i = 0 reads 9.
            this.session.board.cards[i + 60] = BoardLayout.layoutTable[level][10 * (i / 10) + 9 - Math.abs(i % 10)];
         }
      }

   }

   /**
    * Waits for a repaint, then creates the view-sized offscreen board when imageFlag is set. If
    * creation fails, imageFlag is cleared and the board is drawn directly from then on.
    */
   public final void startLevel() {
      this.repaintAndWait();
      if (imageFlag) {
         try {
            this.boardImage = Image.createImage(GameMidlet.viewWidth, GameMidlet.viewHeight);
         } catch (Exception ex) {
            imageFlag = false;
         }
      }

   }

   public final void changeScreen(int screenId) {
   }

   /**
    * helpTexts[0] comes from controls.dat and entries 1..count from help.dat. drawHelpPages
    * indexes it by helpSection 0..11, so help.dat needs at least 11 entries. Any failure leaves
    * helpTexts null and the help box empty.
    */
   public final void loadHelp() {
      try {
         TextResource resource = new TextResource();
         resource.resourcePath = "/dat/help.dat";
         String content = resource.loadText();
         int count = Integer.valueOf(content.substring(0, 2));
         helpTexts = new String[count + 1];
         String[] entries = resource.parseEntries(content);

         for (int i = 0; i < count; ++i) {
            helpTexts[i + 1] = entries[i];
         }

         resource.resourcePath = "/dat/controls.dat";
         String[] controls = resource.parseEntries(resource.loadText());
         helpTexts[0] = controls[0];
      } catch (Exception ex) {
         System.out.println("error:: " + ex);
         helpTexts = null;
      }

   }

   /**
    * Loads what a screen needs before it is shown; tick calls it with the transition target just
    * before GameMidlet.requestScreen. Slot 0 is replaced each time, while the piece sheets in
    * slots 1 and 2 are loaded only when empty. Where soundEnabled is set, the screen's soft key
    * texts go to onEvent.
    */
   public final void loadScreenImages(int screen) {
      switch (screen) {
         case 1:
            // The splash screen loads the intro music and the pictures that drawGame and drawCell
            // use later.
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
               this.loadSound("intro", 0);
            }

            GameMidlet.images[0] = GameMidlet.loadImage("splash");
            GameMidlet.images[3] = GameMidlet.loadImage("think1");
            GameMidlet.images[4] = GameMidlet.loadImage("think2");
            GameMidlet.images[5] = GameMidlet.loadImage("arrows");
            break;
         case 2:
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
               this.loadSound("intro", 0);
            }

            GameMidlet.images[0] = GameMidlet.loadImage("menu");
            if (soundEnabled) {
               this.onEvent(this.getText(4), this.getText(9));
            }

            // Music starts looping only when it is on and the game is not paused.
            if (this.musicOn && GameMidlet.audioSupported && !paused) {
               this.playLoop(-1, 0, volume);
            }
            break;
         case 3:
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
            }

            // Entering the board stops the music; the exchange sounds are loaded when needed.
            GameMidlet.images[0] = GameMidlet.loadImage("board");
            if (GameMidlet.images[1] == null) {
               GameMidlet.images[1] = GameMidlet.loadImage("pieces_17");
            }

            if (GameMidlet.images[2] == null) {
               GameMidlet.images[2] = GameMidlet.loadImage("pieces_24");
            }

            if (soundEnabled) {
               // The soft key texts follow phase and match the labels drawGame draws for it.
               switch (this.phase) {
                  case 0:
                     this.onEvent(this.getText(21), this.getText(16));
                     break;
                  case 1:
                     this.onEvent(this.getText(21), null);
                     break;
                  case 2:
                     this.onEvent(this.getText(23), this.getText(22));
                     break;
                  case 3:
                     this.onEvent(this.getText(23), this.getText(1));
                     break;
                  default:
                     break;
               }
            }

            // The cached board is redrawn because slot 0 again holds the board background it
            // copies.
            if (imageFlag && this.boardImage != null) {
               try {
                  this.drawBoard(this.boardImage.getGraphics(), 0);
               } catch (Exception ex) {
               }
            }
            break;
         case 4:
            // With plainBackground, drawCapturedPieces draws its own boxes, and slot 0 keeps the
            // previous picture.
            if (!this.plainBackground) {
               GameMidlet.images[0] = GameMidlet.loadImage("graveyard");
            }

            if (GameMidlet.images[1] == null) {
               GameMidlet.images[1] = GameMidlet.loadImage("pieces_17");
            }

            if (soundEnabled) {
               this.onEvent(null, this.getText(3));
            }
            break;
         case 5:
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
               this.loadSound("intro", 0);
            }

            GameMidlet.images[0] = GameMidlet.loadImage("board");
            if (GameMidlet.images[2] == null) {
               GameMidlet.images[2] = GameMidlet.loadImage("pieces_24");
            }

            // Help text is reloaded each time the help screen is entered.
            this.loadHelp();
            if (soundEnabled) {
               this.onEvent(null, this.getText(22));
            }

            if (this.musicOn && GameMidlet.audioSupported && !paused) {
               this.playLoop(-1, 0, volume);
            }
            break;
         // Result screens load their music into slot 0; onGameOver then plays it once.
         case 7:
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
               this.loadSound("victory", 0);
            }

            GameMidlet.images[0] = GameMidlet.loadImage("victory");
            if (soundEnabled) {
               this.onEvent(null, this.getText(3));
            }
            break;
         case 8:
            if (GameMidlet.audioSupported) {
               this.stopSound(-1);
               this.loadSound("defeat", 0);
            }

            GameMidlet.images[0] = GameMidlet.loadImage("defeat");
            if (soundEnabled) {
               this.onEvent(null, this.getText(3));
            }
            break;
         default:
            break;
      }

   }

   /**
    * Stops all sound; render then draws only the pause box until resume.
    */
   public final void pauseGame() {
      paused = true;
      resumed = false;
      this.stopSound(-1);
      if (soundEnabled) {
         this.onPause();
      }

   }

   /**
    * Clears paused and sets resumed, so tick restarts the menu music on its next call.
    */
   public final void resume() {
      paused = false;
      resumed = true;
      if (soundEnabled) {
         this.onResume();
      }

   }

   /**
    * Reads when in is non-null, otherwise writes when out is non-null; slot 0 is options and
    * statistics, slot 1 the saved game. Both branches must list the same fields in the same order.
    * Record 0 is 3 booleans and 5 ints, 23 bytes; record 1 is 2997 bytes (77 header, 320
    * graveyards, 500 cells, 2100 pieces). Any exception is swallowed, so a short stream leaves
    * fields partly read.
    */
   public final void serializeState(int slot, DataInputStream in, DataOutputStream out) {
      try {
         int i;
         if (slot == 0) {
            if (in != null) {
               this.musicOn = in.readBoolean() && GameMidlet.audioSupported;
               GameMidlet.tickCount = in.readInt();
               this.hasSavedGame = in.readBoolean();
               loseCount = in.readInt();
               winCount = in.readInt();
               bestScore = in.readInt();
               volume = in.readInt();
               this.bombRules = in.readBoolean() && GameMidlet.bombRulesSupported;
            } else if (out != null) {
               out.writeBoolean(this.musicOn);
               out.writeInt(GameMidlet.tickCount);
               out.writeBoolean(this.hasSavedGame);
               out.writeInt(loseCount);
               out.writeInt(winCount);
               out.writeInt(bestScore);
               out.writeInt(volume);
               out.writeBoolean(this.bombRules);
            }
         }

         if (slot == 1) {
            if (in != null) {
               if (this.session != null) {
                  this.session = null;
                  System.gc();
               }

               // A fresh session is built with false and then overwritten field by field from the
               // stream.
               this.session = new GameLogic(this, false);
               this.session.winner = in.readInt();
               this.session.turn = in.readInt();
               this.gameType = in.readInt();
               this.phase = in.readInt();
               this.dragState = in.readInt();
               this.levelIndex = in.readInt();
               this.mirrored = in.readBoolean();
               this.cursorCol = in.readInt();
               this.cursorRow = in.readInt();
               this.dragCol = in.readInt();
               this.dragRow = in.readInt();
               this.sideFlipped = in.readInt();
               this.toCell = in.readInt();
               this.fromCell = in.readInt();
               this.session.board.side1From = in.readInt();
               this.session.board.side1To = in.readInt();
               this.session.board.side2From = in.readInt();
               this.session.board.side2To = in.readInt();
               this.session.board.graveyardCount = in.readInt();
               this.session.board.graveyard2Count = in.readInt();

               for (i = 0; i < 40; ++i) {
                  this.session.board.graveyard[i] = in.readInt();
               }

               for (i = 0; i < 40; ++i) {
                  this.session.board.graveyard2[i] = in.readInt();
               }

               // Each cell is an int card followed by a boolean revealed mark, per cell.
               for (i = 0; i < 100; ++i) {
                  this.session.board.cards[i] = in.readInt();
                  this.session.board.revealed[i] = in.readBoolean();
               }

               // Moves are recomputed for the restored turn only after all 100 cells are read,
               // because they depend on the board.
               this.session.board.collectMoves(this.session.turn);

               // Piece data for all 100 cells, in the same order as the write branch.
               for (i = 0; i < 100; ++i) {
                  this.session.driver.pieces[i].owner = in.readInt();
                  this.session.driver.pieces[i].invincible = in.readBoolean();
                  this.session.driver.pieces[i].coverageZone = in.readInt();
                  this.session.driver.pieces[i].role = in.readInt();
                  this.session.driver.pieces[i].targetSquare = in.readInt();
                  this.session.driver.pieces[i].rank = in.readInt();
               }
            } else if (out != null) {
               // The write branch reads session fields, so a session must exist whenever record 1
               // is written.
               out.writeInt(this.session.winner);
               out.writeInt(this.session.turn);
               out.writeInt(this.gameType);
               out.writeInt(this.phase);
               out.writeInt(this.dragState);
               out.writeInt(this.levelIndex);
               out.writeBoolean(this.mirrored);
               out.writeInt(this.cursorCol);
               out.writeInt(this.cursorRow);
               out.writeInt(this.dragCol);
               out.writeInt(this.dragRow);
               out.writeInt(this.sideFlipped);
               out.writeInt(this.toCell);
               out.writeInt(this.fromCell);
               out.writeInt(this.session.board.side1From);
               out.writeInt(this.session.board.side1To);
               out.writeInt(this.session.board.side2From);
               out.writeInt(this.session.board.side2To);
               out.writeInt(this.session.board.graveyardCount);
               out.writeInt(this.session.board.graveyard2Count);

               for (i = 0; i < 40; ++i) {
                  out.writeInt(this.session.board.graveyard[i]);
               }

               for (i = 0; i < 40; ++i) {
                  out.writeInt(this.session.board.graveyard2[i]);
               }

               for (i = 0; i < 100; ++i) {
                  out.writeInt(this.session.board.cards[i]);
                  out.writeBoolean(this.session.board.revealed[i]);
               }

               for (i = 0; i < 100; ++i) {
                  out.writeInt(this.session.driver.pieces[i].owner);
                  out.writeBoolean(this.session.driver.pieces[i].invincible);
                  out.writeInt(this.session.driver.pieces[i].coverageZone);
                  out.writeInt(this.session.driver.pieces[i].role);
                  out.writeInt(this.session.driver.pieces[i].targetSquare);
                  out.writeInt(this.session.driver.pieces[i].rank);
               }
            }
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Draws one frame: only the pause box when paused, otherwise the page for
    * GameMidlet.currentScreen, then the transition bands on top.
    */
   public final void render() {
      if (paused) {
         this.drawPause();
         return;
      }

      switch (GameMidlet.currentScreen) {
         case 1:
            GameMidlet.fillBackground(this.whiteColor);
            if (GameMidlet.images[0] != null) {
               GameMidlet.drawImageAnchored(0, 0, 0, 0);
            }
            break;
         case 2:
            this.drawMenu();
            break;
         case 3:
            this.drawGame();
            break;
         case 4:
            this.drawCapturedPieces();
            break;
         case 5:
            this.drawHelpPages();
            break;
         case 7:
            this.drawResult();
            break;
         case 8:
            this.drawResult();
            break;
         case 9:
            // Screen 9 shows one logo for frames 0 to 29 and a second for 30 to 59, draws nothing
            // for 60 to 98, and at 99 loads the splash screen and requests it. A key on this
            // screen sets introTimer to 99 to skip ahead.
            if (this.introTimer < 30) {
               GameMidlet.fillBackground(this.whiteColor);
               GameMidlet.images[0] = GameMidlet.loadImage("cmcc_60");
               if (GameMidlet.images[0] != null) {
                  GameMidlet.drawImageAnchored(GameMidlet.viewWidth >> 1, GameMidlet.viewHeight >> 1, 0, Graphics.HCENTER | Graphics.VCENTER);
               }
            } else if (this.introTimer < 60) {
               GameMidlet.fillBackground(this.whiteColor);
               GameMidlet.images[0] = GameMidlet.loadImage("jumbologo");
               if (GameMidlet.images[0] != null) {
                  GameMidlet.drawImageAnchored(GameMidlet.viewWidth >> 1, GameMidlet.viewHeight >> 1, 0, Graphics.HCENTER | Graphics.VCENTER);
               }
            } else if (this.introTimer >= 99) {
               this.loadScreenImages(1);
               GameMidlet.requestScreen(1);
            }

            // Once the value before the increment exceeds 100 it is set back to 99, so the counter
            // stays bounded while the request is pending.
            if (this.introTimer++ > 100) {
               this.introTimer = 99;
            }
            break;
         default:
            if (GameMidlet.images[0] != null) {
               GameMidlet.fillBackground(this.whiteColor);
               GameMidlet.drawImageAnchored(GameMidlet.viewWidth >> 1, GameMidlet.viewHeight >> 1, 0, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
      }

      // The bands grow inward from the top and bottom edges by transitionOffset.
      if (transitionState != 0) {
         try {
            GameMidlet.graphics.setColor(0);
            GameMidlet.graphics.fillRect(0, 0, GameMidlet.viewWidth, transitionOffset);
            GameMidlet.graphics.fillRect(0, GameMidlet.viewHeight - transitionOffset, GameMidlet.viewWidth, transitionOffset);
         } catch (Exception ex) {
         }

         // While closing, text 0 is drawn in a framed box centered on the view, 20 pixels wider
         // and taller than the text.
         if (transitionState < 0) {
            try {
               GameMidlet.graphics.setColor(0);
               GameMidlet.graphics.fillRect((GameMidlet.viewWidth - this.smallFont.stringWidth(this.getText(0)) >> 1) - 10, (GameMidlet.viewHeight >> 1) - 10, this.smallFont.stringWidth(this.getText(0)) + 20, this.smallFont.getHeight() + 20);
               GameMidlet.graphics.setColor(this.highlightColor);
               GameMidlet.graphics.drawRect((GameMidlet.viewWidth - this.smallFont.stringWidth(this.getText(0)) >> 1) - 10 + 2, (GameMidlet.viewHeight >> 1) - 10 + 2, this.smallFont.stringWidth(this.getText(0)) + 20 - 4 - 1, this.smallFont.getHeight() + 20 - 4 - 1);
               GameMidlet.graphics.setFont(this.smallFont);
            } catch (Exception ex) {
            }

            GameMidlet.drawCenteredText(this.getText(0), 0, GameMidlet.viewHeight >> 1, GameMidlet.viewWidth, this.whiteColor, false);
         }
      }

   }

   /**
    * Draws the two graveyards with ten pieces per row, graveyard at y 37 and graveyard2 at y 124,
    * from the small sheet: the sprite column is the piece value and the sprite row is the side.
    */
   public void drawCapturedPieces() {
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         GameMidlet.fillBackground(this.backColor);
         int xOffset = 0;
         int topY = 37;
         int bottomY = 124;
         if (!this.plainBackground) {
            GameMidlet.drawImage(0, 0, 0);
         } else {
            int boxLeft = xOffset + 2;
            // Width for ten cells plus margins: with 12-pixel cells and boardLeft 4 it is 96 + 24
            // + 4 - 1 = 123.
            int boxWidth = (this.cellWidth << 3) + (this.cellWidth << 1) + (this.boardLeft - 2 << 1) - 1;
            // Height for four rows: with 12-pixel cells and boardTop 4 it is 48 + 4 + 1 = 53.
            int boxHeight = (this.cellHeight << 2) + (this.boardTop - 2 << 1) + 1;
            GameMidlet.graphics.setColor(0);
            GameMidlet.graphics.fillRect(boxLeft - 1, topY, boxWidth + 3, boxHeight + 3);
            GameMidlet.graphics.fillRect(boxLeft - 1, bottomY, boxWidth + 3, boxHeight + 3);
            GameMidlet.graphics.setColor(this.highlightColor);
            GameMidlet.graphics.drawRect(boxLeft, topY + 1, boxWidth, boxHeight);
            GameMidlet.graphics.drawRect(boxLeft, bottomY + 1, boxWidth, boxHeight);
         }

         boolean drawnA = false;

         for (int i = 0; i < this.session.board.graveyardCount; ++i) {
            int piece = this.session.board.graveyard[i];
            // graveyard pieces use sprite row sideFlipped, and graveyard2 pieces the other row.
            int side = this.sideFlipped;
            // Piece i lands at column i % 10 and row i / 10, so i = 13 is drawn at column 3 of the
            // second row.
            GameMidlet.drawClippedImage(xOffset + i % 10 * this.cellPitch + this.boardLeft, topY + i / 10 * this.cellPitch, this.cellStride * piece, side * this.cellHeight, this.cellWidth, this.cellHeight, 1);
            // Only the first piece matching the rank that showExchange recorded for this side gets
            // the outline.
            if (!drawnA && (side == 1 && this.rankHiA == piece || side == 0 && this.rankHiB == piece)) {
               drawnA = true;
               GameMidlet.graphics.setColor(this.highlightColor);
               GameMidlet.graphics.drawRect(xOffset + i % 10 * this.cellPitch + this.boardLeft - 1, topY + i / 10 * this.cellPitch - 1, this.cellWidth + 1, this.cellHeight + 1);
            }
         }

         boolean drawnB = false;

         for (int i = 0; i < this.session.board.graveyard2Count; ++i) {
            int piece = this.session.board.graveyard2[i];
            int side = this.sideFlipped == 0 ? 1 : 0;
            GameMidlet.drawClippedImage(xOffset + i % 10 * this.cellPitch + this.boardLeft, bottomY + i / 10 * this.cellPitch, this.cellStride * piece, side * this.cellHeight, this.cellWidth, this.cellHeight, 1);
            if (!drawnB && (side == 1 && this.rankHiA == piece || side == 0 && this.rankHiB == piece)) {
               drawnB = true;
               GameMidlet.graphics.setColor(this.highlightColor);
               GameMidlet.graphics.drawRect(xOffset + i % 10 * this.cellPitch + this.boardLeft - 1, bottomY + i / 10 * this.cellPitch - 1, this.cellWidth + 1, this.cellHeight + 1);
            }
         }

         this.drawSoftKeys(null, this.getText(3), this.highlightColor);
      } catch (Exception ex) {
      }

   }

   /**
    * Starts closing the bands toward screen; tick loads and requests it once the bands meet.
    */
   public final void startTransition(int screen) {
      transitionState = -1;
      transitionTarget = screen;
      transitionOffset = 0;
   }

   /**
    * Sorts the two exchange cards into foe and comrades and records their ranks for the graveyard
    * outline. Normally foe is the card of higher rank and comrades the lower one; equal ranks make
    * both the same card, cardA.
    */
   public final void showExchange() {
      this.pairSelected = true;
      shakeOffset = 0;
      capturing = true;
      int rankA = this.cardA % 13;
      int rankB = this.cardB % 13;
      int foe = rankA < rankB ? this.cardB : this.cardA;
      int comrades = rankA > rankB ? this.cardB : this.cardA;
      // Rank 11 reverses this: against any rank but 8, the rank-11 card becomes comrades; against
      // rank 8, the rank-8 card is comrades and the rank-11 card is foe.
      if (rankA == 11 || rankB == 11) {
         if (rankA != 8 && rankB != 8) {
            foe = rankA == 11 ? this.cardB : this.cardA;
            comrades = rankA == 11 ? this.cardA : this.cardB;
         } else {
            comrades = rankA == 8 ? this.cardA : this.cardB;
            foe = rankA == 11 ? this.cardA : this.cardB;
         }
      }

      // cardA of rank 10 against cardB of rank 1 makes cardA comrades, the opposite of the plain
      // order.
      if (rankA == 10 && rankB == 1) {
         comrades = this.cardA;
         foe = this.cardB;
      }

      // foe values up to 13 give side 1 and values above 13 side 0, swapped when sideFlipped is 1.
      int side = foe > 13 ? 0 : 1;
      if (this.sideFlipped == 1) {
         side = 1 - side;
      }

      // The face-up cell is fromCell on turn 2 and the cursor cell otherwise.
      if (this.session.turn == 2) {
         this.faceUpCell = this.fromCell;
      } else {
         this.faceUpCell = this.cursorCol + this.cursorRow * 10;
      }

      // Equal ranks set both outline ranks and show no face-up cell. Example: cardA 16 (rank 3)
      // and cardB 5 (rank 5) give foe 5, side 1 when not flipped, so rankHiA is 5 and rankLoA is
      // 3.
      if (comrades == foe) {
         this.rankHiA = foe % 13;
         this.rankHiB = this.rankHiA;
         this.faceUpCell = -1;
      } else if (side == 0) {
         this.rankHiB = foe % 13;
         this.rankLoB = comrades % 13;
      } else {
         this.rankHiA = foe % 13;
         this.rankLoA = comrades % 13;
      }

   }

   /**
    * won starts true when cardA's rank is lower, or when cardA is rank 10 against rank 1; it is
    * inverted on turn 2 and forced false for equal ranks. Example: ranks 4 and 7 on turn 1 give
    * won true, and on turn 2 false.
    */
   public final void playExchangeSound() {
      int rankA = this.cardA % 13;
      int rankB = this.cardB % 13;
      boolean won = rankA < rankB || rankA == 10 && rankB == 1;
      if (this.session.turn == 2) {
         won = !won;
      }

      // bombCapture is worked out apart from the sound branch, so it takes effect even with the
      // music off.
      boolean bombCapture = this.bombRules && (rankA == 11 || rankB == 11) && rankA != 8 && rankB != 8;
      if (rankA == rankB) {
         won = false;
      }

      // No sound plays if either card is rank 12. Otherwise: with no rank 11, the win or lose
      // sound follows won; rank 11 without rank 8 plays the bomb sound; rank 11 with rank 8 plays
      // the lose sound on turn 2 and the win sound otherwise.
      if (GameMidlet.audioSupported && this.musicOn && rankA != 12 && rankB != 12) {
         if (rankA != 11 && rankB != 11) {
            if (won) {
               this.stopSound(-1);
               this.loadSound("winpiece", 2);
               this.playLoop(1, 2, volume);
            } else {
               this.stopSound(-1);
               this.loadSound("losepiece", 3);
               this.playLoop(1, 3, volume);
            }
         } else if (rankA != 8 && rankB != 8) {
            if (this.skipBomb) {
               this.playBomb(volume);
            } else {
               this.stopSound(-1);
               this.loadSound("bomb", 1);
               this.playLoop(1, 1, volume);
            }
         } else if (this.session.turn == 2) {
            this.stopSound(-1);
            this.loadSound("losepiece", 3);
            this.playLoop(1, 3, volume);
         } else {
            this.stopSound(-1);
            this.loadSound("winpiece", 2);
            this.playLoop(1, 2, volume);
         }
      }

      // A bomb capture under bombRules calls onTick(0, 1000L).
      if (bombCapture) {
         this.onTick(0, 1000L);
      }

   }

   /**
    * Starts a slide that tick advances. The forward slide uses the cell difference from fromCell
    * to toCell and keeps faceUpCell on the moving piece; e.g. fromCell 63 and toCell 43 give
    * animDx 0 and animDy -2.
    */
   public final void animateMove(boolean forward) {
      animType = forward ? 1 : 2;
      if (forward) {
         if (this.toCell == this.faceUpCell) {
            this.faceUpCell = this.fromCell;
         }

         animDx = this.toCell % 10 - this.fromCell % 10;
         animDy = this.toCell / 10 - this.fromCell / 10;
      } else {
         // The reverse slide runs from the drag cell to the cursor cell and shows no face-up cell.
         this.faceUpCell = -1;
         animDx = this.dragCol - this.cursorCol;
         animDy = this.dragRow - this.cursorRow;
      }

      animStep = 0;
      // The cached board is redrawn now, so drawBoard's rules for the moving cells apply from the
      // first frame.
      if (imageFlag) {
         try {
            this.drawBoard(this.boardImage.getGraphics(), 0);
         } catch (Exception ex) {
         }
      }

   }

   /**
    * Each label is drawn twice, first in black one pixel down and right, then in color, which
    * gives a shadow. The right label's x is measured with smallFont, so it ends softKeyPad pixels
    * from the right edge.
    */
   public final void drawSoftKeys(String left, String right, int color) {
      if (showSoftKeys) {
         if (left != null) {
            GameMidlet.drawText(left, this.softKeyPad + 1, this.softKeyY + 1, 0);
            GameMidlet.drawText(left, this.softKeyPad, this.softKeyY, color);
         }

         if (right != null) {
            GameMidlet.drawText(right, GameMidlet.viewWidth - this.smallFont.stringWidth(right) - this.softKeyPad + 1, this.softKeyY + 1, 0);
            GameMidlet.drawText(right, GameMidlet.viewWidth - this.smallFont.stringWidth(right) - this.softKeyPad, this.softKeyY, color);
         }
      }

   }

   /**
    * Draws the picture in slot 0, or black if that fails, under a framed box holding texts 37 to
    * 39.
    */
   public final void drawPause() {
      String[] pauseText = new String[]{this.getText(37), this.getText(38), this.getText(39)};
      int w0 = this.smallFont.stringWidth(pauseText[0]);
      int w1 = this.smallFont.stringWidth(pauseText[1]);
      int w2 = this.smallFont.stringWidth(pauseText[2]);
      int maxW = w0 < w1 ? w1 : w0;
      if (maxW < w2) {
         maxW = w2;
      }

      // The box is three lines plus 20 pixels high, e.g. 45 + 20 = 65, starting 10 pixels above
      // startY.
      int boxHeight = (this.smallFont.getHeight() << 1) + this.smallFont.getHeight() + 20;
      // The shift binds after the subtractions, so startY = (viewHeight - 3 × height) / 2; a
      // 220-pixel view and a 15-pixel font give 87.
      int startY = GameMidlet.viewHeight - (this.smallFont.getHeight() << 1) - this.smallFont.getHeight() >> 1;

      try {
         GameMidlet.graphics.drawImage(GameMidlet.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
      } catch (Exception ex) {
         GameMidlet.fillBackground(0);
      }

      try {
         GameMidlet.graphics.setColor(0);
         GameMidlet.graphics.fillRect((GameMidlet.viewWidth - maxW >> 1) - 10, startY - 10, maxW + 20, boxHeight);
         GameMidlet.graphics.setColor(this.highlightColor);
         GameMidlet.graphics.drawRect((GameMidlet.viewWidth - maxW >> 1) - 10 + 2, startY - 10 + 2, maxW + 20 - 4 - 1, boxHeight - 4 - 1);
         GameMidlet.graphics.setFont(this.smallFont);
      } catch (Exception ex) {
      }

      GameMidlet.drawCenteredText(pauseText[0], 0, startY, GameMidlet.viewWidth, this.whiteColor, false);
      GameMidlet.drawCenteredText(pauseText[1], 0, startY + this.smallFont.getHeight(), GameMidlet.viewWidth, this.whiteColor, false);
      GameMidlet.drawCenteredText(pauseText[2], 0, startY + (this.smallFont.getHeight() << 1), GameMidlet.viewWidth, this.whiteColor, false);
      if (this.smallScreen) {
         this.drawSoftKeys(this.getText(1), null, this.whiteColor);
      } else {
         this.drawSoftKeys(this.getText(1), null, this.highlightColor);
      }

   }

   /**
    * Wraps text 29 into the view width less 10 pixels per side, sets the page height to all of its
    * lines so it fits on one page, and centers that page vertically.
    */
   public final void drawExitPrompt() {
      int lineHeight = this.font.getHeight();
      int pageWidth = GameMidlet.viewWidth - (10 << 1);
      TextPager.wrapText(this.getText(29), this.font, pageWidth, 1);
      int pageHeight = TextPager.lineCount * lineHeight;
      TextPager.setPageHeight(pageHeight, this.font);
      pageLines = TextPager.currentPage();
      TextPager.drawPage(10, GameMidlet.viewHeight - pageHeight >> 1, pageWidth, pageHeight, 0, this.highlightColor, GameMidlet.graphics, this.font);
      if (this.smallScreen) {
         this.drawSoftKeys(this.getText(28), this.getText(27), this.whiteColor);
      } else {
         this.drawSoftKeys(this.getText(28), this.getText(27), this.highlightColor);
      }

   }

   /**
    * Draws screen 2 for the current menuState: state 0 draws the main list here, the other states
    * go to their page methods, and state 3 draws only the background.
    */
   public final void drawMenu() {
      int row = 0;
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         int rows = 6;
         if (!extraOption) {
            --rows;
         }

         int rowHeight;
         // Rows shrink to fit when the list would run past the screen: 6 rows of 17 pixels need
         // 102, so with 93 pixels free each row gets 93 / 6 = 15.
         if (GameMidlet.scratch * rows > this.screenHeight - this.contentTop) {
            rowHeight = (this.screenHeight - this.contentTop) / rows;
         } else {
            rowHeight = GameMidlet.scratch;
         }

         GameMidlet.drawImage(0, 0, 0);
         switch (menuState) {
            case 0:
               GameMidlet.graphics.setFont(this.font);
               // The first item is dimmed when there is no saved game, unless it is selected.
               GameMidlet.drawCenteredText(this.getText(7), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 0 ? this.selectedColor : (this.hasSavedGame ? this.normalColor : this.dimColor), menuSel == 0);
               GameMidlet.drawCenteredText(this.getText(8), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 1 ? this.selectedColor : this.normalColor, menuSel == 1);
               GameMidlet.drawCenteredText(this.getText(34), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 2 ? this.selectedColor : this.normalColor, menuSel == 2);
               // Row 3 is drawn only with extraOption; the later items then move up a row but keep
               // their menuSel numbers.
               if (extraOption) {
                  GameMidlet.drawCenteredText(this.getText(35), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 3 ? this.selectedColor : this.normalColor, menuSel == 3);
               }

               GameMidlet.drawCenteredText(this.getText(14), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 4 ? this.selectedColor : this.normalColor, menuSel == 4);
               GameMidlet.drawCenteredText(this.getText(15), 0, row++ * rowHeight + this.contentTop, this.screenWidth, menuSel == 5 ? this.selectedColor : this.normalColor, menuSel == 5);
               if (this.smallScreen) {
                  this.drawSoftKeys(this.getText(4), this.getText(9), this.whiteColor);
                  break;
               }

               this.drawSoftKeys(this.getText(4), this.getText(9), this.highlightColor);
               break;
            case 1:
               this.drawOptions();
               break;
            case 2:
               this.drawNewGameMenu();
               break;
            case 4:
               this.drawAboutPage();
               break;
            case 5:
               this.drawScorePage();
               break;
            case 6:
               this.drawExitPrompt();
               break;
            default:
               break;
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Only fills TextPager with the two about.dat entries. drawAboutPage shows them while menuState
    * is 4. maxChars and maxLines go in the same argument positions as the pixel width and height
    * in the other wrapText calls. A failed load leaves TextPager unchanged.
    */
   public final void drawAbout() {
      int maxChars;
      int maxLines;
      if (this.smallScreen || this.midScreen) {
         maxChars = 83;
         maxLines = 90;
      } else if (this.wideScreen) {
         maxChars = 130;
         maxLines = 117;
      } else {
         maxChars = 175;
         maxLines = 175;
      }

      try {
         TextResource resource = new TextResource();
         resource.resourcePath = "/dat/about.dat";
         String content = resource.loadText();
         int count = Integer.valueOf(content.substring(0, 2));
         String[] aboutPages = new String[count];
         String[] entries = resource.parseEntries(content);

         for (int i = 0; i < count; ++i) {
            aboutPages[i] = entries[i];
         }

         // 18 is taken off the height argument, as in drawHelpPages, which leaves room for the
         // arrows.
         TextPager.wrapText(aboutPages[0] + "|" + aboutPages[1], this.tinyFont, maxChars, maxLines - 18);
      } catch (Exception ex) {
      }

   }

   /**
    * Draws the current TextPager page line by line in tinyFont, with an up arrow above it when an
    * earlier page exists and a blinking down arrow below it when a later one exists.
    */
   public final void drawAboutPage() {
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         int x;
         int y;
         if (!this.smallScreen && !this.midScreen) {
            if (this.wideScreen) {
               x = 25;
               y = 74;
            } else if (this.squareScreen) {
               x = this.textLeft;
               y = this.contentTop + 9;
            } else {
               x = this.textLeft;
               y = this.contentTop + 9;
            }
         } else {
            x = 25;
            y = 45;
         }

         int lineHeight = this.tinyFont.getHeight();
         GameMidlet.graphics.setFont(this.tinyFont);
         GameMidlet.graphics.setColor(this.whiteColor);
         String[] currentPage = TextPager.currentPage();
         if (TextPager.hasPrevPage()) {
            // (screenWidth - 8) >> 1 centers the 8-pixel-wide arrow.
            this.drawCell(0, this.screenWidth - 8 >> 1, y - 9, false);
         }

         // y advances one line per line drawn, so the down arrow lands just below the last line.
         for (int line = 0; line < currentPage.length; y += lineHeight) {
            GameMidlet.graphics.drawString(currentPage[line], x, y, 0);
            ++line;
         }

         this.toggleBlink();
         if (TextPager.hasNextPage()) {
            this.drawCell(1, this.screenWidth - 8 >> 1, y, this.blinkState);
         }

         if (this.smallScreen) {
            this.drawSoftKeys(null, this.getText(22), this.whiteColor);
         } else {
            this.drawSoftKeys(null, this.getText(22), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Options rows: 0 turns music on or off and exists only when GameMidlet.audioSupported is set. 1
    * is volume, shown only while music is on and volumeEnabled. 2 is bombRules, shown only when
    * GameMidlet.bombRulesSupported. The left soft key appears only on the toggle rows.
    */
   public final void drawOptions() {
      String leftSoft = null;
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         int centerX = GameMidlet.viewWidth - this.font.stringWidth(this.getText(35)) >> 1;
         int headerY = this.contentTop;
         // The volume row starts where its widest form, the label plus ": 100", would be centered,
         // so the row does not shift as the number changes.
         int contentLeftX = this.screenWidth - this.font.stringWidth(this.getText(2) + ": 100") >> 1;
         // Rows begin two row heights below the header.
         int rowY = headerY + (GameMidlet.scratch << 1);
         GameMidlet.graphics.setColor(this.normalColor);
         GameMidlet.graphics.setFont(this.font);
         GameMidlet.graphics.drawString(this.getText(35), centerX, headerY, 0);
         if (GameMidlet.audioSupported) {
            GameMidlet.drawCenteredText(this.getText(10) + " " + this.getText(this.musicOn ? 11 : 12), 0, rowY, this.screenWidth, menuSel == 0 ? this.selectedColor : this.normalColor, menuSel == 0);
            if (menuSel == 0) {
               leftSoft = this.getText(4);
            }

            rowY += GameMidlet.scratch;
            if (this.musicOn && volumeEnabled) {
               String volumeText = volume + "%";
               // Filled rectangles form small arrows on each side of the value while the volume
               // row is selected; leftBar sits just before the value and rightBar just after it.
               int leftBar = contentLeftX + this.font.stringWidth(this.getText(2) + ": ");
               int valueX = leftBar + 4;
               int rightBar = valueX + this.font.stringWidth(volumeText) + 1;
               int barY = rowY + (this.font.getHeight() - 3 >> 1);
               GameMidlet.drawText(this.getText(2) + ": ", contentLeftX, rowY, menuSel == 1 ? this.selectedColor : this.normalColor);
               if (menuSel == 1) {
                  GameMidlet.graphics.setColor(this.selectedColor);
                  GameMidlet.graphics.fillRect(leftBar, barY, 3, 2);
                  GameMidlet.graphics.fillRect(leftBar + 1, barY - 1, 2, 4);
                  GameMidlet.graphics.fillRect(rightBar, barY, 3, 2);
                  GameMidlet.graphics.fillRect(rightBar, barY - 1, 2, 4);
               }

               GameMidlet.drawText(volumeText, valueX, rowY, menuSel == 1 ? this.selectedColor : this.normalColor);
               rowY += GameMidlet.scratch;
            }
         }

         // Row 2 uses the y left after the music rows, so it moves up when the volume row is
         // hidden.
         if (GameMidlet.bombRulesSupported) {
            String bombLabel = this.getText(5) + ": " + (this.bombRules ? this.getText(11) : this.getText(12));
            GameMidlet.drawCenteredText(bombLabel, 0, rowY, this.screenWidth, menuSel == 2 ? this.selectedColor : this.normalColor, menuSel == 2);
            if (menuSel == 2) {
               leftSoft = this.getText(4);
            }
         }

         if (this.smallScreen) {
            this.drawSoftKeys(leftSoft, this.getText(22), this.whiteColor);
         } else {
            this.drawSoftKeys(leftSoft, this.getText(22), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Two choices: text 36 (menuSel 0, startGame mode 0) and text 33 (menuSel 1, mode 1), one row
    * height apart below contentTop. When confirmShown is set, a popup with texts 25 and 26 is
    * drawn over them.
    */
   public final void drawNewGameMenu() {
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         int rowY = this.contentTop;
         GameMidlet.graphics.setFont(this.smallFont);
         rowY += GameMidlet.scratch;
         GameMidlet.drawCenteredText(this.getText(36), 0, rowY, this.screenWidth, menuSel == 0 ? this.selectedColor : this.normalColor, menuSel == 0);
         rowY += GameMidlet.scratch;
         GameMidlet.drawCenteredText(this.getText(33), 0, rowY, this.screenWidth, menuSel == 1 ? this.selectedColor : this.normalColor, menuSel == 1);
         if (this.confirmShown) {
            int popupWidth = GameMidlet.viewWidth - 20;
            int popupHeight = 52;
            int popupLeft = 10;
            // (viewHeight - 52) >> 1 centers the 52-pixel popup area; the box then grows by one
            // text line above and below, plus the border.
            int popupTop = GameMidlet.viewHeight - 52 >> 1;
            int popupTextHeight = this.smallFont.getHeight();
            TextPager.wrapText(this.getText(25) + "|" + this.getText(26), this.smallFont, popupWidth, popupHeight);
            int popupTextAreaHeight = TextPager.lineCount * popupTextHeight;
            TextPager.setPageHeight(popupTextAreaHeight, this.smallFont);
            String[] popupLines = TextPager.currentPage();
            GameMidlet.graphics.setColor(this.boxColor);
            GameMidlet.graphics.fillRect(popupLeft - (this.borderWidth << 1), popupTop - (this.borderWidth << 1) - popupTextHeight, popupWidth + (this.borderWidth << 2), popupTextAreaHeight + (this.borderWidth << 2) + (popupTextHeight << 1));
            GameMidlet.graphics.setColor(this.highlightColor);
            GameMidlet.graphics.drawRect(popupLeft - this.borderWidth, popupTop - this.borderWidth - popupTextHeight, popupWidth + (this.borderWidth << 1) - 1, popupTextAreaHeight + (this.borderWidth << 1) - 1 + (popupTextHeight << 1));

            for (int lineIndex = 0; lineIndex < TextPager.lineCount; ++lineIndex) {
               GameMidlet.drawTextAligned(popupLines[lineIndex], 0, popupTop + lineIndex * popupTextHeight, this.highlightColor, 1);
            }

            if (this.smallScreen) {
               this.drawSoftKeys(this.getText(28), this.getText(27), this.whiteColor);
            } else {
               this.drawSoftKeys(this.getText(28), this.getText(27), this.highlightColor);
            }
         } else if (this.smallScreen) {
            this.drawSoftKeys(this.getText(4), this.getText(22), this.whiteColor);
         } else {
            this.drawSoftKeys(this.getText(4), this.getText(22), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Only wraps the win, loss and best-score text. drawScorePage shows it while menuState is 5.
    */
   public final void drawScore() {
      try {
         Font textFont;
         if (tinyFontFlag) {
            textFont = this.tinyFont;
         } else {
            textFont = this.font;
         }

         int lineHeight = textFont.getHeight();
         // The height leaves room for a heading line, the soft key line and 18 pixels for arrows;
         // the width keeps a textLeft margin on both sides.
         int textHeight = this.screenHeight - this.contentTop - lineHeight - this.smallFont.getHeight() - 18;
         int textWidth = this.screenWidth - (this.textLeft << 1);
         // The empty segment between the loss line and text 44 leaves a blank line.
         TextPager.wrapText(this.getText(45) + "|" + this.getText(42) + winCount + "|" + this.getText(43) + loseCount + "|" + "|" + this.getText(44) + "|" + bestScore, textFont, textWidth, textHeight);
      } catch (Exception ex) {
      }

   }

   /**
    * Draws heading 34 and the current TextPager page centered, with the same arrow rules as
    * drawAboutPage.
    */
   public final void drawScorePage() {
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         Font textFont;
         if (tinyFontFlag) {
            textFont = this.tinyFont;
         } else {
            textFont = this.font;
         }

         int lineHeight = textFont.getHeight();
         // Text starts one line plus 9 pixels below the heading, so the up arrow fits between
         // them.
         int lineY = this.contentTop + lineHeight + 9;
         GameMidlet.graphics.setFont(textFont);
         GameMidlet.graphics.setColor(this.normalColor);
         String[] keyLines = TextPager.currentPage();
         GameMidlet.drawCenteredText(this.getText(34), 0, this.contentTop, this.screenWidth, this.normalColor, false);
         if (TextPager.hasPrevPage()) {
            this.drawCell(0, this.screenWidth - 8 >> 1, lineY - 9, false);
         }

         for (int i = 0; i < keyLines.length; lineY += lineHeight) {
            GameMidlet.drawCenteredText(keyLines[i], 0, lineY, this.screenWidth, this.normalColor, false);
            ++i;
         }

         this.toggleBlink();
         if (TextPager.hasNextPage()) {
            this.drawCell(1, this.screenWidth - 8 >> 1, lineY, this.blinkState);
         }

         if (this.smallScreen) {
            this.drawSoftKeys(null, this.getText(22), this.whiteColor);
         } else {
            this.drawSoftKeys(null, this.getText(22), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Draws the victory or defeat screen. For a game not of type 1 with winner 2, the score from
    * session.score() is shown in a box at the top and raises bestScore here, so the best score
    * changes on the first frame that draws it.
    */
   public final void drawResult() {
      int finalScore = 0;
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         if (this.gameType != 1 && this.session.winner == 2) {
            finalScore = this.session.score();
            if (finalScore > bestScore) {
               bestScore = finalScore;
            }
         }

         GameMidlet.fillBackground(this.backColor);
         GameMidlet.drawImage(0, 0, 0);
         if (this.gameType != 1 && this.session.winner == 2) {
            String scoreText = this.getText(34) + ": " + finalScore;
            int boxWidth = this.smallFont.stringWidth(scoreText) + 8;
            int boxHeight = this.smallFont.getHeight() + 8;
            int boxLeft = GameMidlet.viewWidth - boxWidth >> 1;
            int boxTop = 3;
            GameMidlet.graphics.setColor(0);
            GameMidlet.graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
            GameMidlet.graphics.setColor(this.highlightColor);
            GameMidlet.graphics.drawRect(boxLeft + 1, boxTop + 1, boxWidth - 3, boxHeight - 3);
            GameMidlet.drawTextAligned(scoreText, 0, boxTop + 4, this.highlightColor, 1);
         }

         GameMidlet.graphics.setFont(this.smallFont);
         int messageY;
         // messageY is counted from screenWidth: half a line above it on most layouts, three lines
         // above it on the small and square ones.
         if (!this.smallScreen && !this.squareScreen) {
            messageY = this.screenWidth - (this.smallFont.getHeight() >> 1);
         } else {
            messageY = this.screenWidth - (this.smallFont.getHeight() << 1) - this.smallFont.getHeight();
         }

         // Text 30 or 31 is drawn only on the smaller layouts.
         if (this.smallScreen || this.midScreen || this.squareScreen) {
            if (this.session.winner == 2) {
               GameMidlet.drawCenteredText(this.getText(30), 0, messageY, this.screenWidth, this.highlightColor, true);
            } else {
               GameMidlet.drawCenteredText(this.getText(31), 0, messageY, this.screenWidth, this.highlightColor, true);
            }
         }

         // The right label matches what onKeyEvent does on screens 7 and 8: text 22 when the key
         // returns to the menu, text 3 when it returns to the board.
         if (quitOnLose) {
            this.drawSoftKeys(null, this.getText(22), this.highlightColor);
         } else {
            this.drawSoftKeys(null, this.getText(3), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Picks screen 7 when winner is 2 and screen 8 otherwise, counts the result only for gameType
    * 0, and loads that screen's music and plays it once. Clearing hasSavedGame keeps saveRecords
    * from writing record 1 and dims the first menu item, and phase 3 marks the game finished.
    */
   public final void onGameOver() {
      if (this.session.winner == 2) {
         if (this.gameType == 0) {
            ++winCount;
         }

         this.loadScreenImages(7);
         if (GameMidlet.audioSupported && this.musicOn && !paused) {
            this.playLoop(1, 0, volume);
         }

         GameMidlet.requestScreen(7);
      } else {
         if (this.gameType == 0) {
            ++loseCount;
         }

         this.loadScreenImages(8);
         if (GameMidlet.audioSupported && this.musicOn && !paused) {
            this.playLoop(1, 0, volume);
         }

         GameMidlet.requestScreen(8);
      }

      this.hasSavedGame = false;
      this.phase = 3;
   }

   /**
    * Help pages. helpSection 0..11 selects helpTexts entries, and a picture column on the right
    * shows pieces from image 2.
    */
   public final void drawHelpPages() {
      if (GameMidlet.graphics == null) {
         return;
      }

      try {
         // The box is inset by a seventeenth of the view width on each side; 176 / 17 = 10 gives a
         // 156-pixel box.
         int boxLeft = GameMidlet.viewWidth / 17;
         int boxWidth = GameMidlet.viewWidth - (boxLeft << 1);
         int boxTop = this.boardTop;
         if (this.altLayout) {
            boxTop += 25;
         }

         if (this.squareScreen) {
            boxTop += 10;
         }

         // The height holds six large pieces: 6 × 22 + 5 + 8 + 4 = 149 with 22-pixel pieces and
         // border 2.
         int boxHeight = 6 * this.pieceHeight + 5 + (this.borderWidth << 2) + (this.borderWidth << 1);
         // The picture column sits on the right, three border widths inside the box edge.
         int pieceX = boxLeft + boxWidth - this.pieceWidth - (this.borderWidth << 1) - this.borderWidth;
         int pieceY = boxTop + (this.borderWidth << 1) + this.borderWidth;
         GameMidlet.drawImage(0, 0, 0);
         int lineHeight = this.tinyFont.getHeight();
         // The text is rewrapped only when the section changes. lastHelpSection -1 forces the first
         // wrap.
         if (this.lastHelpSection != this.helpSection) {
            // The text width leaves out the picture column and eight border widths; the height
            // leaves out the borders and 18 pixels for the arrows.
            TextPager.wrapText(helpTexts[this.helpSection], this.tinyFont, boxWidth - this.pieceWidth - (this.borderWidth << 3), boxHeight - (this.borderWidth << 2) - (this.borderWidth << 1) - 18);
            // Paging back into a section starts at its last page.
            if (this.lastHelpSection > this.helpSection) {
               while (TextPager.nextPage()) {
               }
            }

            this.lastHelpSection = this.helpSection;
         }

         pageLines = TextPager.currentPage();
         GameMidlet.graphics.setColor(this.boxColor);
         GameMidlet.graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
         GameMidlet.graphics.setColor(this.highlightColor);
         GameMidlet.graphics.drawRect(boxLeft + this.borderWidth, boxTop + this.borderWidth, boxWidth - (this.borderWidth << 1) - 1, boxHeight - (this.borderWidth << 1) - 1);
         GameMidlet.graphics.setColor(0);
         GameMidlet.graphics.setFont(this.tinyFont);
         GameMidlet.graphics.setColor(this.highlightColor);

         for (int line = 0; line < pageLines.length; ++line) {
            GameMidlet.graphics.drawString(pageLines[line], boxLeft + (this.borderWidth << 2), boxTop + (this.borderWidth << 1) + this.borderWidth + 9 + line * lineHeight, 0);
         }

         // Sections 2 and 6 to 11 show pictures from the large sheet; a source y of pieceHeight
         // takes the second sprite row and 0 the first.
         if (this.helpSection == 2) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 12, this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
         }

         if (this.helpSection == 6) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 1, this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
            GameMidlet.drawClippedImage(pieceX, pieceY + this.pieceHeight + 2, this.pieceStride * 10, 0, this.pieceWidth, this.pieceHeight, 2);
         }

         if (this.helpSection == 7) {
            // Section 7 stacks six pieces, columns 2 to 7, one piece height plus 1 apart.
            for (int i = 0; i < 6; ++i) {
               GameMidlet.drawClippedImage(pieceX, pieceY + (this.pieceHeight + 1) * i, this.pieceStride * (2 + i), this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
            }
         }

         if (this.helpSection == 8) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 11, this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
            GameMidlet.drawClippedImage(pieceX, pieceY + this.pieceHeight + 3, this.pieceStride * 8, 0, this.pieceWidth, this.pieceHeight, 2);
         }

         if (this.helpSection == 9) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 9, this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
         }

         if (this.helpSection == 10) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 10, this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
         }

         if (this.helpSection == 11) {
            GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * 12, 0, this.pieceWidth, this.pieceHeight, 2);
         }

         // The first page of section 0 shows only the down arrow, and the last page of section 11
         // only the up arrow. All other pages show both.
         if (this.helpSection == 0 && !TextPager.hasPrevPage()) {
            this.drawCell(1, boxLeft + (boxWidth - 8 >> 1), boxTop + boxHeight - 9 - ((this.borderWidth << 1) + this.borderWidth), this.blinkState);
         } else if (this.helpSection == 11 && !TextPager.hasNextPage()) {
            this.drawCell(0, boxLeft + (boxWidth - 8 >> 1), boxTop + (this.borderWidth << 1) + this.borderWidth, false);
         } else {
            this.drawCell(0, boxLeft + (boxWidth - 8 >> 1), boxTop + (this.borderWidth << 1) + this.borderWidth, false);
            this.drawCell(1, boxLeft + (boxWidth - 8 >> 1), boxTop + boxHeight - 9 - ((this.borderWidth << 1) + this.borderWidth), this.blinkState);
         }

         this.toggleBlink();
         if (this.smallScreen) {
            this.drawSoftKeys(null, this.getText(22), this.whiteColor);
         } else {
            this.drawSoftKeys(null, this.getText(22), this.highlightColor);
         }
      } catch (Exception ex) {
      }

   }

   /**
    * owner 0 draws every occupied cell. Any other value draws only cells whose cardSide result
    * equals it.
    */
   public final void drawBoard(Graphics graphics, int owner) {
      if (graphics != null) {
         try {
            // The background in slot 0 is drawn first, so whatever the target held before is
            // covered.
            graphics.drawImage(GameMidlet.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            for (int row = 0; row < 10; ++row) {
               for (int col = 0; col < 10; ++col) {
                  boolean moving = false;
                  // (row << 3) + (row << 1) is row × 10, so cell = row × 10 + col.
                  int cell = (row << 3) + (row << 1) + col;
                  // During a forward slide fromCell is left undrawn unless pairSelected is set,
                  // and during a reverse slide the cursor cell likewise; when it is set, the cell
                  // is drawn with the moving picture.
                  if (animType == 1 && cell == this.fromCell) {
                     if (!this.pairSelected) {
                        continue;
                     }

                     moving = true;
                  }

                  if (animType == 2 && col == this.cursorCol && row == this.cursorRow) {
                     if (!this.pairSelected) {
                        continue;
                     }

                     moving = true;
                  }

                  if (this.session.board.cards[cell] > 0 || moving) {
                     int piece = this.session.board.cards[cell];
                     // sideFlipped swaps the two halves of the card values: values below 13 gain
                     // 13 and the rest lose 13, e.g. 16 becomes 3.
                     if (this.sideFlipped == 1) {
                        if (piece < 13) {
                           piece += 13;
                        } else {
                           piece -= 13;
                        }
                     }

                     // Values above 13 use sprite row 0 and are reduced to 1 to 12, so 16
                     // unflipped draws column 3 of row 0.
                     int side = piece > 13 ? 0 : 1;
                     if (piece > 13) {
                        piece -= 13;
                     }

                     // A moving cell shows a face-down piece on row sideFlipped for a reverse
                     // slide, or cardB on the other row for a forward one.
                     if (moving) {
                        if (animType == 2) {
                           piece = 0;
                           side = this.sideFlipped;
                        } else {
                           piece = this.cardB;
                           side = 1 - this.sideFlipped;
                           if (piece > 13) {
                              piece -= 13;
                           }
                        }
                     }

                     // Hidden pieces are drawn face down.
                     if (!this.revealAll && cell != this.faceUpCell && this.session.board.cardSide(cell) == 1 && this.phase < 3) {
                        piece = 0;
                     }

                     // In mode 1 during phase 1, cells with cardSide 1 are not drawn at all.
                     if ((this.gameType != 1 || this.phase != 1 || this.session.board.cardSide(cell) != 1) && (owner == 0 || owner == this.session.board.cardSide(cell))) {
                        // The clip limits drawing to one cell while the whole sheet is drawn
                        // offset by the sprite position; the clip is then set back to the view.
                        graphics.setClip(col * this.cellPitch + this.boardLeft, row * this.cellPitch + this.boardTop, this.cellWidth, this.cellHeight);
                        graphics.drawImage(GameMidlet.images[1], col * this.cellPitch + this.boardLeft - this.cellStride * piece, row * this.cellPitch + this.boardTop - side * this.cellHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(GameMidlet.viewX, GameMidlet.viewY, GameMidlet.viewWidth, GameMidlet.viewHeight);
                     }
                  }
               }
            }
         } catch (Exception ex) {
         }
      }

   }

   /**
    * Sizes the hint box for the current layout and wraps the phase 0 or phase 1 hint into it,
    * adding the soft key names on small screens with soft keys. In other phases TextPager keeps
    * whatever it last held.
    */
   public final void layoutText() {
      this.listLeft = this.boardLeft + (this.borderWidth << 1);
      if (this.altLayout) {
         this.infoTop = this.boardTop;
         this.infoHeight = 110;
      } else if (this.smallScreen) {
         this.infoTop = 0;
         this.infoHeight = 75;
      } else if (this.squareScreen) {
         this.infoTop = this.boardTop;
         this.infoHeight = 110;
      } else {
         this.infoTop = this.boardTop;
         this.infoHeight = 105;
      }

      this.infoWidth = GameMidlet.viewWidth - (this.listLeft << 1);
      if (this.phase == 0) {
         TextPager.wrapText(this.getText(18) + "|" + this.getText(24) + (this.smallScreen && showSoftKeys ? "|" + this.getText(40) + ": " + this.getText(21) + "|" + this.getText(41) + ": " + this.getText(16) : ""), this.tinyFont, this.infoWidth, this.infoHeight);
      } else if (this.phase == 1) {
         TextPager.wrapText(this.getText(19) + this.getText(20) + (this.smallScreen && showSoftKeys ? "|" + this.getText(40) + ": " + this.getText(21) : ""), this.tinyFont, this.infoWidth, this.infoHeight);
      }

      // The page height is set to all wrapped lines, and textTop centers them: 6 lines of 12
      // pixels in a 105-pixel box start (105 - 72) >> 1 = 16 pixels below infoTop.
      int textHeight = TextPager.lineCount * this.tinyFont.getHeight();
      TextPager.setPageHeight(textHeight, this.tinyFont);
      this.textTop = this.infoTop + (this.infoHeight - textHeight >> 1);
   }

   /**
    * Draws screen 3: the board (copied from boardImage when cached), then by phase the hint box
    * and arrows, the soft keys, a running slide or the exchange rack, the last-move marks, the
    * held piece and the cursor. Phases 0 and 3 return before the marks and cursor.
    */
   public final void drawGame() {
      String[] hintLines = null;
      // The exchange rack is three large pieces wide and centered on the screen.
      int rackWidth = this.pieceWidth * 3;
      int rackHeight = this.pieceHeight + (this.borderWidth << 2) + 2;
      int rackInnerWidth = rackWidth - (this.borderWidth << 1);
      int rackInnerHeight = rackHeight - (this.borderWidth << 1);
      int rackX = this.screenWidth - rackWidth >> 1;
      int rackY = this.screenHeight - rackHeight >> 1;
      int contentX = rackX + this.borderWidth;
      int contentY = rackY + this.borderWidth;
      if (imageFlag && this.boardImage != null) {
         try {
            GameMidlet.graphics.drawImage(this.boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         } catch (Exception ex) {
            this.drawBoard(GameMidlet.graphics, 0);
         }
      } else {
         this.drawBoard(GameMidlet.graphics, 0);
      }

      // Phases 0 and 1 draw the hint box that layoutText prepared, starting at textTop.
      if (this.phase == 0 || this.phase == 1) {
         int hintLineHeight = this.tinyFont.getHeight();

         try {
            GameMidlet.graphics.setColor(this.boxColor);
            GameMidlet.graphics.fillRect(this.listLeft - (this.borderWidth << 1), this.infoTop, this.infoWidth + (this.borderWidth << 2), this.infoHeight);
            GameMidlet.graphics.setColor(this.highlightColor);
            GameMidlet.graphics.drawRect(this.listLeft - this.borderWidth, this.infoTop + this.borderWidth, this.infoWidth + (this.borderWidth << 1) - 1, this.infoHeight - (this.borderWidth << 1) - 1);
            hintLines = TextPager.currentPage();
            GameMidlet.graphics.setFont(this.tinyFont);

            for (int line = 0; line < TextPager.lineCount; ++line) {
               GameMidlet.drawCenteredText(hintLines[line], 0, this.textTop + line * hintLineHeight, GameMidlet.viewWidth, this.highlightColor, false);
            }
         } catch (Exception ex) {
         }
      }

      if (this.phase == 0) {
         this.toggleBlink();
         if (!tinyFontFlag) {
            // The arrow pictures sit on either side of text 18: the text plus two 16-pixel arrows
            // and 6 pixels of gap, centered.
            int arrowLeftX = GameMidlet.viewWidth - 32 - this.smallFont.stringWidth(this.getText(18)) - 6 >> 1;
            int arrowRightX = GameMidlet.viewWidth - arrowLeftX - 16;
            int arrowY = this.textTop + (GameMidlet.scratch - 8 >> 1);
            this.drawCell(2, arrowLeftX, arrowY, this.blinkState);
            this.drawCell(3, arrowRightX, arrowY, this.blinkState);
         } else {
            // With the tiny font, small rectangles stand in for the arrows beside the first hint
            // line and blink between white and the highlight color.
            int arrowLeftX = (GameMidlet.viewWidth - this.smallFont.stringWidth(hintLines[0]) >> 1) - 4 - 3;
            int arrowRightX = GameMidlet.viewWidth - arrowLeftX - 4;
            int arrowY = this.textTop + (GameMidlet.scratch - 4 >> 1);

            try {
               if (this.blinkState) {
                  GameMidlet.graphics.setColor(this.whiteColor);
               } else {
                  GameMidlet.graphics.setColor(this.highlightColor);
               }

               GameMidlet.graphics.fillRect(arrowLeftX, arrowY, 3, 2);
               GameMidlet.graphics.fillRect(arrowLeftX + 1, arrowY - 1, 2, 4);
               GameMidlet.graphics.fillRect(arrowRightX, arrowY, 3, 2);
               GameMidlet.graphics.fillRect(arrowRightX, arrowY - 1, 2, 4);
            } catch (Exception ex) {
            }
         }

         // The lower arrow pair is drawn only on the larger layouts with soft keys; the alternate
         // layout puts it at the fixed y 275.
         if (!this.smallScreen && showSoftKeys) {
            if (!this.midScreen) {
               int arrowLeftX;
               int arrowRightX;
               int arrowY;
               if (this.altLayout) {
                  arrowLeftX = (GameMidlet.viewWidth >> 1) - 16 - 14;
                  arrowRightX = (GameMidlet.viewWidth >> 1) + 13;
                  arrowY = 275;
               } else {
                  arrowLeftX = (GameMidlet.viewWidth >> 1) - 16 - 10;
                  arrowRightX = (GameMidlet.viewWidth >> 1) + 10;
                  arrowY = GameMidlet.viewHeight - 8 - 2;
               }

               this.drawCell(2, arrowLeftX, arrowY, this.blinkState);
               this.drawCell(3, arrowRightX, arrowY, this.blinkState);
            }

            this.drawSoftKeys(this.getText(21), this.getText(16), this.highlightColor);
         }

         return;
      }

      if (this.phase == 1 && !this.smallScreen) {
         this.drawSoftKeys(this.getText(21), null, this.highlightColor);
      }

      if (this.phase == 3) {
         this.drawSoftKeys(this.getText(23), this.getText(22), this.highlightColor);
         return;
      }

      if (this.phase == 2) {
         // During a slide only the moving piece is drawn, and the method returns, so no cursor or
         // marks appear. A forward slide draws a face-down piece; a reverse slide draws the held
         // card, or cardA during an exchange.
         if (animType > 0) {
            if (animType == 1) {
               int piece = 0;
               int col = this.toCell % 10;
               int row = this.toCell / 10;
               // The position is toCell's corner minus animStep times the cell difference, so at
               // animStep = cellPitch it reaches fromCell.
               GameMidlet.drawClippedImage(col * this.cellPitch + this.boardLeft - animStep * animDx, row * this.cellPitch + this.boardTop - animStep * animDy, this.cellStride * piece, this.sideFlipped * this.cellHeight, this.cellWidth, this.cellHeight, 1);
            } else {
               int piece = this.pairSelected ? this.cardA : this.session.board.cards[10 * this.cursorRow + this.cursorCol];
               if (piece > 13) {
                  piece -= 13;
               }

               // The piece starts on the drag cell and reaches the cursor cell when animStep
               // equals cellPitch.
               GameMidlet.drawClippedImage(this.dragCol * this.cellPitch + this.boardLeft - animStep * animDx, this.dragRow * this.cellPitch + this.boardTop - animStep * animDy, this.cellStride * piece, (1 - this.sideFlipped) * this.cellHeight, this.cellWidth, this.cellHeight, 1);
            }

            // Images 3 and 4 are shown while a turn 1 slide runs.
            if (this.session.turn == 1) {
               GameMidlet.drawClippedImage(this.think2X, this.think2Y, 0, 0, GameMidlet.images[4].getWidth(), GameMidlet.images[4].getHeight(), 4);
               GameMidlet.drawClippedImage(this.think1X, this.think1Y, 0, 0, GameMidlet.images[3].getWidth(), GameMidlet.images[3].getHeight(), 3);
            }

            return;
         }

         // The rack shows both cards as large sprites, starting half a piece either side of center
         // and moving together by shakeOffset until they meet at pieceWidth / 2. With width 176
         // and 22-pixel pieces they start at x 88 and 66 and both end at 77.
         if (this.pairSelected) {
            try {
               GameMidlet.graphics.setColor(this.boxColor);
               GameMidlet.graphics.fillRect(rackX, rackY, rackWidth, rackHeight);
               GameMidlet.graphics.setColor(0xFFFF00);
               GameMidlet.graphics.drawRect(contentX, contentY, rackInnerWidth - 1, rackInnerHeight - 1);
            } catch (Exception ex) {
            }

            // The right slot gets the card showExchange calls foe, and the left slot gets comrades.
            int rightVal = this.cardA % 13 < this.cardB % 13 ? this.cardB : this.cardA;
            if (this.cardA % 13 == 10 && this.cardB % 13 == 1) {
               rightVal = this.cardB;
            }

            int rightSide = rightVal > 13 ? 0 : 1;
            if (this.sideFlipped == 1) {
               rightSide = 1 - rightSide;
            }

            if (rightVal > 13) {
               rightVal -= 13;
            }

            GameMidlet.drawClippedImage((this.screenWidth - this.pieceWidth >> 1) + (this.pieceWidth >> 1) - shakeOffset, contentY + this.borderWidth + 1, this.pieceStride * rightVal, rightSide * this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
            // The left slot takes the other card, with the same rank 10 against rank 1 exception
            // reversed.
            int leftVal = this.cardA % 13 >= this.cardB % 13 ? this.cardB : this.cardA;
            if (this.cardA % 13 == 10 && this.cardB % 13 == 1) {
               leftVal = this.cardA;
            }

            int leftSide = leftVal > 13 ? 0 : 1;
            if (this.sideFlipped == 1) {
               leftSide = 1 - leftSide;
            }

            if (leftVal > 13) {
               leftVal -= 13;
            }

            GameMidlet.drawClippedImage((this.screenWidth - this.pieceWidth >> 1) - (this.pieceWidth >> 1) + shakeOffset, contentY + this.borderWidth + 1, this.pieceStride * leftVal, leftSide * this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
            if (hintOn) {
               if (this.smallScreen) {
                  GameMidlet.graphics.setColor(0);
                  GameMidlet.graphics.fillRect(0, GameMidlet.viewHeight - this.smallFont.getHeight() - 2, GameMidlet.viewWidth, GameMidlet.viewHeight);
               }

               this.drawSoftKeys(this.getText(0), null, this.highlightColor);
            }

            return;
         }

         if (!this.smallScreen) {
            this.drawSoftKeys(this.getText(23), this.getText(22), this.highlightColor);
         }
      }

      // The last move is shown by a red dot on toCell and an outline on fromCell.
      if (this.toCell >= 0) {
         try {
            GameMidlet.graphics.setColor(0xFF0000);
            // The 128 and default layouts use a boardLeft by boardTop dot centered in the cell;
            // the others use a 4 by 4 dot.
            if (!this.altLayout && !this.squareScreen && !this.wideScreen) {
               GameMidlet.graphics.fillRect(this.toCell % 10 * this.cellPitch + this.boardLeft + this.cellPitch / 2 - this.boardLeft / 2, this.toCell / 10 * this.cellPitch + this.boardTop + this.cellPitch / 2 - this.boardTop / 2, this.boardLeft, this.boardTop);
            } else {
               GameMidlet.graphics.fillRect(this.toCell % 10 * this.cellPitch + this.boardLeft + this.cellPitch / 2 - 2, this.toCell / 10 * this.cellPitch + this.boardTop + this.cellPitch / 2 - 2, 4, 4);
            }

            GameMidlet.graphics.drawRect(this.fromCell % 10 * this.cellPitch + this.boardLeft, this.fromCell / 10 * this.cellPitch + this.boardTop, this.cellPitch - 1, this.cellPitch);
         } catch (Exception ex) {
         }
      }

      boolean drawCursorBox = true;
      // A held piece is marked in cyan. When the cursor is on it, the piece-size box replaces
      // the cursor box.
      if (this.dragState == 1 && this.session.winner == 0) {
         try {
            GameMidlet.graphics.setColor(0x00FFFF);
            if (this.cursorCol == this.dragCol && this.cursorRow == this.dragRow) {
               // The box centers the larger piece size over the cell, e.g. (24 - 22) >> 1 = 1
               // pixel up and left.
               int boxX = this.cursorCol * this.cellPitch + this.boardLeft - (this.pieceWidth - this.cellWidth >> 1);
               int boxY = this.cursorRow * this.cellPitch + this.boardTop - (this.pieceHeight - this.cellHeight >> 1);
               GameMidlet.graphics.fillRect(boxX, boxY, this.pieceWidth, this.pieceWidth + 1);
               GameMidlet.graphics.drawRect(boxX - 1, boxY - 1, this.pieceWidth + 1, this.pieceWidth + 1);
               drawCursorBox = false;
            } else if (!this.altLayout && !this.squareScreen && !this.wideScreen) {
               GameMidlet.graphics.drawRect(this.dragCol * this.cellPitch + 3, this.dragRow * this.cellPitch + 3, this.cellPitch, this.cellPitch);
               GameMidlet.graphics.drawRect(this.dragCol * this.cellPitch + 2, this.dragRow * this.cellPitch + 2, this.cellPitch + 2, this.cellPitch + 2);
            } else {
               GameMidlet.graphics.drawRect(this.dragCol * this.cellPitch + this.boardLeft - 1, this.dragRow * this.cellPitch + this.boardTop - 1, this.cellPitch + 1, this.cellPitch + 1);
            }
         } catch (Exception ex) {
         }
      }

      // cardSide 2 marks cells the keys can pick up. The cursor then shows that piece enlarged.
      if (this.session.board.cardSide(10 * this.cursorRow + this.cursorCol) == 2) {
         int pieceX = this.cursorCol * this.cellPitch + this.boardLeft - 3;
         int pieceY = this.cursorRow * this.cellPitch + this.boardTop - 3;
         if (this.altLayout || this.squareScreen || this.wideScreen) {
            pieceX = this.cursorCol * this.cellPitch + this.boardLeft - (this.pieceWidth - this.cellWidth >> 1);
            pieceY = this.cursorRow * this.cellPitch + this.boardTop - (this.pieceHeight - this.cellHeight >> 1);
         }

         if (drawCursorBox) {
            try {
               GameMidlet.graphics.setColor(0xFFFF00);
               if (this.altLayout) {
                  GameMidlet.graphics.fillRect(pieceX - 1, pieceY - 1, this.pieceWidth + 2, this.pieceHeight + 2);
               } else {
                  GameMidlet.graphics.fillRect(pieceX, pieceY, this.pieceWidth, this.pieceWidth + 1);
                  GameMidlet.graphics.drawRect(pieceX - 1, pieceY - 1, this.pieceWidth + 1, this.pieceStride);
               }
            } catch (Exception ex) {
            }
         }

         // The card under the cursor is converted the same way as in drawBoard before the enlarged
         // sprite is drawn.
         int cardVal = this.session.board.cards[10 * this.cursorRow + this.cursorCol];
         if (this.sideFlipped == 1) {
            if (cardVal < 13) {
               cardVal += 13;
            } else {
               cardVal -= 13;
            }
         }

         int side = cardVal > 13 ? 0 : 1;
         if (cardVal > 13) {
            cardVal -= 13;
         }

         if (this.session.board.cardSide(10 * this.cursorRow + this.cursorCol) == 1) {
            cardVal = 0;
         }

         GameMidlet.drawClippedImage(pieceX, pieceY, this.pieceStride * cardVal, side * this.pieceHeight, this.pieceWidth, this.pieceHeight, 2);
      } else {
         // Other cells get a yellow frame inside the cell and a black frame around it.
         try {
            GameMidlet.graphics.setColor(0xFFFF00);
            GameMidlet.graphics.drawRect(this.cursorCol * this.cellPitch + this.boardLeft, this.cursorRow * this.cellPitch + this.boardTop, this.cellPitch - 1, this.cellPitch - 1);
            GameMidlet.graphics.setColor(0);
            GameMidlet.graphics.drawRect(this.cursorCol * this.cellPitch + this.boardLeft - 1, this.cursorRow * this.cellPitch + this.boardTop - 1, this.cellPitch + 1, this.cellPitch + 1);
         } catch (Exception ex) {
         }
      }

   }

   /**
    * Called once per frame. A pending save always runs first; after that only one of the following
    * runs, in this priority: resume handling, a slide step, the exchange shake, or a transition
    * step.
    */
   public final void tick() {
      // This saves the records after returning to the menu.
      if (savePending) {
         this.saveRecords();
         savePending = false;
      }

      if (resumed) {
         resumed = false;
         if ((GameMidlet.currentScreen == 2 || GameMidlet.currentScreen == 5) && this.musicOn) {
            this.stopSound(-1);
            this.loadSound("intro", 0);
            this.playLoop(-1, 0, volume);
         }

      } else if (!paused) {
         if (animType > 0) {
            // Slides move 2 pixels per tick and end once past cellPitch, with an odd pitch rounded
            // up at its last step. With 17 the steps are 2, 4 ... 14, then 16 becomes 17 (8 steps)
            // and 19 ends it; with 12 they are 2 ... 12 (6 steps) and 14 ends it.
            animStep += 2;
            if (animStep == this.cellPitch - 1) {
               animStep = this.cellPitch;
            }

            if (animStep > this.cellPitch) {
               animStep = 0;
               animDx = 0;
               animDy = 0;
               animType = 0;
               // At the end of a slide, an exchange in progress plays its sound; otherwise, on
               // turn 1 in phase 2, session.playHint runs next.
               if (capturing && this.phase == 2) {
                  this.playExchangeSound();
               }

               if (this.session.turn == 1 && !capturing && this.phase == 2) {
                  this.session.playHint();
               }

               if (imageFlag) {
                  try {
                     this.drawBoard(this.boardImage.getGraphics(), 0);
                  } catch (Exception ex) {
                  }
               }
            }

            return;
         }

         if (capturing) {
            // The shake grows 2 pixels per tick and is capped at pieceWidth / 2, e.g. 11 for
            // 22-pixel pieces after 6 ticks.
            if (shakeOffset < this.pieceWidth >> 1) {
               shakeOffset += 2;
            }

            if (shakeOffset > this.pieceWidth >> 1) {
               shakeOffset = this.pieceWidth >> 1;
            }

            return;
         }

         if (transitionState != 0) {
            if (transitionState == -1) {
               // Closing bands grow 15 pixels per tick until they pass half the view plus 16,
               // which for a 220-pixel view is 135 after 9 ticks. The target screen is loaded and
               // requested then, while the view is covered.
               transitionOffset += 15;
               if (transitionOffset > GameMidlet.viewHeight / 2 + 16) {
                  transitionState = 1;
                  this.loadScreenImages(transitionTarget);
                  GameMidlet.requestScreen(transitionTarget);
                  return;
               }
            }

            if (transitionState == 1) {
               // Opening bands shrink by 15 per tick until negative, then stop at 0.
               transitionOffset -= 15;
               if (transitionOffset < 0) {
                  transitionState = 0;
                  transitionOffset = 0;
               }
            }
         }
      }

   }

   /**
    * Returns to the main list with its second item highlighted and its six-row count.
    */
   private void backToMainMenu() {
      menuState = 0;
      menuSel = 1;
      menuCount = 6;
      if (soundEnabled) {
         this.onEvent(this.getText(4), this.getText(9));
      }

   }

   /**
    * Handles one key for the current screen. Nothing happens while paused except key 14 resuming,
    * or while a transition runs, and releases are ignored.
    */
   public final void onKeyEvent(boolean pressed, int keyCode) {
      if (paused) {
         if (keyCode == 14) {
            this.resume();
         }

         return;
      }

      if (transitionState != 0) {
         return;
      }

      // A Graphics for boardImage is prepared before the press check; it stays null without the
      // cached image, and drawBoard draws nothing on null.
      Graphics boardGraphics;
      if (imageFlag && this.boardImage != null) {
         try {
            boardGraphics = this.boardImage.getGraphics();
         } catch (Exception ex) {
            boardGraphics = null;
         }
      } else {
         boardGraphics = null;
      }

      if (!pressed) {
         return;
      }

      // Game actions 2, 8, 4, 6 and 5 are folded into the up, down, left, right and select key codes.
      int key = keyCode == 2 ? -1 : keyCode == 8 ? 11 : keyCode == 4 ? 12 : keyCode == 6 ? 13 : keyCode == 5 ? -5 : keyCode;
      switch (GameMidlet.currentScreen) {
         case 1:
            // Any key leaves the splash screen, preselecting the first menu item only when a saved
            // game exists.
            menuSel = this.hasSavedGame ? 0 : 1;
            this.startTransition(2);
            break;
         case 2:
            // On the main list, up wraps to the last row; the lowest row reachable is 0 with a
            // saved game and 1 without. On the options page up only moves from row 1 to row 0, and
            // only when audio is supported.
            if (key == -1) {
               if (menuState != 1) {
                  if (this.hasSavedGame) {
                     if (menuSel > 0) {
                        --menuSel;
                     } else {
                        menuSel = menuCount - 1;
                     }
                  } else {
                     if (menuSel > 1) {
                        --menuSel;
                     } else {
                        menuSel = menuCount - 1;
                     }
                  }
               }

               if (menuState == 1 && menuSel == 1 && GameMidlet.audioSupported) {
                  menuSel = 0;
               }
            } else if (key == 11) {
               if (menuSel < menuCount - 1) {
                  ++menuSel;
               } else {
                  menuSel = 0;
               }

               if (menuState == 1) {
                  switch (menuSel) {
                     case 0:
                        menuSel = -1;
                        break;
                     case 1:
                        if (this.musicOn && volumeEnabled) {
                           break;
                        }

                        menuSel = 0;
                        break;
                     case 2:
                        if (!GameMidlet.bombRulesSupported && GameMidlet.audioSupported) {
                           if (this.musicOn && volumeEnabled) {
                              menuSel = 1;
                              break;
                           }

                           menuSel = 0;
                        }
                        break;
                     default:
                        break;
                  }
               }
            }

            switch (menuState) {
               case 0:
                  // Row 0 is skipped without a saved game, and row 3 is stepped over in the
                  // direction of travel when extraOption is off.
                  if (menuSel == 0 && !this.hasSavedGame) {
                     menuSel = 1;
                  }

                  if (menuSel == 3 && !extraOption) {
                     if (key == 11) {
                        menuSel = 4;
                     } else if (key == -1) {
                        menuSel = 2;
                     }
                  }

                  // Keys 15 and 17 open the exit prompt, menuState 6.
                  if (key == 15 || key == 17) {
                     menuState = 6;
                     menuSel = 0;
                     menuCount = 0;
                     if (soundEnabled) {
                        this.onEvent(this.getText(28), this.getText(27));
                     }
                     break;
                  }

                  if (key != -5 && key != 14) {
                     break;
                  }

                  // Select (-5 or 14) acts on the row: 0 continues the saved game, 1 opens the new
                  // game page, 2 the scores, 3 the options, 4 help from section 0, 5 the about
                  // page.
                  switch (menuSel) {
                     case 0:
                        this.stopSound(0);
                        this.startTransition(3);
                        if (imageFlag) {
                           this.drawBoard(boardGraphics, 0);
                        }
                        break;
                     case 1:
                        this.confirmShown = false;
                        menuState = 2;
                        menuSel = 0;
                        menuCount = 2;
                        if (soundEnabled) {
                           this.onEvent(this.getText(4), this.getText(22));
                        }
                        break;
                     case 2:
                        // drawScore and drawAbout only fill TextPager; drawMenu draws the page
                        // itself.
                        this.drawScore();
                        menuState = 5;
                        menuSel = 0;
                        menuCount = 0;
                        if (soundEnabled) {
                           this.onEvent(null, this.getText(22));
                        }
                        break;
                     case 3:
                        // Options open on the first row the device shows: music, else bomb rules,
                        // else none (-1).
                        menuState = 1;
                        if (GameMidlet.audioSupported) {
                           menuSel = 0;
                        } else if (GameMidlet.bombRulesSupported) {
                           menuSel = 2;
                        } else {
                           menuSel = -1;
                        }

                        menuCount = 3;
                        if (!GameMidlet.audioSupported) {
                           this.musicOn = false;
                        }

                        if (soundEnabled) {
                           this.onEvent(this.getText(4), this.getText(22));
                        }
                        break;
                     case 4:
                        this.helpSection = 0;
                        this.lastHelpSection = -1;
                        this.startTransition(5);
                        break;
                     case 5:
                        this.drawAbout();
                        menuState = 4;
                        menuSel = 0;
                        menuCount = 0;
                        if (soundEnabled) {
                           this.onEvent(null, this.getText(22));
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  if (key == 15 || key == 17) {
                     // Leaving options writes record 0 at once, so the settings are kept.
                     this.saveRecord(0);
                     this.backToMainMenu();
                     break;
                  }

                  if (key != -5 && key != 14) {
                     // Left and right change the volume by 10 while row 1 is selected, clamped to
                     // 0..100, so 100 plus 10 stays 100.
                     if (menuSel == 1 && this.musicOn) {
                        if (key == 12) {
                           volume -= 10;
                        }

                        if (key == 13) {
                           volume += 10;
                        }

                        if (volume > 100) {
                           volume = 100;
                        }

                        if (volume < 0) {
                           volume = 0;
                        }

                        this.setVolume(0, volume);
                     }
                     break;
                  }

                  switch (menuSel) {
                     case 0:
                        // Music that is on stops slot 0; music that is off reloads and loops the
                        // intro.
                        if (this.musicOn) {
                           this.stopSound(0);
                        } else {
                           this.stopSound(-1);
                           this.loadSound("intro", 0);
                           this.playLoop(-1, 0, volume);
                        }

                        // Music can only turn on when GameMidlet.audioSupported is set.
                        this.musicOn = !this.musicOn && GameMidlet.audioSupported;
                        break;
                     case 2:
                        this.bombRules = !this.bombRules && GameMidlet.bombRulesSupported;
                        break;
                     default:
                        break;
                  }
                  break;
               case 2:
                  // Back leaves the page when no popup is shown, otherwise it only closes the
                  // popup.
                  if ((key == 15 || key == 17) && !this.confirmShown) {
                     this.backToMainMenu();
                     break;
                  }

                  if (key == 15 || key == 17) {
                     this.confirmShown = false;
                     break;
                  }

                  // Confirming a new game over a saved one counts that saved game as lost when its
                  // gameType is 0, since gameType still holds its mode, then starts the chosen
                  // mode.
                  if (key == 14 && this.confirmShown) {
                     this.confirmShown = false;
                     if (this.gameType == 0) {
                        ++loseCount;
                     }

                     if (menuSel == 0) {
                        this.startGame(0);
                        this.startTransition(3);
                     } else if (menuSel == 1) {
                        this.startGame(1);
                        this.startTransition(3);
                     }
                     break;
                  }

                  if (key != -5 && key != 14) {
                     break;
                  }

                  switch (menuSel) {
                     case 0:
                        // With a saved game, select shows the confirmation popup instead of
                        // starting.
                        if (this.hasSavedGame) {
                           this.confirmShown = true;
                           if (soundEnabled) {
                              this.onEvent(this.getText(28), this.getText(27));
                           }
                           break;
                        }

                        this.startGame(0);
                        this.startTransition(3);
                        break;
                     case 1:
                        if (this.hasSavedGame) {
                           this.confirmShown = true;
                           if (soundEnabled) {
                              this.onEvent(this.getText(28), this.getText(27));
                           }
                           break;
                        }

                        this.startGame(1);
                        this.startTransition(3);
                        break;
                     default:
                        break;
                  }
                  break;
               case 4:
               case 5:
                  if (key == 15 || key == 17) {
                     this.backToMainMenu();
                  }

                  // On the about and score pages, up and down scroll TextPager by one line.
                  if (key == 11) {
                     TextPager.nextLine();
                  }

                  if (key == -1) {
                     TextPager.prevLine();
                  }
                  break;
               case 6:
                  // Key 14 confirms and calls shutdown; key 15 returns to the main list.
                  if (key == 14) {
                     transitionState = 1;
                     this.shutdown();
                     break;
                  }

                  if (key == 15) {
                     this.backToMainMenu();
                  }
                  break;
               default:
                  break;
            }
            break;
         case 3:
            // Phase 0: right and left cycle levelIndex through 0 to 12 with wrap (12 + 1 gives 0),
            // 15 mirrors the layout, 9 flips sides, and 14 moves on to phase 1. Each change
            // reloads rows 6 to 9 and redraws the cached board with owner 2.
            if (this.phase == 0) {
               if (key == 13) {
                  ++this.levelIndex;
                  if (this.levelIndex > 12) {
                     this.levelIndex = 0;
                  }

                  this.mirrored = false;
                  this.loadBoardLayout(this.levelIndex, this.mirrored);
                  if (imageFlag) {
                     this.drawBoard(boardGraphics, 2);
                  }
               }

               if (key == 12) {
                  --this.levelIndex;
                  if (this.levelIndex < 0) {
                     this.levelIndex = 12;
                  }

                  this.mirrored = false;
                  this.loadBoardLayout(this.levelIndex, this.mirrored);
                  if (imageFlag) {
                     this.drawBoard(boardGraphics, 2);
                  }
               }

               if (key == 15) {
                  this.mirrored = !this.mirrored;
                  this.loadBoardLayout(this.levelIndex, this.mirrored);
                  if (imageFlag) {
                     this.drawBoard(boardGraphics, 2);
                  }
               }

               if (key == 9) {
                  this.sideFlipped = this.sideFlipped == 0 ? 1 : 0;
                  if (imageFlag) {
                     this.drawBoard(boardGraphics, 2);
                  }
               }

               if (key == 14) {
                  this.phase = 1;
                  this.layoutText();
                  if (soundEnabled) {
                     this.onEvent(this.getText(21), null);
                  }

                  if (imageFlag) {
                     this.drawBoard(boardGraphics, 2);
                  }
               }
               break;
            }

            // Key 14 in phase 1 starts play: the game becomes saveable, the driver loads the board
            // before moves are collected, and with the sides flipped turn 1 begins through
            // playHint.
            if (this.phase == 1 && key == 14) {
               this.dragState = 0;
               this.dragCol = -1;
               this.dragRow = -1;
               this.hasSavedGame = true;
               if (this.sideFlipped == 1) {
                  this.session.turn = 1;
               }

               this.session.driver.loadBoardState(this.session.board);
               this.session.board.collectMoves(this.session.turn);
               this.phase = 2;
               if (this.sideFlipped == 1) {
                  this.session.playHint();
               }

               this.layoutText();
               if (soundEnabled) {
                  this.onEvent(this.getText(23), this.getText(22));
               }

               if (imageFlag) {
                  this.drawBoard(boardGraphics, 0);
               }
               break;
            }

            if (this.phase == 3 && key == 15) {
               savePending = true;
               this.pairSelected = false;
               capturing = false;
               menuState = 0;
               menuSel = 1;
               menuCount = 6;
               this.startTransition(2);
               break;
            }

            // While an exchange is shown, any key closes it, and on turn 1 playHint then
            // continues.
            if (this.phase == 2 && capturing) {
               capturing = false;
               this.pairSelected = false;
               shakeOffset = 0;
               if (this.session.turn == 1) {
                  this.session.playHint();
               }
               break;
            }

            // Keys are ignored while a slide runs.
            if (this.phase == 2 && (animType > 0 || capturing)) {
               break;
            }

            switch (key) {
               case -5:
               case 5:
                  if (this.dragState == 0) {
                     // Only on turn 2, only cardSide 2 cells, and in phase 1 only rows 5 and
                     // below can be picked up.
                     if (this.session.turn == 2 && this.session.board.cardSide(this.cursorRow * 10 + this.cursorCol) == 2 && (this.phase != 1 || this.cursorRow >= 5)) {
                        this.dragState = 1;
                        this.dragCol = this.cursorCol;
                        this.dragRow = this.cursorRow;
                     }
                     break;
                  }

                  // With a piece held, select drops it.
                  if (this.dragState == 1) {
                     if (this.phase == 1) {
                        // In phase 1, dropping on rows 6..9 swaps both card and revealed mark
                        // between the two cells.
                        if (this.cursorRow >= 6) {
                           int swapCard = this.session.board.cards[this.cursorRow * 10 + this.cursorCol];
                           boolean swapRevealed = this.session.board.revealed[this.cursorRow * 10 + this.cursorCol];
                           this.session.board.cards[this.cursorRow * 10 + this.cursorCol] = this.session.board.cards[this.dragRow * 10 + this.dragCol];
                           this.session.board.revealed[this.cursorRow * 10 + this.cursorCol] = this.session.board.revealed[this.dragRow * 10 + this.dragCol];
                           this.session.board.cards[this.dragRow * 10 + this.dragCol] = swapCard;
                           this.session.board.revealed[this.dragRow * 10 + this.dragCol] = swapRevealed;
                           this.dragState = 0;
                           if (imageFlag) {
                              this.drawBoard(boardGraphics, 2);
                           }
                        }
                     } else {
                        // Dropping on the starting cell cancels the hold.
                        if (this.cursorCol == this.dragCol && this.cursorRow == this.dragRow) {
                           this.dragState = 0;
                           if (imageFlag) {
                              this.drawBoard(boardGraphics, 0);
                           }

                           return;
                        }

                        // A move that makeMove answers with -1 keeps the piece held.
                        if (this.session.makeMove(this.dragRow * 10 + this.dragCol, this.cursorRow * 10 + this.cursorCol) != -1) {
                           this.dragState = 0;
                        }

                        if (imageFlag) {
                           this.drawBoard(boardGraphics, 0);
                        }
                     }
                  }
                  break;
               case -1:
               case 2:
                  // Up stops at row 0. With a piece held outside phase 1, the cursor enters a cell
                  // only when isLegalMove allows the move there, but a step that lands on the held
                  // piece's row is always allowed.
                  if (this.cursorRow == 0) {
                     break;
                  }

                  if (this.phase != 1 && this.dragState != 0 && this.cursorRow - 1 != this.dragRow) {
                     if (this.session.isLegalMove(10 * this.dragRow + this.dragCol, 10 * (this.cursorRow - 1) + this.cursorCol)) {
                        --this.cursorRow;
                     }
                  } else {
                     --this.cursorRow;
                  }

                  // Phase 1 keeps the cursor within rows 6 to 9.
                  if (this.phase == 1 && this.cursorRow < 6) {
                     this.cursorRow = 6;
                  }
                  break;
               case 4:
               case 12:
                  // Left follows the same rules as up, with the held piece's column in place of
                  // its row.
                  if (this.cursorCol == 0) {
                     break;
                  }

                  if (this.phase != 1 && this.dragState != 0 && this.cursorCol - 1 != this.dragCol) {
                     if (this.session.isLegalMove(10 * this.dragRow + this.dragCol, 10 * this.cursorRow + this.cursorCol - 1)) {
                        --this.cursorCol;
                     }
                     break;
                  }

                  --this.cursorCol;
                  break;
               case 6:
               case 13:
                  // Right follows the same rules, stopping at column 9.
                  if (this.cursorCol == 9) {
                     break;
                  }

                  if (this.phase != 1 && this.dragState != 0 && this.cursorCol + 1 != this.dragCol) {
                     if (this.session.isLegalMove(10 * this.dragRow + this.dragCol, 10 * this.cursorRow + this.cursorCol + 1)) {
                        ++this.cursorCol;
                     }
                     break;
                  }

                  ++this.cursorCol;
                  break;
               case 8:
               case 11:
                  // Down follows the same rules as up, stopping at row 9.
                  if (this.cursorRow == 9) {
                     break;
                  }

                  if (this.phase != 1 && this.dragState != 0 && this.cursorRow + 1 != this.dragRow) {
                     if (this.session.isLegalMove(10 * this.dragRow + this.dragCol, 10 * (this.cursorRow + 1) + this.cursorCol)) {
                        ++this.cursorRow;
                     }
                  } else {
                     ++this.cursorRow;
                  }

                  if (this.phase == 1 && this.cursorRow < 6) {
                     this.cursorRow = 6;
                  }
                  break;
               case 14:
                  // Key 14 opens the captured-pieces screen, except in phase 1.
                  if (this.phase != 1) {
                     this.startTransition(4);
                  }
                  break;
               case 15:
               case 17:
                  // Leaving mid-game goes to the menu and saves through savePending.
                  if (this.phase != 1 && this.phase != 0) {
                     savePending = true;
                     menuState = 0;
                     menuSel = 1;
                     menuCount = 6;
                     this.startTransition(2);
                  }
                  break;
               default:
                  break;
            }
            break;
         case 4:
            // Back returns from the captured pieces to the board.
            if (key == 15 || key == 17) {
               this.startTransition(3);
            }
            break;
         case 5:
            // When the last page of a section is passed, the next section starts. Section 11 is the
            // end.
            if (key == 11 && !TextPager.nextPage() && this.helpSection < 11) {
               ++this.helpSection;
            }

            // Up past the first page of a section goes to the previous section, and drawHelpPages
            // then jumps to its last page.
            if (key == -1 && !TextPager.prevPage() && this.helpSection > 0) {
               --this.helpSection;
            }

            if (key == 15 || key == 17) {
               this.startTransition(2);
            }
            break;
         case 7:
         case 8:
            if (key != 15 && key != 17) {
               break;
            }

            // With quitOnLose set, leaving a result screen goes to the menu with a pending save;
            // otherwise it returns to the board with animations cleared, where phase 3 shows all
            // cards face up.
            if (quitOnLose) {
               savePending = true;
               this.pairSelected = false;
               capturing = false;
               menuState = 0;
               menuSel = 1;
               menuCount = 6;
               this.startTransition(2);
               break;
            }

            animType = 0;
            capturing = false;
            this.startTransition(3);
            break;
         case 9:
            // Any key jumps the intro to the step that opens the splash screen.
            this.introTimer = 99;
            break;
         default:
            break;
      }

   }

   public void saveRecords() {
      // Record 1 is written only while a game is saved, so after onGameOver only record 0 is
      // written.
      if (recordsLoaded) {
         this.saveRecord(0);
         if (this.hasSavedGame) {
            this.saveRecord(1);
         }
      }

   }
}
