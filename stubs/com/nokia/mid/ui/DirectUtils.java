// Stand-in for the phone's Nokia UI class, which no package registry serves: DirectGraphics over
// a MIDP Graphics, handing 4444 ARGB pixels (the one format the game draws) on to
// Graphics.drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    // The flips that GameCanvas.drawTile passes: its flag bits 0-1 times 8192.
    static final int FLIP_HORIZONTAL = 0x2000;
    static final int FLIP_VERTICAL = 0x4000;

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    int fromRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                    for (int col = 0; col < width; col++) {
                        int fromCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        int p = pixels[offset + fromRow * scanlength + fromCol] & 0xffff;
                        int a = transparency ? p >> 12 : 0xf;
                        // Each 4-bit channel n becomes n * 17, so 0xf is 0xff.
                        rgb[row * width + col] = (a * 17 << 24) | ((p >> 8 & 0xf) * 17 << 16)
                                | ((p >> 4 & 0xf) * 17 << 8) | (p & 0xf) * 17;
                    }
                }
                // MIDP's drawRGB refuses pixels off the screen, which the phone clips: draw only
                // the part inside the clip.
                int left = Math.max(x, g.getClipX());
                int top = Math.max(y, g.getClipY());
                int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
                int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
                if (left < right && top < bottom) {
                    g.drawRGB(rgb, (top - y) * width + left - x, width, left, top, right - left,
                            bottom - top, transparency);
                }
            }
        };
    }
}
