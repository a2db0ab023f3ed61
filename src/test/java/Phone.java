import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts MapApp once per test JVM in MicroEmulator's headless device, as the phone does, and
 * drives it through its keys; the game runs on its own thread.
 */
public class Phone {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static synchronized void start() {
        if (CatGame.canvasInstance == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MapApp" });
        }
        waitFor(() -> CatGame.screenState == 2 && CatGame.loadProgress == 25600, 20000);
        // The title loop clears the last key just after it shows the menu.
        sleep(100);
    }

    /** Ends any game in progress and starts a new one from the title menu, into round play. */
    static void newGame() {
        if (CatGame.canvasInstance != null && CatGame.screenState != 2) {
            CatGame.gameState = 0;
        }
        start();
        CatGame.canvasInstance.frameDelay = 20;
        GameCanvas.keyState = 0;
        // What the last game left must not pass for the new one's play.
        CatGame.subState = -1;
        press(LEFT_SOFT);
        waitForPlay();
    }

    /** Waits until a round's play has run its first tick. */
    static void waitForPlay() {
        waitFor(() -> CatGame.gameState == 1 && CatGame.subState == 1 && CatGame.prevSubState == 1, 20000);
    }

    /** Takes the cats out of the round, so that only what a test places moves. */
    static void parkCats() {
        pause();
        CatGame.sprites.removeAllElements();
        resume();
    }

    static Sprite addCat(int kind, int x, int row, int dir) {
        Sprite cat = new Sprite(kind);
        cat.loadTuning(0);
        place(cat, x, row, dir);
        CatGame.sprites.addElement(cat);
        return cat;
    }

    /** Stands a sprite walking on a floor line, facing dir. */
    static void place(Sprite s, int x, int row, int dir) {
        s.xPos = 256 * x;
        s.yPos = 256 * CatGame.getRowY(row);
        s.dir = dir;
        s.state = 2;
        s.prevState = -1;
        s.needsInit = 0;
    }

    /** Types the round into the # box and presses its OK. */
    static void typeRound(String round) {
        press('#');
        waitFor(() -> Display.getDisplay(CatGame.midlet).getCurrent() == CatGame.canvasInstance.levelInput, 5000);
        CatGame.canvasInstance.levelInput.setString(round);
        CatGame.canvasInstance.commandAction(null, CatGame.canvasInstance.levelInput);
    }

    static void press(int key) {
        CatGame.canvasInstance.keyPressed(key);
        CatGame.canvasInstance.keyReleased(key);
    }

    static void hold(int key) {
        CatGame.canvasInstance.keyPressed(key);
    }

    static void release(int key) {
        CatGame.canvasInstance.keyReleased(key);
    }

    /** Holds play still: updateGameplay does nothing while paused. */
    static void pause() {
        CatGame.paused = 1;
        sleep(100);
    }

    static void resume() {
        CatGame.paused = 0;
    }

    static int record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("data", false);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        return (b[0] & 0xff) + ((b[1] & 0xff) << 8) + ((b[2] & 0xff) << 16) + ((b[3] & 0xff) << 24);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: screen " + CatGame.screenState + " game " + CatGame.gameState
                        + " sub " + CatGame.subState + " subTick " + CatGame.subTick);
            }
            sleep(2);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
