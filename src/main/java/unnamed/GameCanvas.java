package unnamed;

import com.ea.sims3.MonkeyApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas. Its loop thread ticks the current screen: the keys pressed since the last tick
 * go to the screen's handleInput(keyBits, softValue), then its tick(elapsed) runs, fades
 * advance and the screen is repainted. It also holds what the screens share: text and fonts,
 * soft keys, touch regions, menus, popups, the save slots and the name being edited.
 */
public class GameCanvas extends Canvas implements Runnable {
	public static boolean isDemo = true;
	public static long pausedAt;
	public static boolean demoEnded;
	public static int pressX, pressY, dragStartY, dragY;

	/** Fonts by index: bold, plain, bold white, large white, large. */
	static Font[] fonts;
	private static final int[] FONT_COLORS = {0x000000, 0x000000, 0xffffff, 0xffffff, 0x000000};
	static GameCanvas instance;
	private static MonkeyApp midlet;

	/** Key bits by key code: arrows, fire, the digits 2, 4, 5, 6, 8 and clear. */
	private static final int[] KEY_CODES = {-1, -2, -3, -4, -5, KEY_NUM5, KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, -8};
	private static final int[] KEY_BITS = {4, 256, 16, 64, 32, 4096, 8192, 16384, 32768, 65536, 524288};
	/** Key bits of touch regions 1 to 5: left, right, up, down, fire. */
	private static final int[] REGION_KEYS = {0, 16, 64, 4, 256, 32};
	/** Soft-key values and the text ids of their labels. */
	private static final int[] SOFT_VALUES = {2, 4, 16, 32, 64, 256, 512};
	private static final int[] SOFT_LABELS = {90, 91, 92, 93, 91, 94, 95};
	private static final int BAR_HEIGHT = 35;
	private static final int FADE_MILLIS = 250;

	/** Touch regions added by the last paint: id, x, y, width, height each. */
	private static final int[] regions = new int[5 * 48];
	private static int regionCount;

	public AppState app;
	public ResourceLoader loader;
	public SoundBase sound;
	public SaveData save;
	public PathTable paths;
	public MusicPlayer musicPlayer;
	public int backgroundColor;
	public int menuFont;
	public boolean needsResume;
	public boolean externalScreen;
	public int activePopup = -1;
	public int selectedSlot;
	public boolean fadedOut;
	public boolean demoTimerRunning;
	public long demoTimerStart;
	/** What the message screen says; set by startGame. */
	String messageText = "";

	private BaseScreen screen;
	final Object lock = new Object();
	private Thread loop;
	private boolean running;
	private boolean paused;
	private int pausedTrack = -1;
	private int track = -1;
	private int trackMode;
	private final int[] keyQueue = new int[64];
	private int queued;
	private int softLeft, softRight;
	private int regionPressed = -1;
	private int fadeDirection;
	private int fadeLevel;
	private int loadIndex;
	private long demoMillis;
	private int titleText = -1;
	private int titleFont;
	private int[] titleArea;
	private int titleScroll;
	private int popupSelection;
	private SpriteBank spriteBank;
	private final StringBuffer name = new StringBuffer();
	private final StringBuffer number = new StringBuffer();
	private Graphics graphics;
	private Image overlay;
	private int overlayPixel;

