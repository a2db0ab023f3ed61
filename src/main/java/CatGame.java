/*
 * Runs the game's canvas and worker thread: run loads all resources behind a progress bar, shows a
 * title menu, then loops at a fixed rate calling updateGameState for logic and repaint until the
 * player quits. Nearly all state is static and shared between the update path (updateGameState,
 * updateGameplay, updateProjectiles, toggleFacingDoor) and the paint path (paint, renderScene,
 * renderGameplay). gameState picks play, the end screen or the BalloonLevel stage; subState steps
 * a level through intro, play, clear and game over; screenState picks splash, game, menus or text
 * pages. High score, its level, the sound setting and a dirty flag persist in four records of the
 * store named data.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class CatGame extends GameCanvas implements Runnable, CommandListener {
  /**
   * Load progress in 1/256-pixel units of the splash bar: paint draws loadProgress / 256 pixels,
   * so the final 25600 fills 100 pixels, and from 12800 on the splash shows the second logo.
   */
  public static int loadProgress;
  public static int spawnCounter;
  /**
   * Per trap, which of two frames (spriteFrames 35 or 36) is drawn; an idle trap flips it every
   * sixth tick.
   */
  public static int[] flipFrame;
  public static int frameTick;
  /**
   * Per trap: 0 absent, 1 idle and flipping, 2 falling 6 pixels a tick until its y passes 130,
   * then 0 again.
   */
  public static int[] trapState;
  /**
   * Trap x in level pixels (10 and 250 when set up) and y, which is added to the screen's vertical
   * offset when drawn.
   */
  public static int[] trapX;
  public static int[] trapY;
  static int hintTimer;
  /**
   * Set to 1 when the stage is cleared and back to 0 when play starts; while set, the intro screen
   * leaves out its first line.
   */
  public static int stageDone;
  public static int startFlag;
  public static int levelTheme;
  public static int animCounter;
  public static int[] frameIndexTable;
  public static int[] frameOffsetX;
  /**
   * Per door, 1 once it has been triggered; the next level setup then strips the door's flags to
   * bit 0 before clearing this.
   */
  public static int[] doorUsed;
  /**
   * Counted down once per unfrozen play tick while it is zero or above, so it settles at -1.
   */
  public static int graceTimer;
  /**
   * Every actor except playerSprite; rebuilt at each level setup and extended at triggerTick and
   * endTick.
   */
  public static Vector sprites;
  /**
   * Index into statusMessages shown on the end screen; loadResources sets it to 1 when a resource
   * fails to load.
   */
  public static int errorCode;
  /**
   * Second index into statusMessages, drawn under the error line on the end screen.
   */
  public static int hintIndex;
  /**
   * Number of tile cells, mapCols * 7 rows; must stay within the 80 entries of tileStates.
   */
  public static int tileCount;
  public static int hiScoreLevel;
  /**
   * Best score; never below 20000 after loading, and records 1 and 3 of the store hold it and
   * hiScoreLevel.
   */
  public static int hiScore;
  /**
   * 1 when hiScore changed since the last save; saveScores writes the score records only while it
   * is 1 and stores the flag itself in record 4.
   */
  public static int hiScoreDirty;
  /**
   * Set to 1 when the hurry banner ends while bonusPending is still 1.
   */
  static int levelClearFlag;
  /**
   * Frames left for the hurry banner; set to 22 at triggerTick and counted down by renderGameplay,
   * so it runs at paint rate.
   */
  public static int hurryTimer;
  /**
   * 1 from triggerTick until the hurry banner ends; while 1, updateGameplay keeps actorsFrozen
   * set.
   */
  static int bonusPending;
  /**
   * subTick values, from the level table, at which extra sprites enter: triggerTick adds two,
   * endTick one more.
   */
  public static int triggerTick;
  public static int endTick;
  /**
   * Which screen paint draws: 0 splash, 1 game, 2 title menu, 3 pause menu, 4 help page, 5 about
   * page.
   */
  public static int screenState;
  /**
   * Level shown to the player, starting at 0; it advances with levelIndex and picks the bonus
   * stage when levelNumber % 16 is 2, 6, 10 or 14.
   */
  static int levelNumber;
  /**
   * Shot animation step cycling 0, 1, 2 once per play tick.
   */
  static int animPhase;
  public static int[] bubbleFrames;
  /**
   * Bonus item type collected last, or -1 before the first catch of a setup; matching items blink
   * and consecutive matches raise the combo.
   */
  public static int lastCatchType;
  /**
   * Running combo count, reset to 1 at each level setup.
   */
  public static int comboCount;
  /**
   * Selects the round file (levelIndex % 12) and the level table row (capped at 23).
   */
  public static int levelIndex;
  /**
   * Number of sprite sets, read as the first short of data file 1.
   */
  public static short imageCount;
  /**
   * subState drives one level: 0 setup and intro, 1 play, 2 game over, 3 cleared, 4 camera held at
   * the right edge. prevSubState detects a change so subTick restarts at 0, and renderGameplay
   * draws by prevSubState.
   */
  public static int prevSubState;
  public static int subTick;
  public static int subState;
  /**
   * Offsets into levelData read from its header words 6, 0, 2 and 4 at level setup; header word 1
   * is the door geometry base and word 3 the shot score table base.
   */
  public static int knockTableBase;
  public static int spawnTableBase;
  public static int hopTableBase;
  public static int levelTableBase;
  /**
   * 0 gives the short intro (play after 40 ticks); 1, set at a new game, switches at once to 2,
   * which shows the opening scene and starts play after 30 ticks.
   */
  public static int introPhase;
  /**
   * Per spring: 0 absent, 1 armed, 2 counts 8 ticks then becomes 3, 3 counts 45 ticks then becomes
   * 0; state 3 is drawn in black and the others flash.
   */
  public static int[] springTimer;
  public static int[] springArmed;
  public static int[] springState;
  public static int[] springXTable;
  public static int[] springYTable;
  public static int[] springSide;
  public static int[] springSameSide;
  public static int[] springX;
  public static int[] springY;
  /**
   * Ten pickup markers: pickupActive indexes pickupFrames (0 means none) and is cleared once
   * pickupTimer passes 30; pickupX and pickupY give the draw position.
   */
  public static int[] pickupTimer;
  public static int[] pickupFrames;
  public static int[] pickupActive;
  public static int[] scoreValues;
  public static int[] comboFrames;
  public static int[] pickupX;
  public static int[] pickupY;
  /**
   * Level width in pixels, twice the last column edge; the camera range is levelWidth + 4 minus
   * the screen width.
   */
  public static int levelWidth;
  /**
   * levelIndex whose round file is in roundInfo; run sets -1 so a new game always reloads.
   */
  public static int loadedLevel;
  /**
   * gameState seen by the last update; a mismatch restarts stateFrame and makes renderScene skip
   * that frame.
   */
  public static int prevState;
  /**
   * Indexed by openDataStream: entry 0 is opened first during loading, entry 2 holds images,
   * palettes, tiles and levelData, entry 1 holds sprite sets.
   */
  static String[] dataFileNames;
  /**
   * Starts at 2 for a new game; addScore adds one at 20000 and one at 70000 points.
   */
  public static int lives;
  public static int doorCount;
  /**
   * Column count and the roundInfo offset of the column edge list, which has mapCols + 1 entries
   * stored as half pixel values.
   */
  public static int mapCols;
  public static int mapOffset;
  /**
   * Tune data, chosen through musicTrackMap; tuneLengths gives each entry's play time in
   * milliseconds.
   */
  public static byte[][] musicData;
  public static int[] tuneLengths;
  public static int score;
  public static int soundOn;
  /**
   * Ticks since gameState last changed, also used as the blink clock for items.
   */
  public static int stateFrame;
  /**
   * 0 back to the title menu, 1 play, 2 end screen, 3 the BalloonLevel stage.
   */
  public static int gameState;
  public static int[] doorData;
  /**
   * Per tile: bits 0-7 pick images[15 + value] and bits 8-11 come from the round's high nibble;
   * bit 0x400 hides the tile and bit 0x200 marks tiles whose bit 0 is cleared each play tick.
   */
  public static int[] tileStates;
  /**
   * Item type per spawn slot, -1 once collected; the level is cleared only when all ten are -1.
   */
  public static int[] bonusItems;
  /**
   * Frames for the score token a returning shot carries, indexed by catch count minus 1, so the
   * ten entries cover one to ten catches.
   */
  public static int[] coinFrames;
  /**
   * Raw bytes of the current round file as unsigned values.
   */
  public static int[] roundInfo;
  private static boolean initialized;
  /**
   * True while paint runs; the game loop then skips repaint and winds sprite ticks back instead.
   */
  private static boolean painting;
  /**
   * True while restartMusic or stopSound is replacing the tune; playMusic and nextMusicTrack do
   * nothing then.
   */
  static boolean soundBusy;
  int menuCursor = 0;
  public static int othersFrozen;
  public static int actorsFrozen;
  /**
   * Score popup: bonusType picks the bubble frame, comboBonus (0 for none) picks
   * comboFrames[comboBonus - 1], and comboTimer gives 20 paints of display.
   */
  public static int bonusType;
  public static int comboBonus;
  public static int paused;
  public static Image[] images;
  public static int comboTimer;
  public static int bonusX;
  public static int bonusY;
  /**
   * Left edge of the view in level pixels, clamped to 0..levelWidth + 4 - screen width.
   */
  public static int cameraX;
  public static Sound bgmSound;
  /**
   * 1 once the 20000 or 70000 extra life was given; run clears both for a new game.
   */
  public static int bonus1Awarded;
  public static int bonus2Awarded;
  /**
   * Shot and carried sprite speed in 1/256 pixels per tick: player speed plus 128.
   */
  public static int projectileSpeed;
  public static Object[] objectSlots = new Object[20];
  /**
   * Maps musicIndex 0..5 to a musicData entry, so several indices share a tune.
   */
  static byte[] musicTrackMap;
  /**
   * Two lanes of nine ints: [0] direction +1 or -1, 0 when idle, [1] x and [2] y in 1/256 pixels,
   * [3] sprites caught, [4] 1 if a type 2 sprite was caught, [5] direction of the returning score
   * token, [6] and [7] its position, [8] its coinFrames index.
   */
  public static int[][] shotLanes;
  /**
   * Passed to the GameCanvas constructor as palette and tile counts; the loader reads exactly
   * tileSetSize tiles.
   */
  static int paletteSize;
  static int tileSetSize;
  public static MapApp midlet;
  public static BalloonLevel gameStage;
  /**
   * The single instance, kept so static methods can repaint and reach levelInput.
   */
  public static CatGame canvasInstance;
  public static Font smallFont;
  /**
   * Sprite sets loaded from data file 1; indices such as 78, 80 + levelTheme or 29..34 are fixed
   * in the drawing code.
   */
  public static SpriteSet[] spriteFrames;
  /**
   * Player actor of type 0, kept outside sprites and painted after them.
   */
  public static Sprite playerSprite;
  private static Random rng;
  /**
   * First line shown on a text page; paint clamps it to 0..lines - 5.
   */
  static int helpScroll;
  Image titleLogo;
  Image publisherLogo;
  Image splashLogo;
  Image passLogo;
  Image cursorImage;
  /**
   * Level tables from data file 2, each value read as a signed 16-bit word.
   */
  public static int[] levelData;
  static int musicIndex;
  /**
   * currentTimeMillis when the tune last started, compared with tuneLengths to rotate tracks.
   */
  static long lastSoundStart;
  /**
   * Only entries 8, 9 and 10 are used here, as the score and high-score labels and the level input
   * title.
   */
  private static String[] labelTable = new String[] { "40", "117", "0", "scratchpad:///0",
      "scratchpad:///0;pos=", "auth.html?uid=NULLGWDOCOMO", "upscore.html?uid=NULLGWDOCOMO&s=",
      "data.html?uid=NULLGWDOCOMO&f=", "分数", "最高分", "ROUND", "生命" };
  /**
   * Indexed by errorCode and hintIndex; entry 0 is empty so nothing extra shows when the index is
   * 0.
   */
  public static final String[] statusMessages;
  int spareCount = 0;
  /**
   * Numeric box of at most three digits; its OK command lands in commandAction to jump to a level.
   */
  TextBox levelInput;
  /**
   * Text drawn at the bottom left over every game frame; null draws nothing.
   */
  static String promptText;

  static {
    initialized = false;
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    coinFrames = new int[] { 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 };
    bubbleFrames = new int[] { 42, 43, 44, 45, 46 };
    comboFrames = new int[] { 56, 57, 58, 59, 60 };
    // Indexed by door kind, flags * 4 + phase. frameOffsetX shifts the image left for the kinds
    // that need it.
    frameIndexTable = new int[] {
        0, 5, 8, 5, 9, 14, 17, 14, 1, 6, 7, 6, 10, 15, 16, 15
    };
    frameOffsetX = new int[] {
        0, 0, 0, 0, 0, -7, -9, -7, 0, 0, 0, 0, 0, -7, -9, -7
    };
    playerSprite = new Sprite(0);
    paletteSize = 256;
    tileSetSize = 224;
    levelNumber = 0;
    animPhase = 0;
    bonusPending = 0;
    levelClearFlag = 0;
    hintTimer = 0;
    // pickupActive 0 means no pickup, so entry 0 is never drawn.
    pickupFrames = new int[] { 0, 44, 48 };
    scoreValues = new int[] { 0, 300, 1000 };
    // Spring positions for themes 8, 9 and 10, two per theme at (levelIndex % 12 - 8) * 2 + i;
    // round 9 uses entries 2 and 3, at x 95 and 208, both at y 58.
    springXTable = new int[] { 32, 170, 95, 208, 45, 165 };
    springYTable = new int[] { 76, 22, 58, 58, 58, 40 };
    bgmSound = null;
    musicIndex = 0;
    // doorData holds 5 ints for each of up to 11 doors, matching doorUsed.
    tileStates = new int[80];
    doorData = new int[55];
    bonusItems = new int[10];
    doorUsed = new int[11];
    musicData = new byte[][] {
        { 2, 74, 58, 64, 4, 1, -1, 26, 82, 4, 32, 114, 4, 32, 110, 4, 32, 114, 4, 32, -94, 52, 35, 66,
            52, 35, 66, 52, 35, 66, 52, 35, 68, -100, 65, -88, 16, -127, -56, 16, -127, -88, -104, -95, 86, 26, -95,
            -86, 26, -95, -86, 26, -95, -86, 26, -95, -86, 26, -95, -86, 26, -95, -86, 26, -95, -86, 26, -95, 56,
            16, -127, -88, 16, -127, -104, 16, -127, -88, 16, -127, -54, 28, -95, -54, 28, -95, -54, 28, -95, -54,
            28, -95, -92, 24, -127, 8, 26, -127, 8, 24, -127, 88, -112, -127, 10, 19, -95, 58, 19, -95, 58, 19, -95,
            58, 19, -95, 58, 19, -95, 58, 19, -95, 58, 19, -95, 58, 19, -95, 58, 0 },
        { 2, 74, 58, 64, 4, 0, 71, 26, -125, -112, 73, 58, 24, -126, 14, 81, 36, -32, 98, -120, 57, 4, -109, -95,
            24, 21, -95, -120, 17, -95, 88, 24, -95, 24, 24, -95, 8, 28, 97, -72, 26, 97, 56, 24, 97, 8, 24, -127,
            8, 23, -127, 8, 21, -128, 0 },
        { 2, 74, 58, 64, 4, 0, -37, 26, -125, -112, 73, 122, 20, -126, 14, 81, 37, -32, 82, -120, 57, 4, -105,
            -95, 72, 32, -27, 18, 94, 5, 40, -125, -112, 73, 122, 20, -126, 14, 81, 37, -32, 82, -120, 57, 4, -105,
            -95, 72, 32, -27, 18, 94, 5, 40, -125, -112, 73, 122, 20, -126, 14, 81, 37, -32, 82, -120, 57, 4, -105,
            -94, 13, 65, 37, 104, 74, 8, 53, 68, -107, -127, 42, 32, -44, 18, 86, -124, -96, -125, 84, 73, 88, 18,
            -94, 13, 65, 37, 104, 74, 8, 53, 68, -107, -127, 42, 32, -44, 18, 86, -124, -96, -125, 84, 73, 88, 18,
            -94, 13, 65, 37, 104, 74, 8, 53, 68, -107, -127, 42, 32, -44, 18, 86, -128, 0 },
        { 2, 74, 58, 64, 4, 0, 77, 26, -125, 16, 53, 67, -112, 49, 67, 80, 57, 68, -111, -126, 13, 80, -28, 18,
            70, -124, -32, -125, -108, 73, 24, 19, -95, 88, 17, -95, 56, 21, -95, 120, 19, -95, 88, 23, -95, -120,
            26, -95, -58, 27, -127, -54, 27, -127, -54, 27, -127, -54, 0, 0 },
        { 2, 74, 58, 64, 4, 0, 39, 26, 78, -120, 57, 3, 16, 73, 56, 32, -28, 10, -80, -91, 10, 80, -91, 10, 80,
            -91, 10, 80, -91, 10, 80, -102, 0, 0 } };
    // Milliseconds per musicData entry; once that long has passed since lastSoundStart, run moves
    // to the next track.
    tuneLengths = new int[] { 8678, 3859, 7000, 3563, 4000 };
    painting = false;
    helpScroll = 0;
    statusMessages = new String[] { "", "通信出现错误", "需要会员登录", "会员认证的场所", "请玩游戏" };
    dataFileNames = new String[] { "f.pst", "CharaInfo.pst", "f2.pst" };
    lastSoundStart = 0L;
    soundBusy = false;
    musicTrackMap = new byte[] { 0, 1, 0, 1, 2, 3, 4 };
  }

  /**
   * Passes midlet.height as the first screen dimension; throughout this class midlet.height serves
   * as the horizontal extent and midlet.width as the vertical one.
   */
  public CatGame(MapApp midlet2) {
    super(paletteSize, tileSetSize, midlet2.height, midlet2.width);
    titleLogo = null;
    publisherLogo = null;
    splashLogo = null;
    passLogo = null;
    cursorImage = null;
    midlet = midlet2;
    // loadResources and the static painters reach this canvas through canvasInstance.
    canvasInstance = this;
    rng = new Random();
    sprites = new Vector(0);
    screenState = 0;
    levelInput = new TextBox(labelTable[10], "", 3, TextField.NUMERIC);
    levelInput.addCommand(new Command("OK", Command.OK, 1));
    levelInput.setCommandListener(this);
  }

  /**
   * Adds points, grants each extra life once per game and raises hiScore. Example: at 19900,
   * adding 300 gives 20200, so lives rises by one and bonus1Awarded blocks a second award.
   */
  public static void addScore(int points) {
    score += points;
    if (bonus1Awarded == 0 && score >= 20000) {
      bonus1Awarded = 1;
      ++lives;
    }
    if (bonus2Awarded == 0 && score >= 70000) {
      bonus2Awarded = 1;
      ++lives;
    }
    // A new best also records levelNumber and marks the store dirty so saveScores writes it.
    if (score > hiScore) {
      hiScore = score;
      hiScoreLevel = levelNumber;
      hiScoreDirty = 1;
    }
  }

  /**
   * doorData holds 5 ints per door: flags, phase, x, row y, and the type of the sprite that last
   * triggered it. Returns the first door on row y whose hit span, widened by r on both sides,
   * contains x, or -1.
   */
  public static int findDoorAt(int x, int y, int r) {
    // Kind is flags * 4 + phase, and levelData[1] starts a table of 8 ints per kind with [0] the
    // left offset and [2] the width. Example: flags 1, phase 2 gives kind 6; a door at x 100 with
    // offset -7 and width 14 spans 93..107, so with r 3 any x from 90 to 110 matches.
    int i, n;
    for (i = 0, n = doorCount; i < n; ++i) {
      if (doorData[5 * i + 3] != y) {
        continue;
      }
      int kind = (doorData[5 * i + 0] << 2) + doorData[5 * i + 1];
      int base = levelData[1] + 8 * kind;
      int l = doorData[5 * i + 2] + levelData[base + 0];
      if ((x + r) < l || (x - r) > l + levelData[base + 2]) {
        continue;
      }
      return i;
    }
    return -1;
  }

  /**
   * Returns the first uncollected spawn slot on row y whose item x is within 5 pixels of x, or -1;
   * the spawn table holds 3 ints per slot: type, x, y.
   */
  public static int findPickupAt(int x, int y) {
    int i, base;
    for (i = 0; i < 10; ++i) {
      if (bonusItems[i] < 0) {
        continue;
      }
      base = spawnTableBase + 3 * i;
      if (levelData[base + 2] != y) {
        continue;
      }
      int d = levelData[base + 1] - x;
      // (d >> 31 | 1) is -1 for negative d and 1 otherwise, so this takes the absolute value: d =
      // -4 becomes 4.
      d = (d >> 31 | 1) * d;
      if (d > 5) {
        continue;
      }
      return i;
    }
    return -1;
  }

  /**
   * True only for n 0 outside themes 5, 6 and 7, when p is within 4 pixels of the level centre
   * (levelWidth + 4) / 2; with levelWidth 300 the centre is 152, so p 149 gives distance 3 and
   * true, p 157 gives 5 and false.
   */
  public static boolean canStandAt(int n, int p) {
    if (n != 0) {
      return false;
    }
    int dd = levelIndex % 12;
    if (dd == 5 || dd == 6 || dd == 7) {
      return false;
    }
    int d = (levelWidth + 4) / 2 - p;
    return ((d >> 31 | 1) * d) < 5;
  }

  /**
   * Reads a length-prefixed byte block and decodes it as an image, asking for a collection after
   * each one.
   */
  public static Image readImage(DataInputStream in) throws Exception {
    byte[] b = readBytes(in);
    Image img = Image.createImage(b, 0, b.length);
    System.gc();
    return img;
  }

  public static void debugLog(String msg) {
    System.out.println(msg);
  }

  /**
   * Picks the door on the sprite's row in its facing direction. For dir 1 that is the
   * lowest-index door with larger x; otherwise it is the highest-index door with smaller x.
   */
  public static void toggleFacingDoor(Sprite s) {
    // Positions are in 1/256 pixels, so xPos / 256 and yPos / 256 compare against door x and row;
    // each loop overwrites door on every match, which yields the documented order.
    int i, n, door = -1, base;
    if (1 == s.dir) {
      for (i = doorCount - 1; i >= 0; --i) {
        base = 5 * i;
        if (doorData[base + 3] == s.yPos / 256 && doorData[base + 2] > (s.xPos / 256)) {
          door = i;
        }
      }
    } else {
      for (i = 0, n = doorCount; i < n; ++i) {
        base = 5 * i;
        if (doorData[base + 3] == s.yPos / 256 && doorData[base + 2] < (s.xPos / 256)) {
          door = i;
        }
      }
    }
    if (door < 0) {
      return;
    }
    int j = 5 * door;
    // playerSprite is built as Sprite(0). For type 0 the door must be within 10 pixels of the
    // visible area.
    if (s.type == 0) {
      // Screen position of the door for the visibility check.
      int margin = doorData[j + 2] - cameraX;
      if (margin < -10 || margin > midlet.height + 10) {
        return;
      }
    }
    // Phase before the change; an odd value means a transition is still under way.
    int f = doorData[j + 1];
    if (0 != f % 2) {
      return;
    }
    // Remembers which sprite type last opened or closed the door.
    doorData[j + 4] = s.type;
    // Door phase runs 0..3. Even phases are at rest; an odd phase is a one-tick transition that
    // updateGameplay moves on to the next even value, so 0 goes to 1 then 2, and 2 goes to 3 then
    // 0. A trigger during a transition is ignored above.
    doorData[j + 1] = (f + 1) % 4;
    // Leaving phase 2 keeps only flag bit 0, so the shot check below can only succeed when a door
    // leaves phase 0.
    if (f == 2) {
      doorData[j] &= 1;
    }
    doorUsed[door] = 1;
    int flags = doorData[j];
    // Flag bit 1 marks a door that launches a shot.
    if ((flags & 2) != 0) {
      // Only two shots can be in flight. With both lanes busy, the door still changes phase but
      // no shot starts.
      for (int k = 0; k < 2; ++k) {
        if (shotLanes[k][0] == 0) {
          // Flag bit 0 sets the direction: 0 gives +1, 1 gives -1. The shot starts 7 pixels from
          // the door that way, in 1/256-pixel units like sprite positions.
          shotLanes[k][0] = ((flags & 1) ^ 1) * 2 - 1;
          // Example: flags 2 at x 120 gives direction +1 and a start x of 256 * 127.
          shotLanes[k][1] = 256 * (doorData[j + 2] + shotLanes[k][0] * 7);
          shotLanes[k][2] = 256 * doorData[j + 3];
          // Catch count and the type 2 flag start at zero for the new shot.
          shotLanes[k][3] = 0;
          shotLanes[k][4] = 0;
          return;
        }
      }
    }
  }

  /**
   * One logic tick. The pause key 0x20000 only switches screenState to 3 and returns, leaving the
   * pause menu to run. Otherwise the current gameState runs, stateFrame advances, and two global
   * keys act: 0x400 toggles sound, restarts the tune and saves the setting in record 2, and 0x800
   * shows levelInput.
   */
  private static void updateGameState() {
    if ((GameCanvas.lastKey & 0x20000) != 0) {
      screenState = 3;
      GameCanvas.lastKey = 0;
      return;
    }
    if (gameState != prevState) {
      prevState = gameState;
      stateFrame = 0;
    }
    switch (gameState) {
      case 0:
      default:
        break;
      // On its first frame play resets subState and sets prevSubState to -1, so updateGameplay
      // treats subState 0 as new and runs level setup.
      case 1:
        if (0 == stateFrame) {
          showPrompt(0, "暂停");
          subState = 0;
          prevSubState = -1;
        }
        updateGameplay();
        break;
      case 2:
        if (0 == stateFrame) {
          showPrompt(0, "结束");
        }
        // The exit key is only accepted once stateFrame passes 2.
        if (stateFrame > 2) {
          if ((GameCanvas.lastKey & 0x20000) != 0) {
            GameCanvas.lastKey = 0;
            exitGame();
          }
        }
        break;
      case 3:
        // The stage object is reset on entering state 3 and updated every tick after.
        if (0 == stateFrame) {
          gameStage.reset();
        }
        gameStage.update();
    }
    ++stateFrame;
    if ((GameCanvas.lastKey & 0x400) != 0) {
      GameCanvas.lastKey = 0;
      soundOn ^= 1;
      restartMusic();
      // Record 2 holds the sound setting; a store failure leaves only the in-memory toggle.
      try {
        RecordStore rs = RecordStore.openRecordStore("data", false);
        rs.setRecord(2, intToBytes(soundOn), 0, 4);
        rs.closeRecordStore();
      } catch (RecordStoreException e) {
      }
    }
    if ((GameCanvas.lastKey & 0x800) != 0) {
      GameCanvas.lastKey = 0;
      Display.getDisplay(midlet).setCurrent(canvasInstance.levelInput);
    }
  }

  /**
   * Lets the MIDlet clean up and then tells the platform it has finished.
   */
  public static void exitGame() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  /**
   * Little-endian: byte 0 is least significant, so 20000 (0x4E20) is stored as 0x20, 0x4E, 0, 0.
   */
  private static int bytesToInt(byte[] b) {
    return (b[0] & 0xff) + ((b[1] & 0xff) << 8) + ((b[2] & 0xff) << 16) + ((b[3] & 0xff) << 24);
  }

  /**
   * Inverse of bytesToInt; every record written here is these four bytes.
   */
  private static byte[] intToBytes(int i) {
    byte[] b = new byte[4];
    b[0] = (byte) (i & 0xff);
    b[1] = (byte) ((i >> 8) & 0xff);
    b[2] = (byte) ((i >> 16) & 0xff);
    b[3] = (byte) ((i >> 24) & 0xff);
    return b;
  }

  /**
   * Column edges are stored halved to fit a byte; an edge byte of 50 gives x 100.
   */
  public static int getColumnX(int idx) {
    return 2 * roundInfo[mapOffset + idx];
  }

  /**
   * Rows are 18 pixels apart from y 4: row 0 at 4, row 6, the floor the player starts on, at 112.
   */
  public static int getRowY(int idx) {
    return 4 + idx * 18;
  }

  /**
   * Returns the column whose left edge is at or before key and whose right edge is after it,
   * scanning mapCols + 1 edges for a sign change of edge * 2 - key; -1 when key lies outside.
   * Example: edges 10, 30, 50 (x 20, 60, 100) and key 70 give -50, -10, 30, so the change between
   * the second and third edge returns 1; key 60 hits prev == 0 on the second pass and also returns
   * 1.
   */
  public static int findColumnIndex(int key) {
    int i, n, base, prev, tmp;
    base = CatGame.mapOffset;
    prev = (CatGame.roundInfo[base++] << 1) - key;
    for (i = 0, n = CatGame.mapCols; i < n; ++i, ++base) {
      tmp = (CatGame.roundInfo[base] << 1) - key;
      if (prev * tmp < 0) {
        return i;
      } else if (prev == 0) {
        return i;
      }
      prev = tmp;
    }
    return -1;
  }

  /**
   * Rounds up to the next row baseline: y 4 gives row 0, y 5 through 22 give row 1.
   */
  public static int getRowFromY(int y) {
    return (y + 18 - 4 - 1) / 18;
  }

  /**
   * Removes the item in slot idx and scores 100 * combo * (type + 1); combo grows only when the
   * type repeats the last catch, and another type scores with combo 1. Example: type 2 as the
   * third match in a row scores 100 * 3 * 3 = 900 and shows comboFrames[1].
   */
  public static void collectBonus(int idx) {
    int type, combo, base;
    combo = 1;
    type = bonusItems[idx];
    comboBonus = 0;
    if (lastCatchType >= 0) {
      if (lastCatchType == type) {
        combo = ++comboCount;
      }
    }
    lastCatchType = type;
    bonusItems[idx] = -1;
    // The popup sits 6 pixels above the item spot for 20 paints.
    comboTimer = 20;
    base = spawnTableBase + 3 * idx;
    bonusX = levelData[base + 1];
    bonusY = levelData[base + 2] - 6;
    bonusType = type;
    if (combo > 1) {
      comboBonus = combo - 1;
    }
    addScore(100 * combo * (type + 1));
  }

  /**
   * Runs once from run before the menu. Each phase adds to loadProgress: 1280 after stream 0, 37
   * per image for 68 images, 512 per palette group, 11 per tile, and up to 15360 across sprite
   * sets, then 25600 at the end. Any exception sets errorCode 1 and gameState 2 and skips the
   * record store steps.
   */
  public void loadResources() {
    byte[] b = null;
    canvasInstance.repaint();
    try {
      loadProgress = 0;
      canvasInstance.repaint();
      if (errorCode > 0) {
        gameState = 2;
        return;
      }
      DataInputStream in = openDataStream(0);
      loadProgress = 1280;
      canvasInstance.repaint();
      gameStage = new BalloonLevel();
      in.close();
      DataInputStream in2 = openDataStream(2);
      // 68 length-prefixed images; slot 0 is dropped after reading.
      images = new Image[68];
      for (int i = 0; i < 68; ++i) {
        images[i] = readImage(in2);
        loadProgress += 37;
        canvasInstance.repaint();
      }
      images[0] = null;
      // Five palette groups start 32 entries apart and use only the first 21 or 24 colours of each
      // array.
      int[] b0 = new int[] { 21, 24, 24, 24, 24 };
      for (int i = 0; i < 5; ++i) {
        int[] palette = readIntArray(in2);
        for (int j = 0; j < b0[i]; ++j) {
          setPalette(j + i * 32, palette[j]);
        }
        loadProgress += 512;
        canvasInstance.repaint();
      }
      byte[] tile = new byte[64];
      // One int before the tiles and another before levelData are read and skipped.
      in2.readInt();
      // tileSetSize 64-byte tiles follow. Each tile adds 2560 / 224 = 11 to the progress.
      for (int i = 0; i < tileSetSize; ++i) {
        in2.readFully(tile, 0, 64);
        setTile(i, tile);
        loadProgress += 2560 / tileSetSize;
      }
      in2.readInt();
      // levelData length is a 16-bit count; each value goes through (short), so words of 0x8000
      // and above become negative.
      levelData = new int[in2.readChar()];
      for (int i = 0; i < levelData.length; ++i) {
        levelData[i] = (short) in2.readChar();
      }
      System.gc();
      in2.close();
      in2 = openDataStream(1);
      imageCount = in2.readShort();
      debugLog("MaxImageCnt=" + imageCount);
      spriteFrames = new SpriteSet[imageCount];
      for (int i = 0; i < imageCount; ++i) {
        spriteFrames[i] = new SpriteSet();
        spriteFrames[i].load(in2);
        // Integer division can leave progress short of 15360 here; the final assignment below
        // fills the bar.
        loadProgress += 15360 / imageCount;
        canvasInstance.repaint();
      }
      in2.close();
      System.gc();
      // Two shot lanes of nine ints each, allocated before any play.
      shotLanes = new int[2][9];
    } catch (Exception e) {
      debugLog("Exception=" + e);
      errorCode = 1;
      gameState = 2;
      return;
    }

    // Opening with create false fails when the store is missing; it is then created with four
    // records in order: high score 20000, sound on 1, high-score level 1, dirty flag 0, which
    // become record ids 1 to 4.
    try {
      RecordStore.openRecordStore("data", false).closeRecordStore();
    } catch (RecordStoreException e) {
      try {
        RecordStore rs = RecordStore.openRecordStore("data", true);
        b = intToBytes(20000);
        rs.addRecord(b, 0, b.length);
        b = intToBytes(1);
        rs.addRecord(b, 0, b.length);
        rs.addRecord(b, 0, b.length);
        b = intToBytes(0);
        rs.addRecord(b, 0, b.length);
        rs.closeRecordStore();
      } catch (RecordStoreException ex) {
      }
    }

    try {
      RecordStore rs = RecordStore.openRecordStore("data", false);
      // Record ids here follow the order of creation.
      hiScore = bytesToInt(rs.getRecord(1));
      soundOn = bytesToInt(rs.getRecord(2));
      hiScoreLevel = bytesToInt(rs.getRecord(3));
      hiScoreDirty = bytesToInt(rs.getRecord(4));
      rs.closeRecordStore();
      // Writes a pending high score left by an earlier session.
      saveScores();
      loadProgress = 25600;
      canvasInstance.repaint();
    } catch (RecordStoreException ex) {
    }

    // Keeps the displayed best at no less than the default.
    if (hiScore < 20000) {
      hiScore = 20000;
    }
    System.gc();
    // gameState 0 tells run the resources are ready.
    gameState = 0;
  }

  /**
   * Writes hiScore and hiScoreLevel to records 1 and 3 only when dirty. The loop clears the flag
   * on its first pass, and record 4 then receives the flag's current value either way.
   */
  static void saveScores() {
    if (hiScoreDirty == 1) {
      try {
        RecordStore rs = RecordStore.openRecordStore("data", false);
        rs.setRecord(1, intToBytes(hiScore), 0, 4);
        rs.setRecord(3, intToBytes(hiScoreLevel), 0, 4);
        rs.closeRecordStore();
      } catch (RecordStoreException e) {
      }
      for (int i = 0; i < 4; ++i) {
        debugLog("HiScore Http in=" + i);
        try {
          hiScoreDirty = 0;
          break;
        } catch (Exception e) {
          debugLog("Exception =" + e);
        }
      }
    }
    try {
      RecordStore rs = RecordStore.openRecordStore("data", false);
      rs.setRecord(4, intToBytes(hiScoreDirty), 0, 4);
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }

  /**
   * Reads a 4-byte big-endian length and exactly that many bytes; readFully throws at end of
   * stream rather than returning fewer.
   */
  public static byte[] readBytes(DataInputStream in) throws Exception {
    byte[] b = new byte[in.readInt()];
    in.readFully(b);
    return b;
  }

  /**
   * The length prefix counts bytes, so 96 gives 24 ints.
   */
  public static int[] readIntArray(DataInputStream in) throws Exception {
    int[] b = new int[in.readInt() / 4];
    for (int i = 0; i < b.length; ++i) {
      b[i] = in.readInt();
    }
    return b;
  }

  /**
   * Tiles marked with 0x200 keep their high byte and bit 0 and get image 6 or 7: 0x201 becomes
   * 0x207, 0x200 becomes 0x206.
   */
  public static void advanceTiles() {
    for (int i = 0; i < tileCount; ++i) {
      int v = tileStates[i];
      if (0 != (v & 0x200)) {
        tileStates[i] = 6 + (v & 0xff01);
      }
    }
  }

  /**
   * Names without a leading slash resolve against this class's package.
   */
  public static DataInputStream openDataStream(int idx) throws Exception {
    return new DataInputStream(canvasInstance.getClass().getResourceAsStream(dataFileNames[idx]));
  }

  /**
   * Skips the whole frame when gameState changed since the last update, so a new state is never
   * drawn before its first update sets it up; the backlight call runs every frame.
   */
  public static void renderScene(Graphics g) {
    if (gameState != prevState) {
      return;
    }
    DeviceControl.setLights(0, 100);
    switch (gameState) {
      case 0:
      default:
        break;
      case 1:
        renderGameplay(g);
        break;
      case 2:
        // End screen: two centred messages on black, the error first.
        g.setColor(0);
        g.fillRect(0, 0, midlet.height, midlet.width);
        g.setColor(colorOf(7));
        g.drawString(statusMessages[errorCode], midlet.height / 2
            - smallFont.stringWidth(statusMessages[errorCode]) / 2, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString(statusMessages[hintIndex], midlet.height / 2
            - smallFont.stringWidth(statusMessages[hintIndex]) / 2, 80, Graphics.TOP | Graphics.LEFT);
        break;
      case 3:
        gameStage.render(g);
    }
    // promptText is drawn over every state.
    if (promptText != null) {
      g.setColor(0xFFFFFF);
      g.drawString(promptText, 1, midlet.width, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  /**
   * The remainder keeps the sign of its operand, so the absolute value maps it into 0..bound - 1:
   * a remainder of -2 returns 2.
   */
  public static int randomInt(int bound) {
    int v = (rng.nextInt() >> 1) % bound;
    return (v >> 31 | 1) * v;
  }

  /**
   * One tick of play, called from updateGameState while gameState is 1. Level setup runs in
   * subState 0 on subTick 0, subState 1 runs the world and checks for clearing, 2 and 3 wait out
   * the game-over and cleared screens, and 4 holds the camera. Except on the paused path and in
   * subState 0, which handle subTick themselves, subTick advances once at the end.
   */
  private static void updateGameplay() {
    // While paused only the resume key is read and nothing advances.
    if (1 == paused) {
      if (0 != (GameCanvas.lastKey & 0x40000)) {
        GameCanvas.lastKey = 0;
        paused = 0;
        showPrompt(0, "暂停");
        restartMusic();
      }

      return;
    } else if (subState == 1) {
      if (0 != (GameCanvas.lastKey & 0x40000)) {
        GameCanvas.lastKey = 0;
        showPrompt(0, "继续");
        paused = 1;
        stopSound();
      }
    }
    if (subState != prevSubState) {
      prevSubState = subState;
      subTick = 0;
    }
    switch (subState) {
      case 0:
        if (subTick == 0) {
          hintTimer = 0;
          int i;
          // The twelve round files repeat; a level already loaded keeps its items, doors and its
          // spring and trap objects.
          if (levelIndex != loadedLevel) {
            loadedLevel = levelIndex;
            try {
              DataInputStream din = new DataInputStream(canvasInstance.getClass()
                  .getResourceAsStream("round" + levelIndex % 12 + ".pst"));
              // The first byte is the length; every byte is read unsigned.
              roundInfo = new int[din.readByte() & 0xFF];
              for (i = 0; i < roundInfo.length; ++i) {
                roundInfo[i] = din.readByte() & 0xFF;
              }
              din.close();
            } catch (Exception e) {
            }
            // roundInfo header: [1] columns, [2] doors, [3] tile table offset, [4] column edge
            // offset, [5] door table offset (3 bytes per door: flags, x, y).
            mapOffset = roundInfo[4];
            mapCols = roundInfo[1];
            spawnTableBase = levelData[0];
            hopTableBase = levelData[2];
            knockTableBase = levelData[6];
            levelTableBase = levelData[4];
            doorCount = roundInfo[2];
            // Seven rows per column; with 80 tileStates entries mapCols can be at most 11.
            tileCount = mapCols * 7;
            // Item types come from the spawn table only when a new round loads, so entering setup
            // again for the same levelIndex keeps items already collected.
            for (i = 0; i < 10; ++i) {
              bonusItems[i] = levelData[spawnTableBase + 3 * i + 0];
            }
            // The door table gives flags, x and row; phase and trigger type are cleared further
            // down.
            for (i = 0; i < doorCount; ++i) {
              doorData[5 * i + 0] = roundInfo[roundInfo[5] + 3 * i + 0];
              doorData[5 * i + 2] = roundInfo[roundInfo[5] + 3 * i + 1];
              doorData[5 * i + 3] = roundInfo[roundInfo[5] + 3 * i + 2];
            }
            springState = new int[2];
            trapState = new int[2];
            for (i = 0; i < 2; ++i) {
              springState[i] = 0;
              trapState[i] = 0;
            }
            // Themes 5 to 7 get two traps at x 10 and 250; themes 8 to 10 get two springs from
            // springXTable and springYTable.
            switch (levelIndex % 12) {
              case 5:
              case 6:
              case 7:
                trapX = new int[2];
                trapY = new int[2];
                flipFrame = new int[2];
                for (i = 0; i < 2; ++i) {
                  trapState[i] = 1;
                  trapX[i] = 10 + 240 * i;
                  trapY[i] = 0;
                  flipFrame[i] = 0;
                }
                break;
              case 8:
              case 9:
              case 10:
                springX = new int[2];
                springY = new int[2];
                springTimer = new int[2];
                springArmed = new int[2];
                springSide = new int[2];
                springSameSide = new int[2];
                for (i = 0; i < 2; ++i) {
                  springState[i] = 1;
                  springX[i] = springXTable[(levelIndex % 12 - 8) * 2 + i];
                  springY[i] = springYTable[(levelIndex % 12 - 8) * 2 + i];
                  springTimer[i] = 0;
                  springArmed[i] = 0;
                  springSide[i] = 0;
                  springSameSide[i] = 0;
                }
            }
            pickupTimer = new int[10];
            pickupActive = new int[10];
            pickupX = new int[10];
            pickupY = new int[10];
            for (i = 0; i < 10; ++i) {
              pickupTimer[i] = pickupActive[i] = pickupX[i] = pickupY[i] = 0;
            }
          }
          // Each setup restarts the combo and empties both shot lanes and score tokens.
          lastCatchType = -1;
          comboCount = 1;
          for (i = 0; i < 2; ++i) {
            shotLanes[i][0] = 0;
            shotLanes[i][5] = 0;
          }
          hurryTimer = 0;
          bonusPending = 0;
          levelClearFlag = 0;
          for (i = 0; i < tileCount; i++) {
            // The round byte's high nibble moves to bits 8-11 and the low nibble stays as the
            // image: 0x23 becomes 0x203, image 3 with bit 0x200 set.
            tileStates[i] = ((roundInfo[roundInfo[3] + i] & 0xf0) << 4) + (roundInfo[roundInfo[3] + i] & 0xf);
          }
          // The edge after the last column gives the width.
          levelWidth = 2 * roundInfo[mapOffset + mapCols];
          for (i = 0; i < doorCount; ++i) {
            // A door triggered before this setup comes back with only flag bit 0, so it can no
            // longer launch a shot.
            if (doorUsed[i] == 1) {
              doorData[5 * i + 0] &= 1;
            }
            doorData[5 * i + 1] = 0;
            doorData[5 * i + 4] = 0;
            doorUsed[i] = 0;
          }
          playerSprite.state = 2;
          playerSprite.prevState = -1;
          // The player starts 5 pixels left of the last column's left edge on row 6, facing
          // direction 1.
          playerSprite.xPos = 256 * (getColumnX(mapCols - 1) - 5);
          playerSprite.yPos = 256 * getRowY(6);
          playerSprite.dir = 1;
          playerSprite.loadTuning(0);
          // Shots always move 128 faster than the player's tuned speed.
          projectileSpeed = playerSprite.speed + 128;
          sprites.removeAllElements();
          // Slot 0 of the spawn table always gets a type 2 sprite, the one whose catch doubles a
          // shot's score.
          Sprite s = new Sprite(2);
          s.xPos = 256 * levelData[spawnTableBase + 3 * 0 + 1];
          s.yPos = 256 * levelData[spawnTableBase + 3 * 0 + 2];
          s.loadTuning(0);
          sprites.addElement(s);
          // Level table rows hold 6 ints and levels past 23 reuse row 23: [3] is triggerTick, [4]
          // the delay from it to endTick, [5] how many more sprites start.
          i = levelIndex;
          if (i >= 24) {
            i = 23;
          }
          for (int j = 0; j < levelData[levelTableBase + 6 * i + 5]; ++j) {
            // The first extra sprite is type 1 and later ones are 1 + (j + 3) * 16: j 1 gives 65,
            // j 2 gives 81.
            s = new Sprite((j == 0) ? 1
                : (1 + (j + 3) * 16));
            s.xPos = 256 * levelData[spawnTableBase + 3 * j + 1];
            s.yPos = 256 * levelData[spawnTableBase + 3 * j + 2];
            s.loadTuning(0);
            sprites.addElement(s);
          }
          triggerTick = levelData[levelTableBase + 6 * i + 3];
          endTick = levelData[levelTableBase + 6 * i + 3] + levelData[levelTableBase + 6 * i + 4];
          // Rounds 9 and 10 share theme 8 and round 11 uses theme 9, so themes run 0 to 9 and pick
          // spriteFrames 80 to 89.
          levelTheme = levelIndex % 12;
          switch (levelTheme) {
            case 9:
            case 10:
              levelTheme = 8;
              break;
            case 11:
              levelTheme = 9;
          }

          actorsFrozen = 0;
          othersFrozen = 0;
          // Traps or springs left in a moving state by an earlier attempt are set to absent.
          for (i = 0; i < 2; i++) {
            if (trapState[i] != 1 && trapState[i] != 0) {
              trapState[i] = 0;
            }
            if (springState[i] != 1 && springState[i] != 0) {
              springState[i] = 0;
            }
          }
        }
        // This path returns before the common subTick increment, so each case counts the tick
        // itself.
        switch (introPhase) {
          case 0:
            if (subTick > 40) {
              subState = 1;
            }
            ++subTick;
            break;
          case 1:
            // Runs once: the opening scene restarts at subTick 1 and lasts 30 ticks.
            introPhase = 2;
            subTick = 0;
            ++subTick;
            break;
          case 2:
            if (subTick > 30) {
              subState = 1;
            }
            ++subTick;
            break;
          default:
            ++subTick;
            break;
        }
        return;
      case 1: {
        // Any intro request is consumed once play starts.
        introPhase = 0;
        stageDone = 0;
        // Clears bit 0 of every 0x200 tile at the start of each tick, so that bit lasts one tick
        // at most.
        for (int i = 0; i < tileCount; ++i) {
          int v = tileStates[i];
          if (0 != (v & 0x200)) {
            tileStates[i] = v & 0xfffe;
          }
        }
        // beginFrame runs for every actor before any of them updates.
        playerSprite.beginFrame();
        for (int i = sprites.size() - 1; i >= 0; --i) {
          ((Sprite) sprites.elementAt(i)).beginFrame();
        }
        for (int i = 0; i < doorCount; ++i) {
          int j = doorData[5 * i + 1];
          // Completes any one-tick door transition started by toggleFacingDoor on the previous tick.
          if (0 != j % 2) {
            doorData[5 * i + 1] = (j + 1) % 4;
          }
        }
        // Shots move and catch before the actors update, using positions from the last tick.
        updateProjectiles();
        // actorsFrozen stops the player and everything below it; othersFrozen stops only other
        // sprites, traps, springs and pickup markers.
        if (actorsFrozen == 0) {
          playerSprite.update();
          if (othersFrozen == 0) {
            if (graceTimer >= 0) {
              --graceTimer;
            }
            for (int i = sprites.size() - 1; i >= 0; --i) {
              ((Sprite) sprites.elementAt(i)).update();
            }
            // frameTick cycles 0..5, so idle traps flip frame every sixth tick.
            if (++frameTick > 5) {
              frameTick = 0;
            }
            for (int i = 0; i < 2; ++i) {
              if (trapState[i] != 0) {
                if (frameTick == 0 && trapState[i] == 1) {
                  flipFrame[i] ^= 1;
                } else {
                  if (trapState[i] == 2) {
                    trapY[i] += 6;
                    if (trapY[i] > 130) {
                      trapState[i] = 0;
                    }
                  }
                }
              }
              if (springState[i] != 0) {
                if (springState[i] == 2) {
                  if (++springTimer[i] > 8) {
                    springState[i] = 3;
                    springTimer[i] = 0;
                  }
                } else {
                  if (springState[i] == 3) {
                    if (++springTimer[i] > 45) {
                      springState[i] = 0;
                      springTimer[i] = 0;
                    }
                  }
                }
              }
            }
            // A pickup marker disappears once its timer passes 30.
            for (int i = 0; i < 10; ++i) {
              if (pickupActive[i] != 0) {
                if (++pickupTimer[i] > 30) {
                  pickupTimer[i] = 0;
                  pickupActive[i] = pickupTimer[i];
                }
              }
            }
          }
        }
        // At triggerTick two sprites of type 81 enter in state 11 and every sprite, new ones
        // included, is retuned with 96; bonusPending then keeps actors frozen until the banner
        // ends. At endTick one type 3 sprite enters, which shots never catch.
        if (subTick == triggerTick) {
          hurryTimer = 22;
          Sprite s = new Sprite(81);
          s.state = 11;
          sprites.addElement(s);
          s = new Sprite(81);
          s.state = 11;
          sprites.addElement(s);
          for (int i = 0; i < sprites.size(); ++i) {
            ((Sprite) sprites.elementAt(i)).loadTuning(96);
          }
          bonusPending = 1;
        } else if (subTick == endTick) {
          Sprite s = new Sprite(3);
          s.state = 11;
          sprites.addElement(s);
          s.loadTuning(96);
        }
        // Centres the player and clamps to the level: screen 128 and cw 304 with the player at x
        // 250 give 186, clamped to 176.
        int h = midlet.height;
        int cw = levelWidth + 4;
        cameraX = playerSprite.xPos / 256 - h / 2;
        if (cameraX < 0) {
          cameraX = 0;
        } else {
          if (cameraX > cw - h) {
            cameraX = cw - h;
          }
        }
        if (++animPhase > 2) {
          animPhase = 0;
        }
        // The stage is cleared once every shot has left and no bonus item remains
        boolean b = true;
        for (int i = 0; i < 2; ++i) {
          if (((shotLanes[i][0] != 0) | (shotLanes[i][5] != 0))) {
            b = false;
            break;
          }
        }
        // c is true when every item is taken or the banner is up, freezing the actors; the stage
        // only counts as cleared once shots and tokens have also left the screen.
        boolean c = true;
        for (int i = 0; i < 10; ++i) {
          if (bonusItems[i] >= 0) {
            b = c = false;
            break;
          }
        }
        if (bonusPending == 1) {
          c = true;
        }
        if (c) {
          actorsFrozen = 1;
        } else {
          actorsFrozen = 0;
        }
        if (b) {
          subState = 3;
          stageDone = 1;
        }
        break;
      }
      case 2:
        // Game over: the score is saved on entry, then gameState 0 after 30 ticks ends the game
        // loop in run.
        if (subTick == 0) {
          saveScores();
        }
        if (subTick > 30) {
          gameState = 0;
        }
        break;
      case 3:
        // After 60 ticks the next level starts with a fresh setup; a levelNumber of 2, 6, 10 or 14
        // modulo 16 switches to the BalloonLevel stage.
        if (subTick > 60) {
          ++levelIndex;
          ++levelNumber;
          switch (levelNumber % 16) {
            case 2:
            case 6:
            case 10:
            case 14:
              gameState = 3;
              break;
            default:
              break;
          }
          subState = 0;
          for (int i = 0; i < 11; ++i) {
            doorUsed[i] = 0;
          }
        }
        break;
      case 4:
        // Holds the view at the right edge for 20 ticks, then resumes play.
        cameraX = levelWidth + 4 - midlet.height;
        if (subTick > 20) {
          subState = 1;
        }
    }
    ++subTick;
  }

  /**
   * Draws the level for the state whose setup has run, prevSubState. Play, cleared and held states
   * share one order: items, tiles, borders, doors, springs, a black marker at the level centre,
   * actors with the player on top, the theme overlay, shots and tokens, pickups, traps, the score
   * popup, the hurry banner, the sound icon and the pause panel.
   */
  private static void renderGameplay(Graphics g) {
    int i, j, n, m, x, y, base, count, angle;
    switch (prevSubState) {
      case 0:
        switch (introPhase) {
          case 0:
            // While stageDone is set only the level number is drawn.
            if (stageDone == 0) {
              g.setColor(0xFF00);
              g.drawString("准备开始", midlet.offsetY + 60, midlet.offsetX + 40, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0xFFFFFF);
            // Levels are shown counting from 1.
            g.drawString("第" + (levelNumber + 1) + "关",
                midlet.offsetY + 60, midlet.offsetX + 64, Graphics.TOP | Graphics.HCENTER);
            break;
          case 1:
            g.setColor(colorOf(0));
            g.fillRect(0, 0, midlet.height, midlet.width);
            break;
          case 2:
            g.setColor(0xFFFF00);
            g.drawString("\u6545\u4e8b\u5f00\u59cb\u54af", midlet.offsetY + 60, midlet.offsetX + 40,
                Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFF00);
            g.drawString("准备", midlet.offsetY + 60, midlet.offsetX + 55, Graphics.TOP | Graphics.HCENTER);
            g.setColor(colorOf(0));
            g.fillRect(midlet.offsetY + 32 + 65, midlet.offsetX + 50, 100, midlet.offsetX + 20);

            // Twenty 16-pixel ground pieces span the screen.
            for (i = 0; i < 20; i++) {
              spriteFrames[78].draw(g, i * 16, midlet.offsetX + 114);
            }
            // Integer math gives 4 * subTick, so the group walks left 4 pixels a tick, and i
            // alternates 0 and 1 every two ticks to pick the walk frame; at subTick 10 the offset
            // is 40 and i is 1.
            angle = 512 * subTick / 256 * 2;
            i = subTick % 4 / 2;
            spriteFrames[11 + i].draw(g, 26 - angle, midlet.offsetX + 104);
            spriteFrames[11 + i].draw(g, 26 + 20 - angle, midlet.offsetX + 104);
            spriteFrames[11 + i].draw(g, 26 + 40 - angle, midlet.offsetX + 104);
            spriteFrames[19 + i].draw(g, 26 + 64 - angle, midlet.offsetX + 104);
            spriteFrames[2 + i].draw(g, 26 + 84 - angle, midlet.offsetX + 104);
        }
        break;
      case 1:
      case 3:
      case 4:
        for (i = 0; i < 10; ++i) {
          // In the test below & binds before |, so an item is hidden only when its type equals
          // lastCatchType on an even stateFrame.
          j = bonusItems[i];
          // The item type matching the last catch blinks every other frame
          if (j >= 0 && (lastCatchType - j | stateFrame & 1) != 0) {
            // Items are drawn 4 pixels left of their spot, bottom aligned to their row, and culled
            // 10 pixels past either screen edge.
            x = levelData[spawnTableBase + 3 * i + 1] - cameraX - 4;
            if (x >= -10 && x <= midlet.height + 10) {
              y = levelData[spawnTableBase + 3 * i + 2];
              g.drawImage(images[45 + j], x, y - images[45 + j].getHeight() + midlet.offsetX,
                  Graphics.TOP | Graphics.LEFT);
            }
          }
        }
        for (i = 0; i < tileCount; ++i) {
          j = tileStates[i];
          // Bit 0x400 hides a tile; visible tiles sit at their column's left edge and row
          // baseline, culled once 60 pixels left of the screen.
          if (0 == (j & 0x0400)) {
            x = i % mapCols;
            m = 2 * roundInfo[mapOffset + x] - cameraX;
            n = 4 + i / mapCols * 18;
            if (m > -60 && m < midlet.height) {
              g.drawImage(images[15 + (j & 0xff)], m, n + midlet.offsetX, Graphics.TOP | Graphics.LEFT);
            }
          }
        }
        // The border image is drawn at the level's left edge and at levelWidth when on screen.
        x = 0 - cameraX;
        if (x > -4) {
          g.drawImage(images[29], x, midlet.offsetX, Graphics.TOP | Graphics.LEFT);
        }
        x = levelWidth - cameraX;
        if (x < midlet.height) {
          g.drawImage(images[29], x, midlet.offsetX, Graphics.TOP | Graphics.LEFT);
        }
        for (i = 0; i < doorCount; ++i) {
          base = 5 * i;
          j = (doorData[base + 0] << 2) + doorData[base + 1];
          x = doorData[base + 2] - cameraX;
          if (x >= -10 && x <= midlet.height + 10) {
            y = doorData[base + 3] - 15;
            m = levelData[1] + 8 * j;
            // Kinds 8 and 12 cycle through four images with animCounter; other kinds use one image
            // from frameIndexTable.
            if (j == 8 || j == 12) {
              count = animCounter % 4;
              g.drawImage(images[frameIndexTable[j] + count + 50], x + frameOffsetX[j], y + midlet.offsetX,
                  Graphics.TOP | Graphics.LEFT);
            } else {
              g.drawImage(images[50 + frameIndexTable[j]], x + frameOffsetX[j], y + midlet.offsetX,
                  Graphics.TOP | Graphics.LEFT);
            }
          }
        }
        for (i = 0; i < 2; ++i) {
          if (springState[i] != 0) {
            if (springState[i] == 3) {
              g.setColor(colorOf(0));
            } else {
              g.setColor(colorOf(5 + animCounter % 4));
            }
            // Springs are 10 by 3 bars; armed ones cycle colours 5 to 8 with animCounter.
            g.fillRect(springX[i] - cameraX, midlet.offsetX + springY[i], 10, 3);
          }
        }
        g.setColor(0);
        // Uses the same centre as canStandAt.
        g.fillRect((levelWidth + 4) / 2 - 9 - cameraX, 4, 18, 4 + midlet.offsetX);

        // animCounter advances once per paint, not per tick.
        ++animCounter;
        for (i = 0; i < sprites.size(); ++i) {
          ((Sprite) sprites.elementAt(i)).paint(g);
        }
        playerSprite.paint(g);

        spriteFrames[80 + levelTheme].draw(g, -cameraX, midlet.offsetX - 12);

        g.setColor(colorOf(7));
        for (i = 0; i < 2; ++i) {
          if (shotLanes[i][0] != 0) {
            x = shotLanes[i][1] / 256 - 6 - cameraX;
            if (x > -7 && x < midlet.height + 7) {
              // Direction -1 has bit 1 set, so left-moving shots use frames 32 to 34 and
              // right-moving ones 29 to 31, stepping with animPhase.
              spriteFrames[29 + animPhase + ((shotLanes[i][0] & 2) >> 1) * 3].draw(g, x,
                  shotLanes[i][2] / 256 - 16 + midlet.offsetX);
            }
          }
          if (shotLanes[i][5] != 0) {
            x = shotLanes[i][6] / 256 - 6 - cameraX;
            if (x > -7 && x < midlet.height + 7) {
              spriteFrames[coinFrames[shotLanes[i][8]]].draw(g, x,
                  shotLanes[i][7] / 256 + midlet.offsetX - 8);
              // A token whose shot caught the type 2 sprite gets frame 71 drawn right after it.
              if (shotLanes[i][4] != 0) {
                m = spriteFrames[coinFrames[shotLanes[i][8]]].getWidth();
                spriteFrames[71].draw(g, x + m, shotLanes[i][7] / 256 + midlet.offsetX - 8);
              }
            }
          }
        }
        for (i = 0; i < 10; ++i) {
          if (pickupActive[i] != 0) {
            spriteFrames[pickupFrames[pickupActive[i]]].draw(g, pickupX[i] - cameraX, pickupY[i]);
          }
        }

        for (i = 0; i < 2; ++i) {
          if (trapState[i] != 0) {
            spriteFrames[35 + flipFrame[i]].draw(g, trapX[i] - cameraX, midlet.offsetX + trapY[i]);
          }
        }

        // comboTimer also counts per paint; the popup shows while it is still 0 or above after the
        // decrement.
        if (--comboTimer >= 0) {
          spriteFrames[bubbleFrames[bonusType]].draw(g, bonusX - cameraX, bonusY + midlet.offsetX - 4);
          if (comboBonus != 0) {
            x = bonusX - cameraX + spriteFrames[bubbleFrames[bonusType]].getWidth();
            y = bonusY + midlet.offsetX - 4;
            spriteFrames[comboFrames[comboBonus - 1]].draw(g, x, y);
          }
        }
        // When the timer runs out, a pending bonus becomes levelClearFlag and bonusPending clears,
        // which unfreezes the actors on the next tick unless every item is taken.
        if (--hurryTimer > 0) {
          g.setColor(0xFF8844);
          // (hurryTimer * 3 - 18) * 2 slides the text left: 90 at 21, 0 at 6, -30 at 1.
          g.drawString("快快快", (hurryTimer * 3 - 18) * 2, 56, Graphics.LEFT | Graphics.TOP);
        } else {
          if (bonusPending == 1) {
            levelClearFlag = 1;
          }
          bonusPending = 0;
        }
        if (soundOn == 1) {
          spriteFrames[38].draw(g, midlet.height - 10, midlet.width - 10);
        }
        // The pause panel lists best score, score and lives, each centred.
        if (1 == paused) {
          g.setColor(0);
          g.fillRect(0, 29 + midlet.offsetX, midlet.height, 50);
          g.setColor(colorOf(7));
          String s = labelTable[9] + " : " + hiScore;
          g.drawString(s,
              midlet.height / 2 - smallFont.stringWidth(s) / 2, 31 + midlet.offsetX, Graphics.TOP | Graphics.LEFT);
          s = labelTable[8] + " : " + score;
          g.drawString(s,
              midlet.height / 2 - smallFont.stringWidth(s) / 2, 48 + midlet.offsetX, Graphics.TOP | Graphics.LEFT);
          s = "生命" + " : " + lives;
          g.drawString(s,
              midlet.height / 2 - smallFont.stringWidth(s) / 2, 65 + midlet.offsetX, Graphics.TOP | Graphics.LEFT);
        }
        break;
      case 2:
        // Game over text with the final score.
        g.setColor(0xFF00);
        g.drawString("游戏结束", midlet.offsetY + 60, midlet.offsetX + 50, Graphics.TOP | Graphics.HCENTER);
        g.setColor(colorOf(7));
        g.drawString(labelTable[8] + " : " + score,
            midlet.offsetY + 60, midlet.offsetX + 75, Graphics.TOP | Graphics.HCENTER);
        break;
    }
  }

  /**
   * Moves both shot lanes one tick, lets them catch sprites, and turns a shot that leaves the
   * screen into a returning score token. Sprites of type 3, and of type 2 while in state 12, are
   * never caught.
   */
  public static void updateProjectiles() {
    Sprite s;
    for (int i = 0; i < 2; ++i) {
      if (shotLanes[i][0] != 0) {
        for (int j = 0; j < sprites.size(); ++j) {
          s = (Sprite) sprites.elementAt(j);

          if (s.type != 3) {
            if (s.type != 2 || s.state != 12) {
              if (s.state == 10) {
                // Sprites already caught by this shot travel along with it
                if (s.shotLane == i) {
                  s.xPos += projectileSpeed * shotLanes[i][0];
                }
              } else {

                // A catch needs the sprite within 10 pixels (2560) vertically and 9 pixels (2304)
                // horizontally of the shot, and within 5 pixels of the screen.
                int d = s.yPos - shotLanes[i][2];
                d = (d >> 31 | 1) * d;
                if (d <= 2560) {
                  int dh = s.xPos / 256 - cameraX;
                  if (dh >= -5 && dh <= midlet.height + 5) {
                    d = s.xPos - shotLanes[i][1];
                    d = (d >> 31 | 1) * d;
                    if (d <= 2304) {
                      // Each caught sprite goes to state 10 and rides this lane.
                      s.state = 10;
                      s.shotLane = i;
                      ++shotLanes[i][3];
                      if (s.type == 2) {
                        shotLanes[i][4] = 1;
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // The shot itself moves after the catch checks.
        shotLanes[i][1] += projectileSpeed * shotLanes[i][0];

        int h = midlet.height;
        int xx = shotLanes[i][1] / 256 - cameraX;
        // More than 8 pixels off screen ends the shot.
        if (xx < -8 || xx > 8 + h) {

          if (shotLanes[i][3] > 0) {
            // The token travels back opposite to the shot, starting where it left.
            shotLanes[i][5] = -1 * shotLanes[i][0];
            shotLanes[i][0] = 0;
            shotLanes[i][6] = shotLanes[i][1];
            shotLanes[i][7] = shotLanes[i][2];

            // levelData[3] starts a per-count score table: three catches score 100 *
            // levelData[levelData[3] + 2], doubled when the type 2 sprite was among them.
            int points = 100 * levelData[levelData[3] + shotLanes[i][3] - 1];
            addScore(points);
            shotLanes[i][8] = shotLanes[i][3] - 1;
            if (shotLanes[i][4] == 1) {
              addScore(points);
            }
          }
          // Every sprite still in state 10 moves to state 11 here, whichever lane carried it.
          for (int j = 0; j < sprites.size(); ++j) {
            s = (Sprite) sprites.elementAt(j);

            if (s.state != 10) {
              continue;
            }
            s.state = 11;
          }
          shotLanes[i][0] = 0;
        }
      }
      // Tokens move 8 pixels per tick and vanish 12 pixels past the screen edge.
      if (shotLanes[i][5] != 0) {
        int pos = shotLanes[i][6];
        pos += shotLanes[i][5] * 4 * 2 * 256;
        shotLanes[i][6] = pos;
        int h = midlet.height;
        int p = pos / 256 - cameraX;
        if (p < -12 || p > 12 + h) {
          shotLanes[i][5] = 0;
        }
      }
    }
  }

  /**
   * Starts tune n unless sound is off or a tune switch is in progress.
   */
  public static void playMusic(int n) {
    if (soundOn == 0) {
      return;
    }
    if (soundBusy) {
      return;
    }
    musicIndex = n;
    restartMusic();
  }

  /**
   * Cycles musicIndex through 0..5 and restarts; run calls it when the current tune's length has
   * passed.
   */
  public static void nextMusicTrack() {
    if (soundOn == 0) {
      return;
    }
    if (soundBusy) {
      return;
    }
    musicIndex = (1 + musicIndex) % 6;
    restartMusic();
  }

  /**
   * Jumps to the typed level: typing 5 gives index 4, and typing 3 gives 2, which goes straight to
   * the BalloonLevel stage. levelIndex and levelNumber both take the value, and the round file
   * reloads unless it is the one already loaded.
   */
  public void commandAction(Command c, Displayable d) {
    int newLevel = Integer.parseInt(levelInput.getString()) - 1;
    subTick = 0;
    levelIndex = newLevel;
    levelNumber = newLevel;
    gameState = 1;
    switch (levelNumber % 16) {
      case 2:
      case 6:
      case 10:
      case 14:
        gameState = 3;
        break;
      default:
        break;
    }
    subState = 0;
    // Cleared so the setup strips no door flags.
    for (int i = 0; i < 11; ++i) {
      doorUsed[i] = 0;
    }
    Display.getDisplay(midlet).setCurrent(this);
  }

  /**
   * Fixed 16-colour RGB table; idx must be 0..15.
   */
  public static int colorOf(int idx) {
    return new int[] {
        0x000000, 0x0000FF, 0x00FF00, 0x00FFFF, 0xFF0000, 0xFF00FF, 0xFFFF00, 0xFFFFFF,
        0x808080, 0x000080, 0x008000, 0x008080, 0x800000, 0x800080, 0x808000, 0xC0C0C0
    }[idx];
  }

  // Shows the help (page 0) or about (page 1) text until a soft key is pressed
  private static void showTextScreen(int page) {
    // Blocks the calling thread until a key arrives: 0x1004 scrolls up, 0x8100 scrolls down, and a
    // key of exactly 0x20000 or 0x40000 restores the previous screen; the upper bound of
    // helpScroll is applied in paint.
    int previousScreen = screenState;
    screenState = page + 4;
    helpScroll = 0;
    GameCanvas.lastKey = 0;
    while (true) {
      canvasInstance.repaint();
      while (GameCanvas.lastKey == 0) {
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
      }
      if ((GameCanvas.lastKey & 0x1004) != 0 && helpScroll > 0) {
        helpScroll--;
      }
      if ((GameCanvas.lastKey & 0x8100) != 0) {
        helpScroll++;
      }
      if (GameCanvas.lastKey == 0x20000 || GameCanvas.lastKey == 0x40000) {
        screenState = previousScreen;
        return;
      }
      GameCanvas.lastKey = 0;
    }
  }

  /**
   * Draws the screen chosen by screenState. Images needed only for menus and text pages are
   * dropped on other screens, the splash images once the splash is gone, and each is loaded again
   * the next time it is needed.
   */
  public synchronized void paint(Graphics g) {
    painting = true;
    if (screenState != 2 && screenState != 3 && screenState != 4 && screenState != 5) {
      titleLogo = null;
      publisherLogo = null;
      cursorImage = null;
    }
    if (screenState != 0) {
      splashLogo = null;
      passLogo = null;
    }
    g.setColor(0);
    g.fillRect(0, 0, midlet.height, midlet.width);
    g.setFont(smallFont);
    g.setColor(0);
    if (screenState == 0) {
      if (splashLogo == null) {
        try {
          splashLogo = Image.createImage("/logo.png");
          passLogo = Image.createImage("/pass.png");
        } catch (IOException e) {
        }
      }
      // The bar is 1 pixel per 256 progress units, up to 100, inside a 103 by 11 outline; below
      // half progress the first logo is shown on white.
      if (loadProgress < 12800) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(splashLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
      } else {
        g.drawImage(passLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
      }
      g.fillRect((midlet.height - 100) / 2, 112, loadProgress / 256, 8);
      g.drawRect((midlet.height - 100) / 2 - 2, 110, 103, 11);
    } else if (screenState == 2 || screenState == 3) {
      // The title and pause menus have five items, differing in first and last label; item 1 gets
      // a suffix for the sound setting.
      String[] items = { "\u5f00\u59cb", "\u58f0\u97f3", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };
      if (screenState == 3) {
        items = new String[] { "\u7ee7\u7eed", "\u58f0\u97f3", "\u5e2e\u52a9", "\u5173\u4e8e", "\u7ed3\u675f" };
      }
      if (soundOn == 0) {
        items[1] = items[1] + "\u5173";
      } else {
        items[1] = items[1] + "\u5f00";
      }
      if (titleLogo == null) {
        try {
          titleLogo = Image.createImage("/logo1.png");
          publisherLogo = Image.createImage("/namco.png");
          cursorImage = Image.createImage("/a.png");
        } catch (IOException e) {
        }
      }
      g.drawImage(titleLogo, 64, 1, Graphics.TOP | Graphics.HCENTER);
      g.drawImage(publisherLogo, 64, 112, Graphics.TOP | Graphics.HCENTER);
      for (int i = 0; i < items.length; i++) {
        int color = 0xFFFFFF;
        if (i == menuCursor) {
          color = 0xFF0000;
        }
        g.setColor(color);
        g.drawString(items[i], 64, 36 + 14 * i, Graphics.TOP | Graphics.HCENTER);
      }
      // The cursor image sits left of the selected line, 14 pixels per item.
      g.drawImage(cursorImage, 25, 30 + 14 * menuCursor, Graphics.TOP | Graphics.LEFT);
    } else if (screenState == 4 || screenState == 5) {
      String[] lines = { "[\u7b80\u4ecb]", "\u63a7\u5236\u53ef\u7231\u52c7\u6562\u7684\u5c0f\u8001",
          "\u9f20\uff0c\u5229\u7528\u5f39\u8df3\u5e8a\u548c\u5f00",
          "\u5173\u95e8\uff0c\u4e0e\u56db\u5904\u5de1\u903b\u7684",
          "\u574f\u86cb\u732b\u4eec\u6597\u667a\u6597\u529b\uff0c",
          "\u593a\u53d6\u5404\u79cd\u8d27\u7269\u3002", "", "[\u4f7f\u7528\u6307\u5357]",
          "\u5f39\u8df3\u5e8a\u53ef\u4ee5\u8eb2\u907f\u732b\u7684",
          "\u8ffd\u6355\uff0c\u6ce8\u610f\u591a\u6b21\u8df3\u8dc3",
          "\u540e\u5f39\u8df3\u5e8a\u4f1a\u53d8\u7ea2\u65ad\u6389", "\u3002",
          "\u95e8\u5206\u4e3a\u7279\u6b8a\u95e8\u548c\u666e\u901a",
          "\u95e8\u4e24\u79cd\uff0c\u7279\u6b8a\u95e8\u53ef\u4ee5",
          "\u653e\u51fa\u51b2\u51fb\u6ce2\u628a\u732b\u6253\u98de",
          "\uff0c\u666e\u901a\u95e8\u53ef\u4ee5\u628a\u732b\u6253", "\u6655\u3002",
          "\u88ab\u732b\u6349\u4f4f\u6e38\u620f\u5931\u8d25\uff0c",
          "\u62ff\u5230\u6240\u6709\u8d27\u7269\u540e\u5230\u4e0b", "\u4e00\u5173\u3002", "",
          "[\u64cd\u4f5c\u8bf4\u660e]", "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u83dc\u5355",
          "\u53f3\u8f6f\u952e\uff1a\u6682\u505c", "\u62e8\u53f7/5\u952e\uff1a\u5f00\u5173\u95e8",
          "\u5de6/4\u952e\uff1a\u5411\u5de6\u79fb", "\u53f3/6\u952e\uff1a\u5411\u53f3\u79fb" };
      if (screenState == 5) {
        lines = new String[] { "ExampleNet Mobile", "\u5a31\u4e50\u7b2c\u4e00\u95e8\u6237",
            "www.examplenet.", "example", "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-00000000", "service@examplenet.",
            "example", "\u5185\u5bb9\u63d0\u4f9b:ExampleGames" };
      }
      if (titleLogo == null) {
        try {
          titleLogo = Image.createImage("/logo1.png");
          publisherLogo = Image.createImage("/namco.png");
          cursorImage = Image.createImage("/a.png");
        } catch (IOException e) {
        }
      }
      g.drawImage(titleLogo, 64, 1, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xFFFFFF);
      // Scroll is clamped to 0..lines - 5 and the knob moves along a 75-pixel range: the nine-line
      // about page allows scroll 0 to 4, and scroll 2 puts the knob at 37.
      if (helpScroll >= lines.length - 5) {
        helpScroll = lines.length - 5;
      }
      if (helpScroll < 0) {
        helpScroll = 0;
      }
      int knob = helpScroll * 75 / (lines.length - 5);
      g.drawLine(125, 45, 125, 125);
      g.fillRoundRect(122, 45 + knob, 6, 6, 3, 3);
      // Seven lines are drawn from helpScroll, 14 pixels apart.
      for (int i = 0; i < 7; i++) {
        int line = i + helpScroll;
        if (line >= 0 && line < lines.length) {
          g.drawString(lines[line], 10, 14 * i + 45, Graphics.TOP | Graphics.LEFT);
        }
      }
    } else {
      renderScene(g);
    }
    // A non-default frameDelay is shown as a step number: 80 shows +2 and 120 shows -2.
    if (frameDelay != 100) {
      g.setColor(0xFFFFFF);
      int step = (100 - frameDelay) / 10;
      String s = "" + step;
      if (step > 0) {
        s = "+" + s;
      }
      g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    System.gc();
    painting = false;
  }

  /**
   * Stops and releases the current tune, then, with sound on, builds a new Sound for the mapped
   * track, plays it once and notes the start time. soundBusy stays set meanwhile so playMusic and
   * nextMusicTrack stay out.
   */
  public static void restartMusic() {
    soundBusy = true;
    if (bgmSound != null) {
      bgmSound.stop();
      bgmSound.release();
      bgmSound = null;
    }
    if (soundOn == 0) {
      soundBusy = false;
      return;
    }
    if (bgmSound == null) {
      bgmSound = new Sound(musicData[musicTrackMap[musicIndex]], 1);
    } else {
      bgmSound.init(musicData[musicTrackMap[musicIndex]], 1);
    }
    bgmSound.play(1);
    lastSoundStart = System.currentTimeMillis();
    soundBusy = false;
  }

  /**
   * Thread body. After loading, the outer loop shows the title menu; starting a game resets score,
   * lives, level and flags and enters the game loop, which rotates tunes, runs a logic tick,
   * handles the pause menu, repaints and waits out frameDelay. The game loop ends when gameState
   * returns to 0 or the pause menu's last item is chosen, and control returns to the title menu.
   */
  public void run() {
    loadResources();
    while (true) {
      menuCursor = 0;
      screenState = 2;
      GameCanvas.lastKey = 0;
      while (true) {
        if (GameCanvas.lastKey != 0) {
          // Any of the 0x30020 keys selects the highlighted item.
          if ((GameCanvas.lastKey & 0x30020) != 0) {
            GameCanvas.lastKey = 0;
            if (menuCursor == 0) {
              screenState = 1;
              musicIndex = 0;
              restartMusic();
              prevState = -1;
              score = 0;
              lives = 2;
              levelIndex = 0;
              levelNumber = 0;
              loadedLevel = -1;
              bonus1Awarded = 0;
              bonus2Awarded = 0;
              // introPhase 1 makes the first level open with the longer opening scene.
              introPhase = 1;
              stageDone = 0;
              startFlag = 0;
              paused = 0;
              gameState = 1;
              gameLoop: while (true) {
                // Move on to the next tune once the current one has played out
                if (soundOn == 1 && paused == 0
                    && System.currentTimeMillis() - lastSoundStart >= tuneLengths[musicTrackMap[musicIndex]]) {
                  nextMusicTrack();
                }
                int inMenu = 0;
                updateGameState();
                // Pausing on the game-over screen ends the game instead of opening the menu.
                if (screenState == 3 && subState == 2) {
                  screenState = 0;
                  gameState = 0;
                }
                if (screenState == 3) {
                  inMenu = 1;
                  stopSound();
                  while (true) {
                    if (GameCanvas.lastKey != 0) {
                      pauseMenu: {
                        // Item 0 resumes, items 1 to 3 act and stay in the menu, item 4 leaves to
                        // the title; key 0x40000 also resumes, with the cursor reset.
                        if ((GameCanvas.lastKey & 0x30020) != 0) {
                          GameCanvas.lastKey = 0;
                          if (menuCursor == 0) {
                            break pauseMenu;
                          }
                          if (menuCursor == 1) {
                            // Toggling here does not save the setting to the store.
                            soundOn = 1 - soundOn;
                          } else if (menuCursor == 2) {
                            showTextScreen(0);
                          } else if (menuCursor == 3) {
                            showTextScreen(1);
                          } else if (menuCursor == 4) {
                            break pauseMenu;
                          }
                        }
                        if ((GameCanvas.lastKey & 0x40000) == 0) {
                          if ((GameCanvas.lastKey & 0x1004) != 0) {
                            // Adding 4 modulo 5 moves up with wrap: 0 goes to 4.
                            menuCursor = (menuCursor + 4) % 5;
                          } else if ((GameCanvas.lastKey & 0x8100) != 0) {
                            menuCursor = (menuCursor + 1) % 5;
                          }
                          GameCanvas.lastKey = 0;
                          continue;
                        }
                        GameCanvas.lastKey = 0;
                        menuCursor = 0;
                      }
                      if (menuCursor == 4) {
                        break gameLoop;
                      }
                      restartMusic();
                      screenState = 1;
                      break;
                    }
                    if (!painting) {
                      repaint();
                    }
                    try {
                      Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                  }
                }
                if (gameState == 0) {
                  break;
                }
                // A repaint is requested only when the last paint has finished.
                if (!painting) {
                  repaint();
                } else if (inMenu == 0 && paused == 0) {
                  // The previous frame is still being drawn: hold the animations back one tick
                  playerSprite.tick--;
                  for (int i = sprites.size() - 1; i >= 0; i--) {
                    ((Sprite) sprites.elementAt(i)).tick--;
                  }
                }
                // Sleeps in 10 ms steps until more than frameDelay ms pass after the logic tick,
                // so the time spent in the tick is not part of the wait.
                long frameStart = System.currentTimeMillis();
                while (System.currentTimeMillis() - frameStart <= frameDelay) {
                  try {
                    Thread.sleep(10L);
                  } catch (InterruptedException e) {
                  }
                }
              }
              stopSound();
              break;
            }
            // Title menu: item 1 toggles sound without saving it, 2 and 3 open text pages, 4 ends
            // the app.
            if (menuCursor == 1) {
              soundOn = 1 - soundOn;
            } else if (menuCursor == 2) {
              showTextScreen(0);
            } else if (menuCursor == 3) {
              showTextScreen(1);
            } else if (menuCursor == 4) {
              midlet.notifyDestroyed();
            }
          }
          if ((GameCanvas.lastKey & 0x1004) != 0) {
            menuCursor = (menuCursor + 4) % 5;
          } else if ((GameCanvas.lastKey & 0x8100) != 0) {
            menuCursor = (menuCursor + 1) % 5;
          }
          GameCanvas.lastKey = 0;
          continue;
        }
        if (!painting) {
          repaint();
        }
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * type is ignored; the text replaces the prompt shown under the game.
   */
  public static void showPrompt(int type, String text) {
    promptText = text;
  }

  /**
   * Releases the current tune, with soundBusy set so no other music call starts one meanwhile.
   */
  public static void stopSound() {
    soundBusy = true;
    if (bgmSound != null) {
      bgmSound.stop();
      bgmSound.release();
      bgmSound = null;
    }
    soundBusy = false;
  }

}
