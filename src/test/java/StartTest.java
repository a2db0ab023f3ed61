/*
 * Boots the headless phone once through Phone.start, then checks what loading leaves: the title
 * screen, no error code, and a 4-record "data" store holding the high score. The image reader is
 * checked against a stream that hands out only a few bytes per read. The title menu is then walked
 * by key presses. Each press runs on the game's own thread, so every step waits for the screen or
 * cursor to change before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startLoadsAndStoresTheHighScore() throws Exception {
        Phone.start();
        // 25600 is the load bar full, and screen 2 is the title menu that Phone.start waits for.
        assertEquals(25600, CatGame.loadProgress);
        assertEquals(2, CatGame.screenState);
        assertEquals(0, CatGame.errorCode);
        RecordStore rs = RecordStore.openRecordStore("data", false);
        assertEquals(4, rs.getNumRecords());
        rs.closeRecordStore();
        // Record 1 holds the stored high score, 20000, which the game also reads back into
        // hiScore. Record 2 holds 1.
        assertEquals(20000, Phone.record(1));
        assertEquals(1, Phone.record(2));
        assertEquals(20000, CatGame.hiScore);

        // An image comes whole from a stream that hands out a few bytes a read, as a packed
        // resource may, and leaves the stream at the next field.
        Image logo = Image.createImage("/logo.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] png = Files.readAllBytes(Paths.get(StartTest.class.getResource("/logo.png").toURI()));
        out.writeInt(png.length);
        out.write(png);
        out.writeInt(7);
        // Each read is capped at 16 bytes, so readImage must loop until the whole length is in.
        // Reading 7 next shows it took exactly the length prefix and the PNG.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 16));
            }
        });
        Image read = CatGame.readImage(in);
        assertEquals(7, in.readInt());
        assertEquals(logo.getWidth(), read.getWidth());
    }

    @Test
    public void titleMenuWrapsTogglesSoundShowsTextsAndExits() {
        Phone.start();
        CatGame game = CatGame.canvasInstance;
        // The menu wraps: UP from 0 goes to the last entry, 4, and DOWN from 4 returns to 0.
        Phone.press(Phone.UP);
        Phone.waitFor(() -> game.menuCursor == 4, 2000);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.menuCursor == 0, 2000);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.menuCursor == 1, 2000);
        int sound = CatGame.soundOn;
        // On entry 1, key '5' flips soundOn, and a second press restores it.
        Phone.press('5');
        Phone.waitFor(() -> CatGame.soundOn == 1 - sound, 2000);
        Phone.press('5');
        Phone.waitFor(() -> CatGame.soundOn == sound, 2000);

        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.menuCursor == 2, 2000);
        // Entry 2 opens screen 4, scrolled by UP and DOWN, and RIGHT_SOFT returns to the title
        // with the cursor still on 2.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 4, 2000);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> CatGame.helpScroll == 1, 2000);
        Phone.press(Phone.UP);
        Phone.waitFor(() -> CatGame.helpScroll == 0, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 2, 2000);
        assertEquals(2, game.menuCursor);

        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.menuCursor == 3, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 5, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 2, 2000);

        assertNotNull(MIDletBridge.getMIDletContext(CatGame.midlet));
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.menuCursor == 4, 2000);
        // Entry 4 ends the MIDlet: its context goes null, which is why this check waits up to 5 s.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(CatGame.midlet) == null, 5000);
    }
}
