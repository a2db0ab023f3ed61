/*
 * Creates a 128-by-128 MIDlet whose offsets of 4 centre a 120-pixel area; startApp shows the
 * canvas, clears its key fields and runs it on a new thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MapApp extends MIDlet {
    public int width = 128;
    public int height = 128;
    CatGame canvas;
    public int offsetX;
    public int offsetY;
    public MapApp() {
        offsetX = (width - 120)/2;
        offsetY = (height - 120)/2;
        canvas = new CatGame(this);
    }

    public void pauseApp() {
    }

    public void startApp() {
        Display display = Display.getDisplay(this);
        display.setCurrent(canvas);
        canvas.lastKey = 0;
        canvas.keyState = 0;
        Thread t = new Thread(canvas);
        t.start();
    }

    public void destroyApp(boolean flag) {
    }

}
