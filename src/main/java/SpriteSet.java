/*
 * Holds one sprite frame read from a stream: a width and a height, plus a list of 8x8 tiles, each
 * with an id and an offset from the top-left corner. draw hands each tile to the game canvas.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteSet {
	short count=0;
	short tileIds[],xOffsets[],yOffsets[];
	short width,height;
	SpriteSet() {
	
	}
	public void load(DataInputStream din) throws Exception {
		
		count=din.readShort();
		tileIds=new short[count];
		xOffsets=new short[count];
		yOffsets=new short[count];
		width=din.readShort();
		height=din.readShort();
		CatGame.spawnCounter=5;
		CatGame.canvasInstance.repaint();
		for (int i = 0;i<count;i++) {
			System.gc();
			tileIds[i]=din.readShort();
			xOffsets[i]=din.readShort();
			yOffsets[i]=din.readShort();
		}
	}
	public void draw(Graphics g,int x0,int y0) {
		for (int i=0;i<count;i++) {
			short xOffset=(short)(xOffsets[i]+x0);
			// Skips only tiles entirely left of the screen or starting past its width; there is no
			// vertical culling.
			if (xOffset>-8&&xOffset<CatGame.midlet.width)
				CatGame.canvasInstance.drawTile(g, tileIds[i], xOffset, (short)(yOffsets[i]+y0));
		}
	}
	public int getHeight() {return height;}
	public int getWidth() {return width;}
}