	public static void init(MonkeyApp app) {
		midlet = app;
		Logger.midlet = app;
		app.initScreenConfig();
		fonts = new Font[] {
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)};
	}

	public static GameCanvas create() {
		instance = new GameCanvas();
		instance.app = MonkeyApp.config;
		return instance;
	}

	public void initGame() {
		this.loader = new ResourceLoader();
		this.sound = new SoundPlayer();
		this.sound.resources = this.loader;
		this.save = new SaveData();
		this.paths = new PathTable(this.save);
		this.musicPlayer = new MusicPlayer(this);
		Logger.loadBank(0);
		String demoTime = midlet.getProperty("Demo-Time");
		this.demoMillis = demoTime == null ? 0 : Long.parseLong(demoTime.trim()) * 1000;
	}

	public void startGame() {
		enter(new MenuScreen(this), 5);
		this.running = true;
		this.loop = new Thread(this);
		this.loop.start();
	}

	private void enter(BaseScreen next, int mode) {
		synchronized (this.lock) {
			BaseScreen left = this.screen;
			this.screen = next;
			if (left != null) {
				left.onHide();
			}
			next.start(mode);
			next.onShow();
		}
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (this.running) {
			long now = System.currentTimeMillis();
			if (!this.paused) {
				tick((int) (now - last));
				repaint();
				serviceRepaints();
			}
			last = now;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void tick(int elapsed) {
		synchronized (this.lock) {
			boolean pressed = false;
			while (this.queued > 0) {
				int keys;
				int soft;
				synchronized (this.keyQueue) {
					keys = this.keyQueue[0];
					soft = this.keyQueue[1];
					this.queued--;
					System.arraycopy(this.keyQueue, 2, this.keyQueue, 0, this.queued * 2);
				}
				pressed = true;
				if (this.externalScreen) {
					this.musicPlayer.handleKey(keys, soft);
				} else {
					this.screen.handleInput(keys, soft);
				}
			}
			if (!pressed && !this.externalScreen) {
				this.screen.handleInput(0, 0);
			}
			this.screen.tick(elapsed);
			if (this.trackMode == 2 && this.track != -1 && !this.sound.isPlaying()) {
				playTrack(this.track);
			}
			if (this.fadeDirection != 0) {
				this.fadeLevel += this.fadeDirection * elapsed * 255 / FADE_MILLIS;
				if (this.fadeLevel >= 255) {
					this.fadeLevel = 255;
					this.fadeDirection = 0;
					this.fadedOut = true;
				} else if (this.fadeLevel <= 0) {
					this.fadeLevel = 0;
					this.fadeDirection = 0;
				}
			}
		}
	}

	public void pause() {
		// A second pause keeps the track the first one stopped.
		if (this.paused) {
			return;
		}
		this.needsResume = true;
		this.paused = true;
		if (this.sound != null) {
			this.pausedTrack = this.sound.currentId;
			playTrack(-1);
		}
	}

	public void resume() {
		this.needsResume = false;
		this.paused = false;
		if (this.pausedTrack != -1) {
			playTrack(this.pausedTrack);
			this.pausedTrack = -1;
		}
	}

	/** The host also calls this when the canvas is set current again while shown: that is no hide. */
	public void hideNotify() {
		if (Display.getDisplay(midlet).getCurrent() != this) {
			pause();
		}
	}

	public void showNotify() {
		if (this.needsResume) {
			resume();
		}
	}

	public void shutdown() {
		synchronized (this.lock) {
			this.running = false;
			this.track = -1;
			if (this.sound != null) {
				this.sound.unload();
			}
		}
	}

	public void exitGame() {
		midlet.quit();
	}

	public void resetScreen() {
		this.activePopup = -1;
		this.externalScreen = false;
		this.titleText = -1;
		regionCount = 0;
	}

	public void switchScreen(int id) {
		if (id == 21) {
			this.app.showPrompt();
			return;
		}
		this.activePopup = id;
		this.popupSelection = 0;
		if (id == 3 && this.spriteBank == null) {
			this.spriteBank = new SpriteBank(64, 64);
		}
		setSoftKeys(4, id == 3 ? 16 : 0);
	}

	/** The play itself is not part of this program: a message names the character in play. */
	public void startGame(int col, int row) {
		this.messageText = getString(97) + " " + this.save.name(this.selectedSlot) + ". " + getString(89);
		enter(new MenuScreen(this), 20);
	}

	public void prepareGame() {
		this.save.store(this.selectedSlot);
		saveSlots();
	}

	public void prepareSplash() {
		// The model image is not shown again before the menus; its memory goes to the splash.
		setResource(3072, -1);
	}

	/** With value -1, releases the images of the resource groups in the mask (1024 and 2048: the model). */
	public void setResource(int id, int value) {
		if (value < 0 && (id & 3072) != 0) {
			FrameFactory.modelImage = null;
		}
	}

	public void applyPalette(int resource, int[] keyColors, int[] shades, int set) {
		FrameFactory.modelImage = this.loader.loadRecoloredPng(resource == 2048 ? 0 : 1, keyColors, shades);
	}

	public void beginLoad() {
		this.loadIndex = 0;
	}

	/** Prefetches up to n of the music player's tracks; true once all are done. */
	public boolean loadPart(int n) {
		int[] tracks = ResourceIndex.musicTracks;
		for (; n > 0 && this.loadIndex < tracks.length; n--) {
			this.sound.preload(tracks[this.loadIndex++]);
		}
		return this.loadIndex >= tracks.length;
	}

	/** The loading screen shows the tracks loaded, not the time, so the time is not kept. */
	public void tickLoading(int elapsed) {
	}

	public void paintLoading(Graphics g) {
		int w = getWidth();
		int y = getHeight() / 2;
		FrameFactory.setColor(g, 77);
		g.fillRect(0, 0, w, getHeight());
		drawText(96, 2, w / 2, y - 30, Graphics.HCENTER | Graphics.TOP);
		int total = ResourceIndex.musicTracks.length;
		g.setColor(0xffffff);
		g.drawRect(40, y, w - 81, 10);
		g.fillRect(42, y + 2, (w - 84) * this.loadIndex / total, 7);
	}

	public void keyPressed(int keyCode) {
		int bits = 0;
		for (int i = 0; i < KEY_CODES.length; i++) {
			if (KEY_CODES[i] == keyCode) {
				bits = KEY_BITS[i];
			}
		}
		int soft = keyCode == ScreenConfig.leftSoftKeyCode ? this.softLeft
				: keyCode == ScreenConfig.rightSoftKeyCode ? this.softRight : 0;
		queue(bits, soft);
	}

	/** Presses are queued as they come; a release has nothing left to do. */
	public void keyReleased(int keyCode) {
	}

	private void queue(int keys, int soft) {
		synchronized (this.keyQueue) {
			if ((keys != 0 || soft != 0) && this.queued < this.keyQueue.length / 2) {
				this.keyQueue[this.queued * 2] = keys;
				this.keyQueue[this.queued * 2 + 1] = soft;
				this.queued++;
			}
		}
	}

	public void pointerPressed(int x, int y) {
		synchronized (this.lock) {
			pressX = x;
			pressY = y;
			dragStartY = dragY = y;
			this.regionPressed = regionAt(x, y);
			if (y >= getHeight() - BAR_HEIGHT) {
				queue(0, x < getWidth() / 2 ? this.softLeft : this.softRight);
				return;
			}
			if (this.externalScreen) {
				this.musicPlayer.pointerPressed(this.regionPressed);
				return;
			}
			if (this.regionPressed >= 1 && this.regionPressed <= 5) {
				queue(REGION_KEYS[this.regionPressed], 0);
			}
			this.screen.onPointerPressed(x, y, this.regionPressed);
		}
	}

	public void pointerDragged(int x, int y) {
		synchronized (this.lock) {
			dragY = y;
			if (!this.externalScreen) {
				this.screen.onPointerDragged(x, y, this.regionPressed);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		synchronized (this.lock) {
			if (!this.externalScreen) {
				this.screen.onPointerReleased(x, y, this.regionPressed);
			}
		}
	}

	public static void addTouchRegion(int id, int x, int y, int w, int h) {
		if (regionCount < regions.length / 5) {
			int i = regionCount++ * 5;
			regions[i] = id;
			regions[i + 1] = x;
			regions[i + 2] = y;
			regions[i + 3] = w;
			regions[i + 4] = h;
		}
	}

	/** The id of the last-added region under the point, or -1. */
	public static int regionAt(int x, int y) {
		for (int i = (regionCount - 1) * 5; i >= 0; i -= 5) {
			if (x >= regions[i + 1] && x < regions[i + 1] + regions[i + 3]
					&& y >= regions[i + 2] && y < regions[i + 2] + regions[i + 4]) {
				return regions[i];
			}
		}
		return -1;
	}

	public static void resetInput() {
		synchronized (instance.keyQueue) {
			instance.queued = 0;
		}
	}

	/** A press that began before the state changed no longer drags or releases into it. */
	public void clearKeyState() {
		this.regionPressed = -1;
		dragStartY = dragY;
	}

	public void setSoftKeys(int left, int right) {
		this.softLeft = left;
		this.softRight = right;
	}

	public void clearSoftKeys() {
		setSoftKeys(0, 0);
	}

	public void paintSoftKeys(Graphics g) {
		paintSoftKeysAt(g, 0);
	}

	public void paintSoftKeysAt(Graphics g, int yOffset) {
		int y = getHeight() - BAR_HEIGHT + yOffset;
		FrameFactory.setColor(g, 67);
		g.fillRect(0, y, getWidth(), BAR_HEIGHT);
		int middle = y + BAR_HEIGHT / 2 - fonts[2].getHeight() / 2;
		if (this.softLeft != 0) {
			drawText(softLabel(this.softLeft), 2, 6, middle, Graphics.LEFT | Graphics.TOP);
		}
		if (this.softRight != 0) {
			drawText(softLabel(this.softRight), 2, getWidth() - 6, middle, Graphics.RIGHT | Graphics.TOP);
		}
	}

	private static int softLabel(int value) {
		for (int i = 0; i < SOFT_VALUES.length; i++) {
			if ((value & SOFT_VALUES[i]) != 0) {
				return SOFT_LABELS[i];
			}
		}
		return -1;
	}

	/** A menu: [0] item count, [1] title, [2] selection, [3] font, items from [5]. */
	public static void initMenu(short[] menu, int titleTextId, int font) {
		menu[0] = 0;
		menu[1] = (short) titleTextId;
		menu[2] = 0;
		menu[3] = (short) font;
	}

	public static void addMenuItem(short[] menu, int itemId) {
		menu[5 + menu[0]] = (short) itemId;
		menu[0]++;
	}

	/** A selection below 0 selects the first item. */
	public static void setMenuSelection(short[] menu, int sel) {
		menu[2] = (short) Math.max(0, sel);
	}

	/** Up and 2 move the selection up, down and 8 down, wrapping at both ends. */
	public void handleMenuKey(short[] menu, int key) {
		int count = menu[0];
		if ((key & 8196) != 0) {
			menu[2] = (short) ((menu[2] + count - 1) % count);
		} else if ((key & 16640) != 0) {
			menu[2] = (short) ((menu[2] + 1) % count);
		}
	}

	public void startFadeOut() {
		this.fadedOut = false;
		this.fadeDirection = 1;
	}

	public void startFadeIn() {
		this.fadedOut = false;
		this.fadeDirection = -1;
	}

	public boolean isFading() {
		return this.fadeDirection != 0;
	}

	/** Busy while a fade runs. */
	public boolean isBusy() {
		return isFading();
	}

	/**
	 * Mode 66 multiplies the area by the grey level of argb (0 turns it black); mode 65 lightens
	 * it toward white by that level.
	 */
	public void fillOverlay(Graphics g, int mode, int argb, int x, int y, int w, int h) {
		int level = argb & 0xff;
		int pixel = mode == 65 ? level << 24 | 0xffffff : 255 - level << 24;
		// A translucent tile drawn down the area; drawImage blends where drawRGB may not.
		if (this.overlay == null || this.overlayPixel != pixel || this.overlay.getWidth() < w) {
			int[] tile = new int[w * 16];
			for (int i = 0; i < tile.length; i++) {
				tile[i] = pixel;
			}
			this.overlay = Image.createRGBImage(tile, w, 16, true);
			this.overlayPixel = pixel;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int top = y; top < y + h; top += 16) {
			g.drawImage(this.overlay, x, top, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void paintShade(Graphics g) {
		fillOverlay(g, 66, 0xff606060, 0, 0, getWidth(), getHeight());
	}

	public int centerX() {
		return getWidth() / 2;
	}

	public int centerY() {
		return getHeight() / 2;
	}

	protected void paint(Graphics g) {
		synchronized (this.lock) {
			regionCount = 0;
			this.graphics = g;
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (this.screen != null) {
				this.screen.paint(g);
			}
			if (this.fadeLevel > 0) {
				fillOverlay(g, 66, 255 - this.fadeLevel, 0, 0, getWidth(), getHeight());
			}
		}
	}

	/** The text from any loaded bank, or "" while none holds it. */
	static String getString(int textId) {
		Integer id = new Integer(textId);
		for (Enumeration e = Logger.banks.elements(); e.hasMoreElements();) {
			String s = (String) ((Hashtable) e.nextElement()).get(id);
			if (s != null) {
				return s;
			}
		}
		return "";
	}

	public GameFont getText(int textId) {
		return new GameFont(getString(textId));
	}

	/** Draws into the Graphics of the paint under way, like the other text methods. */
	public void drawText(int textId, int font, int x, int y, int anchor) {
		drawLine(this.graphics, getString(textId), font, x, y, anchor);
	}

	static void drawLine(Graphics g, String text, int font, int x, int y, int anchor) {
		// Text has no vertical centre anchor in MIDP: VCENTER becomes TOP half a line higher.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= fonts[font].getHeight() / 2;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		g.setFont(fonts[font]);
		g.setColor(FONT_COLORS[font]);
		g.drawString(text, x, y, anchor);
	}

	public void drawString(GameFont text, int font, int x, int y, int anchor) {
		drawLine(this.graphics, text.toString(), font, x, y, anchor);
	}

	/** Draws the text wrapped to the width, from its line `first` on, a line height apart. */
	public void drawWrappedText(int first, int textId, int font, int width, int x, int y, int anchor) {
		String[] lines = wrap(getString(textId), font, width);
		for (int i = first; i < lines.length; i++) {
			drawLine(this.graphics, lines[i], font, x, y, anchor);
			y += fontHeight(font);
		}
	}

	public int stringWidth(GameFont text, int font) {
		return fonts[font].stringWidth(text.toString());
	}

	public int fontHeight(int font) {
		return fonts[font].getHeight();
	}

	/** The buffer that formatNumber writes into. */
	public GameFont numberText() {
		return new GameFont(this.number);
	}

	/** Writes n with a comma between each group of three digits. */
	public void formatNumber(int n) {
		this.number.setLength(0);
		this.number.append(Math.abs(n));
		for (int i = this.number.length() - 3; i > 0; i -= 3) {
			this.number.insert(i, ',');
		}
		if (n < 0) {
			this.number.insert(0, '-');
		}
	}

	/** Splits text into lines no wider than width in the font; a word too long stands alone. */
	static String[] wrap(String text, int font, int width) {
		Vector lines = new Vector();
		String[] words = split(text, ' ');
		String line = "";
		for (int i = 0; i < words.length; i++) {
			String longer = line.length() == 0 ? words[i] : line + " " + words[i];
			if (line.length() > 0 && fonts[font].stringWidth(longer) > width) {
				lines.addElement(line);
				line = words[i];
			} else {
				line = longer;
			}
		}
		lines.addElement(line);
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	/** The title panel fills the area; its text scrolls when it is wider than the area. */
	public void setTitle(int textId, int font, int[] area) {
		this.titleText = textId;
		this.titleFont = font;
		this.titleArea = area;
		this.titleScroll = 0;
	}

	/** Scrolls a title wider than its area, pausing 40 pixels' worth at its end. */
	public void updateTitle(int elapsed) {
		int overflow = titleOverflow();
		this.titleScroll = overflow <= 0 ? 0 : (this.titleScroll + Math.max(1, elapsed / 20)) % (overflow + 40);
	}

	private int titleOverflow() {
		return fonts[this.titleFont].stringWidth(getString(this.titleText)) - this.titleArea[2] + 8;
	}

	/** Draws the title panel and returns the y under its title line. */
	int paintTitle(Graphics g) {
		int[] a = this.titleArea;
		FrameFactory.setColor(g, 68);
		g.fillRect(a[0], a[1], a[2], a[3]);
		FrameFactory.setColor(g, 0);
		g.drawRect(a[0], a[1], a[2] - 1, a[3] - 1);
		g.setClip(a[0], a[1], a[2], a[3]);
		int x = a[0] + 4 - Math.min(this.titleScroll, Math.max(0, titleOverflow()));
		drawLine(g, getString(this.titleText), this.titleFont, x, a[1] + 3, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
		return a[1] + fontHeight(this.titleFont) + 6;
	}

	public void selectSlot(int slot) {
		this.selectedSlot = slot;
		this.save.selectSlot(slot);
	}

	public boolean slotHasData() {
		return this.save.isUsed(this.selectedSlot);
	}

	public boolean isSlotUsed(int slot) {
		return this.save.isUsed(slot);
	}

	public GameFont slotName(int slot) {
		return new GameFont(this.save.name(slot));
	}

	public void clearSlot(int slot) {
		this.save.clear(slot);
	}

	public void saveSlots() {
		this.save.write();
	}

	public void prepareCreation() {
		this.name.setLength(0);
	}

	public void resetCreation() {
		this.save.reset();
	}

	public void applyName() {
		this.save.setName(this.name.toString());
	}

	public int nameLength() {
		return this.name.length();
	}

	public void insertChar(int pos, char c) {
		this.name.insert(pos, c);
	}

	public void deleteChar(int pos) {
		this.name.deleteCharAt(pos);
	}

	public void setChar(int pos, char c) {
		this.name.setCharAt(pos, c);
	}

	public char charAt(int pos) {
		return this.name.charAt(pos);
	}

	public GameFont nameText() {
		return new GameFont(this.name);
	}

	/** Plays a track while sound is on; -1 stops the one playing. */
	public void playTrack(int track) {
		int current = this.sound.currentId;
		if (current != -1 && track != current) {
			this.sound.stop(current);
		}
		if (track != -1 && this.sound.enabled && !(track == current && this.sound.isPlaying())) {
			this.sound.prefetch(track);
			this.sound.play(track);
		}
		// Only a track that started is one that mode 2 plays again.
		this.track = this.sound.currentId;
	}

	/** Mode 2 plays the track again each time it ends; any other mode plays it once. */
	public void setTrackMode(int mode) {
		this.trackMode = mode;
	}

	/** Popup 0 is About, 3 More games. */
	public void paintPopup(Graphics g) {
		int x = 16;
		int y = 40;
		int w = getWidth() - 32;
		int h = getHeight() - BAR_HEIGHT - 80;
		FrameFactory.setColor(g, 68);
		g.fillRect(x, y, w, h);
		FrameFactory.setColor(g, 69);
		g.drawRect(x, y, w - 1, h - 1);
		int cx = x + w / 2;
		drawText(this.activePopup == 0 ? 60 : 61, 0, cx, y + 8, Graphics.HCENTER | Graphics.TOP);
		y += 16 + fontHeight(0);
		if (this.activePopup == 0) {
			String[] keys = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor"};
			for (int i = 0; i < keys.length; i++) {
				String value = midlet.getProperty(keys[i]);
				drawLine(g, (i == 1 ? getString(81) + " " : "") + (value == null ? "" : value), 1, cx, y,
						Graphics.HCENTER | Graphics.TOP);
				y += fontHeight(1) + 4;
			}
			return;
		}
		String[] names = {"TETPOP", "SPORE1", "MNOPWW"};
		int rowHeight = 64 + 8;
		for (int i = 0; i < names.length; i++) {
			if (i == this.popupSelection) {
				FrameFactory.setColor(g, 82);
				g.fillRect(x + 4, y, w - 8, rowHeight);
			}
			g.drawImage(this.spriteBank.getImage(names[i]), x + 8, y + 4, Graphics.LEFT | Graphics.TOP);
			drawText(85 + i, 1, x + 80, y + rowHeight / 2 - fontHeight(1) / 2, Graphics.LEFT | Graphics.TOP);
			addTouchRegion(8 + i, x + 4, y, w - 8, rowHeight);
			y += rowHeight;
		}
	}

	/** Back closes the popup; on popup 3 up and down move the highlight and select opens the page. */
	public void handlePopupKey(int key, int action) {
		if ((action & 68) != 0) {
			this.activePopup = -1;
		} else if (this.activePopup == 3) {
			if ((key & 8196) != 0) {
				this.popupSelection = (this.popupSelection + 2) % 3;
			} else if ((key & 16640) != 0) {
				this.popupSelection = (this.popupSelection + 1) % 3;
			} else if ((key & 4128) != 0 || (action & 16) != 0) {
				midlet.openUrl(midlet.getProperty("More-Games-URL"));
			}
		}
	}

	public void popupPointerPressed(int x, int y, int region) {
		if (this.activePopup == 3 && region >= 8 && region <= 10) {
			this.popupSelection = region - 8;
		}
	}

	/** A release on the row that was pressed opens the page. */
	public void popupPointerReleased(int x, int y, int region) {
		if (this.activePopup == 3 && region >= 8 && regionAt(x, y) == region) {
			handlePopupKey(32, 0);
		}
	}

	/** Each 30 pixels of drag moves the highlight a row. */
	public void popupPointerDragged(int x, int y, int region) {
		int steps = (dragStartY - dragY) / 30;
		if (this.activePopup == 3 && steps != 0) {
			this.popupSelection = Math.max(0, Math.min(2, this.popupSelection + steps));
			dragStartY = dragY;
		}
	}

	/**
	 * Adds the time since the timer started to the time played, once the timer has stopped, and
	 * keeps it for the next start.
	 */
	public void updateDemoTimer() {
		if (!this.demoTimerRunning && this.demoTimerStart != 0) {
			this.app.demoPlayed += System.currentTimeMillis() - this.demoTimerStart;
			this.demoTimerStart = 0;
			this.app.writeDemo();
		}
	}

	public boolean demoTimeExpired() {
		long played = this.app.demoPlayed;
		if (this.demoTimerRunning) {
			played += System.currentTimeMillis() - this.demoTimerStart;
		}
		return played >= this.demoMillis;
	}
}
