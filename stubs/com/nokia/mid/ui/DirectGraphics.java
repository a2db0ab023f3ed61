// Stand-in for the phone's Nokia UI interface, which no package registry serves: the one pixel
// call that the game makes.
package com.nokia.mid.ui;

public interface DirectGraphics {
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
