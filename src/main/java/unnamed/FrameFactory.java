package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite frames and palette colours. The art is not shipped: every frame is a blank placeholder,
 * a flat box of the size, anchor, points and rect that the sprite table gives. The model
 * sprites draw the recoloured model image that GameCanvas.applyPalette made.
 */
public final class FrameFactory {
	/** The image the model sprites draw; null until a palette is applied. */
	static Image modelImage;

	/** Colour of a sprite row that is drawn as nothing. */
	private static final int NONE = -1;
	/** Colour of a sprite row that draws modelImage. */
	private static final int MODEL = -2;

	// id, frames, width, height, left and top of the box from the anchor, point 0 (x, y),
	// point 1 (x, y), rect (x, y, w, h), palette colour
	private static final int[][] SPRITES = {
		{194, 3, 64, 64, 0, 0, 0, 0, 0, 0, 0, 0, 64, 64, 40},
		{195, 4, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{555, 1, 200, 80, -100, -40, 0, 0, 0, 0, 0, 0, 200, 80, 45},
		{556, 10, 240, 432, -120, -216, 0, 0, 0, 0, 0, 0, 0, 0, NONE},
		{561, 3, 16, 10, 0, 0, 0, 0, 0, 0, 0, 0, 16, 10, 46},
		{562, 3, 16, 10, 0, 0, 0, 0, 0, 0, 0, 0, 16, 10, 47},
		{565, 3, 12, 18, 0, 0, 0, 0, 0, 0, 0, 0, 12, 18, 46},
		{569, 3, 16, 10, 0, 0, 0, 0, 0, 0, 0, 0, 16, 10, 46},
		{570, 3, 16, 10, 0, 0, 0, 0, 0, 0, 0, 0, 16, 10, 47},
		{689, 1, 24, 24, -12, -12, 0, 0, 0, 0, -10, -10, 20, 20, 48},
		{690, 1, 24, 24, -12, -12, 0, 0, 0, 0, -10, -10, 20, 20, 82},
		{691, 1, 56, 26, -28, 0, 0, 0, 0, 0, 0, 0, 56, 26, 49},
		{692, 1, 56, 26, -28, 0, 0, 0, 0, 0, 0, 0, 56, 26, 49},
		{693, 1, 56, 26, -28, 0, 0, 0, 0, 0, 0, 0, 56, 26, 49},
		{694, 13, 56, 26, -28, 0, 0, 0, 0, 0, 0, 0, 56, 26, 50},
		{695, 13, 56, 26, -28, 0, 0, 0, 0, 0, 0, 0, 56, 26, 82},
		{696, 1, 150, 30, -75, -15, -74, -9, 61, -9, -60, -14, 120, 28, 51},
		{697, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 82},
		{698, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{699, 4, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 82},
		{700, 4, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{701, 4, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 82},
		{702, 4, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{703, 1, 60, 14, 0, -14, 6, -12, 0, 0, 0, -14, 60, 14, 53},
		{704, 1, 60, 14, 0, 0, 22, 2, 0, 0, 0, 0, 60, 14, 53},
		{705, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 82},
		{706, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{707, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 82},
		{708, 2, 22, 22, -11, -11, 0, 0, 0, 0, 0, 0, 22, 22, 52},
		{709, 1, 70, 12, -35, -6, 0, 0, 0, 0, 0, 0, 70, 12, 54},
		{710, 4, 48, 96, -24, -96, 0, -104, 30, 0, 0, 0, 0, 0, MODEL},
		{711, 1, 40, 10, -20, -60, 0, 0, 0, 0, 0, 0, 40, 10, 55},
		{712, 4, 14, 14, -7, -7, 0, 0, 0, 0, 0, 0, 14, 14, 56},
		{713, 4, 48, 96, -24, -96, 0, -104, 30, 0, 0, 0, 0, 0, MODEL},
		{714, 1, 40, 10, -20, -60, 0, 0, 0, 0, 0, 0, 40, 10, 55},
		{715, 4, 14, 14, -7, -7, 0, 0, 0, 0, 0, 0, 14, 14, 56},
		{716, 1, 64, 64, -32, -32, 0, -30, 0, 0, 0, 0, 64, 64, 57},
		{17097, 4, 48, 96, -24, -96, 0, -104, 30, 0, 0, 0, 0, 0, MODEL},
		{17098, 1, 40, 10, -20, -60, 0, 0, 0, 0, 0, 0, 40, 10, 55},
		{17099, 4, 14, 14, -7, -7, 0, 0, 0, 0, 0, 0, 14, 14, 56},
	};

	/** Frames of sprite 556, the intro layers and the menu backdrop: box and colour. */
	private static final int[][] LAYERS = {
		{-110, 40, 220, 60, 58},    // 0 the ground
		{-50, -70, 100, 90, 59},    // 1 dropped in from above
		{-60, 20, 120, 20, 60},     // 2 its shadow
		{0, 0, 0, 0, NONE},         // 3 where the label sits
		{-100, 110, 200, 30, 61},   // 4 slid in from the right
		{-90, 115, 180, 20, 62},    // 5 shown once that has settled
		{-120, -216, 240, 120, 63}, // 6 the sky layer
		{0, 0, 0, 0, NONE},         // 7 where the prompt sits
		{-120, -216, 240, 432, 64}, // 8 the menu backdrop
		{-80, 0, 160, 20, 65},      // 9 the menu title cap
	};
	private static final int[][] LAYER_POINTS = {
		{0, 0}, {0, 0}, {0, 0}, {0, -120}, {0, 0}, {0, 0}, {0, 0}, {0, 125}, {0, 0}, {0, 10},
	};

	/** Palette, by index; FrameFactory.setColor takes an index into it. */
	static final int[] PALETTE = {
		0x000000, 0x1d3b5c, 0x26466a, 0x2f5278, 0x385d86, 0x416894, 0x4a74a2, 0x537fb0, 0x5c8abe,
		0x6596cc, 0x6ea1da, 0xb8d4ec, 0xc4dcf0, 0xd0e4f4, 0xdcecf8, 0xe8f4fc, 0x2a4f7a, 0x305782,
		0x365f8a, 0x3c6690, 0x426e9a, 0x4874a0, 0x4e7aa6, 0x5480ac, 0x5a86b2, 0x608cb8, 0x6692be,
		0x6c98c4, 0x729eca, 0x78a4d0, 0x7eaad6, 0x4c7a3c, 0x527f41, 0x588446, 0x5e894b, 0x648e50,
		0x6a9355, 0x70985a, 0x769d5f, 0x7ca264, 0x808080, 0x909090, 0xa0a0a0, 0x5a2a2a, 0xd8d8d8,
		0xe8c860, 0xf0f0f0, 0xffd040, 0xbfbfbf, 0x8a8a8a, 0xc8d8e8, 0xe0e8f0, 0x90a8c0, 0xa0b8d0,
		0x303030, 0xe06060, 0xffe080, 0xd0c0a0, 0x6a8a4a, 0xc07050, 0x203040, 0x8a6a4a, 0xb08a60,
		0x7ab0e0, 0x2a4460, 0xe0d0a0, 0xffffff, 0x102030, 0xf8f0d8, 0x3060a0, 0xc0c0c0, 0x505050,
		0x707070, 0x808080, 0x909090, 0x9fd39f, 0x7fa0c0, 0x304860, 0x000000, 0x000000, 0x000000,
		0x000000, 0xf0d070,
	};

	private static int[] row(int sprite) {
		for (int i = 0; i < SPRITES.length; i++) {
			if (SPRITES[i][0] == sprite) {
				return SPRITES[i];
			}
		}
		throw new IllegalArgumentException("sprite " + sprite);
	}

	/** The frame as an image of its own, a blank placeholder in the sprite's colour. */
	public static Image createFrame(int sprite, int frame, int flags) {
		int[] r = row(sprite);
		Image image = Image.createImage(r[2], r[3]);
		Graphics g = image.getGraphics();
		setColor(g, r[14] + frame);
		g.fillRect(0, 0, r[2], r[3]);
		return image;
	}

	public static void setColor(Graphics g, int colorIndex) {
		g.setColor(PALETTE[colorIndex]);
	}

	public static void drawFrame(Graphics g, int sprite, int frame, int x, int y) {
		if (sprite == 556) {
			int[] l = LAYERS[frame];
			if (l[4] != NONE) {
				setColor(g, l[4]);
				g.fillRect(x + l[0], y + l[1], l[2], l[3]);
			}
			return;
		}
		int[] r = row(sprite);
		if (r[14] == MODEL) {
			if (modelImage != null) {
				g.drawImage(modelImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
			}
			return;
		}
		setColor(g, r[14]);
		g.fillRect(x + r[4], y + r[5], r[2], r[3]);
		setColor(g, 0);
		g.drawRect(x + r[4], y + r[5], r[2] - 1, r[3] - 1);
		if (r[1] > 1) {
			// Frames of one sprite differ only in this mark, so the options tell apart.
			g.fillRect(x + r[4] + 2, y + r[5] + 2, 2 + frame * 3, 3);
		}
	}

	public static int frameWidth(int sprite, int frame) {
		return sprite == 556 ? LAYERS[frame][2] : row(sprite)[2];
	}

	public static int frameHeight(int sprite, int frame) {
		return sprite == 556 ? LAYERS[frame][3] : row(sprite)[3];
	}

	public static int frameCount(int sprite) {
		return row(sprite)[1];
	}

	public static void getPoint(int[] out, int sprite, int frame, int pointIndex) {
		if (sprite == 556) {
			out[0] = LAYER_POINTS[frame][0];
			out[1] = LAYER_POINTS[frame][1];
			return;
		}
		int[] r = row(sprite);
		out[0] = r[6 + 2 * pointIndex];
		out[1] = r[7 + 2 * pointIndex];
	}

	public static void getRect(int[] out, int sprite, int frame, int rectIndex) {
		int[] r = row(sprite);
		System.arraycopy(r, 10, out, 0, 4);
	}
}
