import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the data files and the placeholder art that the game loads into src/main/resources/,
 * in the layouts that CatGame, SpriteSet and BalloonLevel read. Run from the project's root:
 * java tools/MakeData.java
 * Every picture is a flat shape of one colour: blank placeholders, no drawn detail.
 */
public class MakeData {
	static final File OUT = new File("src/main/resources");

	// GameCanvas: tiles are 8x8, CatGame.screenHeight of them.
	static final int TILE_COUNT = 224;
	static final int IMAGE_COUNT = 68;
	static final int SPRITE_SET_COUNT = 100;
	static final int ROUND_COUNT = 12;
	static final int BALLOON_COUNT = 15;
	// Sprite sizes: a walker shorter than 16 px keeps its row.
	static final int WALKER = 12;

	// Palette bank 0 (CatGame.loadResources sets 21 colours there); tile n is solid colour n.
	static final int BLACK = 0, WHITE = 1, MOUSE = 2, CAT = 3, CAT_DAZED = 4, BOSS = 5, BOSS_DAZED = 6,
			CHASER = 7, CHASER_DAZED = 8, ITEM = 9, SHOT = 10, SCORE = 11, COMBO = 12, TRAP = 13,
			BALLOON = 14, FLAG = 15, BALL = 16, GROUND = 17, MOUSE_HIT = 18, SOUND = 19, DECOR = 20;
	static final int[] BANK0 = { 0x000000, 0xffffff, 0xc0c0c0, 0xff8000, 0x804000, 0xc000ff, 0x600080,
			0xff0000, 0x800000, 0xffff00, 0x00ffff, 0xffc000, 0xff80ff, 0x8080ff, 0xff4080, 0x00ff00,
			0xffffff, 0x808040, 0xff6060, 0x40ff40, 0x406040 };
	static final int[] BANK_SIZES = { 21, 24, 24, 24, 24 };

	// The round: column edges in px (stored halved), trampolines in columns 0, 2 and 4.
	static final int[] COLUMN_EDGES = { 4, 28, 120, 144, 248, 272 };
	static final int ROWS = 7;
	// High nibble of a cell: 0x20 makes a trampoline that heals when the player lands on a floor.
	static final int FLOOR = 0x10, HEALS = 0x20, OPEN = 0x40;
	// Low nibble of a cell, the image drawn: images[15 + n]. The round's trampolines start at 6
	// and wear 8, 10, then 12 (torn), so floors take numbers below 6 that they never show.
	static final int TRAMPOLINE = 6, NARROW_FLOOR = 0, FLOOR_COLUMN_1 = 2, FLOOR_COLUMN_3 = 4;
	// Doors: flags (bit 0 its side, bit 1 fires a shot), x px, row.
	static final int[][] DOORS = { { 1, 225, 1 }, { 3, 95, 2 }, { 1, 60, 3 }, { 2, 190, 4 }, { 0, 200, 5 },
			{ 0, 90, 6 }, { 1, 200, 6 } };

	// levelData[0]: item type, x px, row. Cats start on entries 0, 1 and 2.
	static final int[][] SPAWNS = { { 0, 60, 2 }, { 1, 200, 1 }, { 2, 90, 4 }, { 3, 180, 3 }, { 4, 50, 6 },
			{ 0, 220, 5 }, { 1, 100, 1 }, { 2, 160, 2 }, { 3, 70, 5 }, { 4, 230, 4 } };
	// levelData[2]: (dx, dy) in 1/256 px for the three ticks of a hop: 14 px across, a little up.
	static final int[] HOP = { 5 * 256, -3 * 256, 10 * 256, -4 * 256, 14 * 256, -2 * 256 };
	// levelData[3]: points / 100 for 1..10 sprites carried off by one shot.
	static final int[] SHOT_POINTS = { 5, 10, 20, 40, 80, 100, 100, 100, 100, 100 };

	// Balloons: (x, y) on the 329 px stage; the player's columns are x = 20 + 36 * k.
	static final int BONUS_PHASE = 1, BONUS_LIVES = 5, BONUS_TIME = 60, BONUS_SCROLL_SPEED = 3 * 256;

	public static void main(String[] args) throws IOException {
		OUT.mkdirs();
		write("f.pst", new byte[0]);
		write("f2.pst", gameData());
		write("CharaInfo.pst", spriteSets());
		byte[] round = round();
		for (int i = 0; i < ROUND_COUNT; i++) {
			write("round" + i + ".pst", round);
		}
		byte[] bonus = bonus();
		for (int i = 2; i < 16; i += 4) {
			write("BounsInfo" + i + ".pst", bonus);
		}
		write("logo.png", png(128, 128, 0x2040a0));
		write("pass.png", png(128, 128, 0x206020));
		write("logo1.png", png(96, 28, 0xffc000));
		write("namco.png", png(64, 12, 0xc00000));
		write("a.png", png(8, 8, 0xff0000));
	}

