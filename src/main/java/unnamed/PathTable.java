package unnamed;

/**
 * The colour choices of the appearance editor. Each of the eight colour lists (categories 726,
 * 728, 729, 730, 732, 733, 735, 736) is a list of entries into a table of colour ramps; a ramp is
 * four shades: outline, fill, shadow and highlight. The model images paint each part in four
 * reserved key colours, which load() pairs with the ramp chosen for that part.
 */
public class PathTable {
	/** The save value that holds each list's choice. */
	private static final int[] VALUES = {1, 3, 4, 5, 6, 7, 8, 9};

	private static final int[][] COLORS = {
		{0xf0f0f0, 0xf0f0f0, 0xf0f0f0, 0xf0f0f0}, // 0: not worn, the background
		{0x6b4a32, 0xf2cfa8, 0xd9b08a, 0xfbe3c8},
		{0x5a3a22, 0xd9a77a, 0xbf8d62, 0xebc29e},
		{0x3e2614, 0xa8744a, 0x8c5c36, 0xc48e62},
		{0x24160c, 0x6e4a2e, 0x553720, 0x8a6444},
		{0x1a1a1a, 0x2b2b2b, 0x1e1e1e, 0x4a4a4a}, // 5: black
		{0x4a3010, 0xa0702a, 0x7e561e, 0xc8963e}, // 6: brown
		{0x6a5010, 0xe8c040, 0xc8a030, 0xf8e070}, // 7: blond
		{0x5a1a0a, 0xc04a20, 0x9a3818, 0xe06a3a}, // 8: red
		{0x505050, 0xb0b0b0, 0x909090, 0xd0d0d0}, // 9: grey
		{0x0a2a5a, 0x2a6ac0, 0x1e5096, 0x5a90e0}, // 10: blue
		{0x0a4a1a, 0x2aa048, 0x1e7a36, 0x5ac878}, // 11: green
		{0x5a0a2a, 0xc02a6a, 0x961e50, 0xe05a90}, // 12: pink
		{0x4a3a0a, 0xe0c020, 0xb89a18, 0xf8e050}, // 13: yellow
		{0x2a0a5a, 0x6a2ac0, 0x501e96, 0x905ae0}, // 14: purple
		{0x101010, 0x303030, 0x202020, 0x505050}, // 15: dark grey
	};

	private static final int[][] LISTS = {
		{1, 2, 3, 4},            // 726 skin
		{5, 6, 7, 8, 9},         // 728 hair
		{5, 6, 7, 8, 9},         // 729 beard
		{10, 11, 12, 13, 14},    // 730 top
		{0, 10, 11, 12, 13, 14}, // 732 jacket, worn when the value is not 0
		{15, 10, 6, 9, 11},      // 733 trousers
		{0, 5, 6, 7, 8, 9},      // 735 hat, worn when the value is not 0
		{5, 6, 10, 8, 15},       // 736 shoes
	};

	private final SaveData save;

	public PathTable(SaveData save) {
		this.save = save;
	}

	/** The key colour that the model images use for shade j of list k. */
	static int keyColor(int list, int shade) {
		return 0x0100fe + (list * 4 + shade << 16);
	}

	/** Fills keyColors with the 32 key colours and shades with the shades chosen for them now. */
	public void load(int set, int[] keyColors, int[] shades) {
		for (int k = 0; k < LISTS.length; k++) {
			int[] ramp = colors(LISTS[k][this.save.getValue(0, VALUES[k])]);
			for (int j = 0; j < 4; j++) {
				keyColors[k * 4 + j] = keyColor(k, j);
				shades[k * 4 + j] = ramp[j];
			}
		}
	}

	public int[] entries(int list) {
		return LISTS[list];
	}

	public int[] colors(int entry) {
		return COLORS[entry];
	}
}
