/*
 * Provides a full-screen Nokia canvas that draws 8x8 tiles through a 4-bit-per-channel palette and
 * turns key events into a static bitmask that the game logic polls. setPalette and setTile fill
 * the tables that drawTile reads, so they must run before any drawing. keyPressed sets a bit in
 * keyState and records it in lastKey, and keyReleased clears that bit again.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends FullCanvas {
	short[] palette;
	byte[][] tileData;
	int keyRepeat, frameDelay=100;
	static int lastKey, keyState=0;

	public GameCanvas(int paletteSize, int tileCount,int reserved1,int reserved2) {
		keyRepeat = 0;
		palette = new short[paletteSize];
		tileData=new byte[tileCount][];
	}

	// Draws one 8x8 tile; the high byte of tileID holds transparency, palette bank and orientation flags.
	void drawTile(Graphics g, short tileID, short sx, short sy) {
		byte[] pixels = tileData[tileID%256];
		int flags = tileID/256;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Palette entries are 0x0RGB, so adding 61440 (0xF000) makes an opaque ARGB4444 pixel,
		// while a zero entry stays fully transparent. (flags/32)*32 picks a 32-color bank; for
		// example, flags 35 reads entries from 32 up.
		short[] buffer = new short[64];
		for (int px = 0; px < 64; px++) {
			if (pixels[px] == 0 && (flags & 16) != 0)
				buffer[px] = 0;
			else
			buffer[px] = (short) (61440+palette[pixels[px]+(flags/32)*32]);
		}
		// flags&3 times 8192 maps bit 0 to FLIP_HORIZONTAL and bit 1 to FLIP_VERTICAL.
		dg.drawPixels(buffer, true, 0, 8, sx, sy, 8, 8, (flags & 3) * 8192, 4444);
	}

	protected void keyPressed(int key) {
		// Typing the digits 0-9 in order three times in a row sets the lives to 100.
		if (key==KEY_NUM0+keyRepeat%10)
			keyRepeat++;
		else
			keyRepeat=0;
		// The count keeps growing past 30, so every further correct digit sets the lives again.
		if (keyRepeat>=30)
			CatGame.lives=100;
		int keyBit;
		if (key >= KEY_NUM0 && key <= KEY_NUM9)
			keyBit=1 << key - KEY_NUM0;
		else if (key == KEY_STAR)
			keyBit=1 << 10;
		else if (key == KEY_POUND)
			keyBit=1 << 11;
		else if (key == -1)
			keyBit=1 << 12;
		else if (key == -2)
			keyBit=1 << 15;
		else if (key == -3)
			keyBit=1 << 13;
		else if (key == -4)
			keyBit=1 << 14;
		else if (key == -6)
			keyBit=1 << 17;
		else if (key == -7)
			keyBit=1 << 18;
		else if (key == -5)
			keyBit=1 << 19;
		else if (key == -10)
			keyBit=1 << 16;
		else
			return;
		keyState |= keyBit;
		lastKey = keyBit;
	}

	protected void keyReleased(int key) {
		int keyBit;
		if (key >= KEY_NUM0 && key <= KEY_NUM9)
			keyBit=1 << key - KEY_NUM0;
		else if (key == KEY_STAR)
			keyBit=1 << 10;
		else if (key == KEY_POUND)
			keyBit=1 << 11;
		else if (key == -1)
			keyBit=1 << 12;
		else if (key == -2)
			keyBit=1 << 15;
		else if (key == -3)
			keyBit=1 << 13;
		else if (key == -4)
			keyBit=1 << 14;
		else if (key == -6)
			keyBit=1 << 17;
		else if (key == -7)
			keyBit=1 << 18;
		else if (key == -5)
			keyBit=1 << 19;
		else if (key == -10)
			keyBit=1 << 16;
		else
			return;
		keyState &= ~keyBit;
	}

	
	void setPalette(int index, int color) {
		// Keeps the top four bits of each channel; for example, 0xFF8040 becomes 0x0F84.
		palette[index]=(short)(((color&0xff0000)>>20<<8)+((color&0xff00)>>12<<4)+((color&0xff)>>4));
	}

	void setTile(int index, byte[] tile) {
		tileData[index]=new byte[64];
		System.arraycopy(tile, 0, tileData[index], 0, 64);

	}
}