	static byte[] gameData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[][] images = new byte[IMAGE_COUNT][];
		for (int i = 0; i < IMAGE_COUNT; i++) {
			images[i] = png(1, 1, 0x000000);
		}
		// The bonus stage's result signs.
		images[11] = png(8, 8, 0xffffff);
		images[12] = png(8, 8, 0xffff00);
		// Cells, images[15 + n]: trampolines (and the bonus stage's dishes, 20..28) redden as
		// they wear; torn at 12.
		for (int n = 0; n <= 12; n++) {
			images[15 + n] = png(24, 4, 0x00c000 + (n * 20 << 16));
		}
		images[15 + FLOOR_COLUMN_1] = png(COLUMN_EDGES[2] - COLUMN_EDGES[1], 4, 0x0060ff);
		images[15 + FLOOR_COLUMN_3] = png(COLUMN_EDGES[4] - COLUMN_EDGES[3], 4, 0x0060ff);
		images[15 + NARROW_FLOOR] = png(24, 4, 0x0060ff);
		images[28] = png(24, 4, 0x404040);
		// The side walls.
		images[29] = png(4, 116, 0x8080c0);
		// Countdown digits 0..9.
		for (int n = 0; n <= 9; n++) {
			images[30 + n] = png(8, 10, 0xffffff - n * 0x101010);
		}
		// Items by type 0..4.
		int[] itemColours = { 0xffff00, 0x00ffff, 0xff00ff, 0xffffff, 0xff8080 };
		for (int n = 0; n < 5; n++) {
			images[45 + n] = png(8, 8, itemColours[n]);
		}
		// Doors, 50 + frameIndexTable[kind]: side 1's nine images follow side 0's, each side
		// closed, shot door closed (four frames, magenta), swinging, shot swinging, shot open, open.
		for (int base = 50; base < IMAGE_COUNT; base += 9) {
			images[base] = png(4, 15, 0xc08040);
			for (int n = 1; n <= 4; n++) {
				images[base + n] = png(4, 15, 0xff00ff - n * 0x200020);
			}
			images[base + 5] = png(8, 15, 0x805020);
			images[base + 6] = png(8, 15, 0x800080);
			images[base + 7] = png(9, 15, 0x400040);
			images[base + 8] = png(9, 15, 0x402810);
		}
		for (int i = 0; i < IMAGE_COUNT; i++) {
			out.writeInt(images[i].length);
			out.write(images[i]);
		}
		for (int bank = 0; bank < BANK_SIZES.length; bank++) {
			out.writeInt(4 * BANK_SIZES[bank]);
			for (int j = 0; j < BANK_SIZES[bank]; j++) {
				out.writeInt(j < BANK0.length ? BANK0[j] : 0);
			}
		}
		out.writeInt(0);
		for (int t = 0; t < TILE_COUNT; t++) {
			for (int p = 0; p < 64; p++) {
				out.writeByte(t % 32 < BANK0.length ? t % 32 : 0);
			}
		}
		out.writeInt(0);
		short[] levelData = levelData();
		out.writeChar(levelData.length);
		for (int i = 0; i < levelData.length; i++) {
			out.writeChar(levelData[i]);
		}
		return bytes.toByteArray();
	}

	static short[] levelData() {
		List<Integer> data = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			data.add(0);
		}
		// 0: spawn points.
		data.set(0, data.size());
		for (int[] spawn : SPAWNS) {
			data.add(spawn[0]);
			data.add(spawn[1]);
			data.add(rowY(spawn[2]));
		}
		// 1: door kinds, flags * 4 + phase: the hit span's x offset (short 0) and width (short 2).
		// Closed and open doors hold [x, x + 4]; a swinging door sweeps 14 px on its side.
		data.set(1, data.size());
		for (int kind = 0; kind < 16; kind++) {
			int side = kind / 4 & 1;
			int phase = kind % 4;
			boolean swinging = phase % 2 == 1;
			int[] record = { swinging && side == 1 ? -10 : 0, 0, swinging ? 14 : 4, 0, 0, 0, 0, 0 };
			for (int v : record) {
				data.add(v);
			}
		}
		// 2: hop.
		data.set(2, data.size());
		for (int v : HOP) {
			data.add(v);
		}
		// 3: shot points.
		data.set(3, data.size());
		for (int v : SHOT_POINTS) {
			data.add(v);
		}
		// 4: level table: player speed add, cat speed add, stun ticks, hurry tick, ticks from the
		// hurry to the last chaser, cats in the round.
		data.set(4, data.size());
		for (int level = 0; level < 24; level++) {
			data.add(Math.min(4 * level, 64));
			data.add(-128 + 8 * level);
			data.add(Math.max(40 - level, 20));
			data.add(700 - 10 * level);
			data.add(300);
			data.add(level < 4 ? 2 : 3);
		}
		// 5: animations, 11 slots per sprite type, each a spriteFrames index.
		data.set(5, data.size());
		for (int slot = 0; slot < 11; slot++) {
			data.add(slot);
		}
		int[][] cats = { { 11, 12, 13 }, { 14, 15, 16 }, { 21, 22, 23 } };
		for (int[] cat : cats) {
			for (int slot = 0; slot < 11; slot++) {
				data.add(slot >= 8 ? cat[2] : cat[slot % 2]);
			}
		}
		// 6: knock direction by flags + 4 * phase: a door sends a sprite away on its side.
		data.set(6, data.size());
		for (int i = 0; i < 16; i++) {
			data.add((i & 1) == 0 ? 1 : -1);
		}
		short[] out = new short[data.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) (int) data.get(i);
		}
		return out;
	}

	static byte[] spriteSets() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[][] sets = new int[SPRITE_SET_COUNT][];
		// { colour, width, height }; null is a blank set.
		for (int i = 0; i <= 10; i++) {
			sets[i] = new int[] { MOUSE, WALKER, WALKER };
		}
		sets[7] = sets[8] = sets[9] = new int[] { MOUSE_HIT, WALKER, WALKER };
		sets[11] = sets[12] = new int[] { CAT, WALKER, WALKER };
		sets[13] = new int[] { CAT_DAZED, WALKER, WALKER };
		sets[14] = sets[15] = new int[] { BOSS, WALKER, WALKER };
		sets[16] = new int[] { BOSS_DAZED, WALKER, WALKER };
		sets[21] = sets[22] = new int[] { CHASER, WALKER, WALKER };
		sets[23] = new int[] { CHASER_DAZED, WALKER, WALKER };
		for (int i = 17; i <= 20; i++) {
			sets[i] = new int[] { BALL, 8, 8 };
		}
		for (int i = 29; i <= 34; i++) {
			sets[i] = new int[] { SHOT, WALKER, WALKER };
		}
		sets[35] = sets[36] = new int[] { TRAP, 16, 8 };
		sets[38] = new int[] { SOUND, 8, 8 };
		for (int i = 42; i <= 48; i++) {
			sets[i] = new int[] { SCORE, 8, 8 };
		}
		for (int i = 56; i <= 60; i++) {
			sets[i] = new int[] { COMBO, 8, 8 };
		}
		for (int i = 61; i <= 71; i++) {
			sets[i] = new int[] { SCORE, 8, 8 };
		}
		sets[72] = sets[73] = new int[] { BALLOON, 8, 8 };
		sets[74] = sets[75] = new int[] { FLAG, 8, 16 };
		sets[76] = new int[] { DECOR, 8, 8 };
		sets[77] = new int[] { GROUND, 8, 8 };
		sets[78] = new int[] { GROUND, 16, 8 };
		out.writeShort(SPRITE_SET_COUNT);
		for (int[] set : sets) {
			if (set == null) {
				out.writeShort(0);
				out.writeShort(0);
				out.writeShort(0);
				continue;
			}
			// 8x8 tiles laid over each other to cover width x height.
			List<int[]> tiles = new ArrayList<>();
			for (int dy = 0; dy < set[2]; dy += 8) {
				for (int dx = 0; dx < set[1]; dx += 8) {
					tiles.add(new int[] { Math.min(dx, set[1] - 8), Math.min(dy, set[2] - 8) });
				}
			}
			out.writeShort(tiles.size());
			out.writeShort(set[1]);
			out.writeShort(set[2]);
			for (int[] tile : tiles) {
				out.writeShort(set[0]);
				out.writeShort(tile[0]);
				out.writeShort(tile[1]);
			}
		}
		return bytes.toByteArray();
	}

	static byte[] round() {
		int columns = COLUMN_EDGES.length - 1;
		List<Integer> data = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			data.add(0);
		}
		data.set(1, columns);
		data.set(2, DOORS.length);
		data.set(3, data.size());
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < columns; col++) {
				if (col == 1 || col == 3) {
					data.add(FLOOR | (col == 1 ? FLOOR_COLUMN_1 : FLOOR_COLUMN_3));
				} else if (row == ROWS - 1) {
					data.add(HEALS | TRAMPOLINE);
				} else if (row == 0 && col == 2) {
					// The roof over the middle column, with the hole that cats drop through.
					data.add(FLOOR | NARROW_FLOOR);
				} else {
					data.add(OPEN);
				}
			}
		}
		data.set(4, data.size());
		for (int edge : COLUMN_EDGES) {
			data.add(edge / 2);
		}
		data.set(5, data.size());
		for (int[] door : DOORS) {
			data.add(door[0]);
			data.add(door[1]);
			data.add(rowY(door[2]));
		}
		byte[] out = new byte[1 + data.size()];
		out[0] = (byte) data.size();
		for (int i = 0; i < data.size(); i++) {
			out[1 + i] = (byte) (int) data.get(i);
		}
		return out;
	}

	static byte[] bonus() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Eight high in columns 1..8 and seven low in columns 1..7, where rises and falls pass.
		for (int i = 0; i < BALLOON_COUNT; i++) {
			int column = i < 8 ? 1 + i : i - 7;
			out.writeShort(20 + 36 * column - 5);
			out.writeShort(i < 8 ? 20 : 95);
		}
		out.writeShort(BONUS_PHASE);
		out.writeShort(BONUS_LIVES);
		out.writeShort(BONUS_TIME);
		out.writeInt(BONUS_SCROLL_SPEED);
		return bytes.toByteArray();
	}

	static int rowY(int row) {
		return 4 + 18 * row;
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void write(String name, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
			out.write(data);
		}
	}
}
