package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the screens share on top of GameCanvas: the key test, dialogs, panels, buttons, the
 * scrolling text screen and the scrolling lists. The canvas hands a screen its keys through
 * handleInput(keyBits, softValue), ticks it through tick(elapsed), and passes on the pointer
 * events.
 */
public abstract class BaseScreen {
	protected GameCanvas canvas;
	/** Scratch out-array for frame points and rects. */
	protected int[] bounds = new int[4];
	/** Where the list screens draw their title panel: x, y, width, height. */
	protected int[] titleArea = {6, 6, 228, 290};
	protected AnimatedSprite leftArrow = new AnimatedSprite();
	protected AnimatedSprite rightArrow = new AnimatedSprite();
	protected int hoverIndex;
	protected int firstRow;
	protected int rowCount;
	protected int rowHeight;
	protected int lineSpacing;

	private int dialogText = -1;
	private int dialogTitle = -1;
	/** The lines of the text screen or message, or null while a list is shown. */
	private String[] textLines;
	private int textScroll;
	private int visibleRows = 1;

	public BaseScreen(GameCanvas canvas) {
		this.canvas = canvas;
		this.rowHeight = this.lineSpacing = canvas.fontHeight(1);
		this.leftArrow.setAnimation(565, 20);
		this.rightArrow.setAnimation(565, 20);
	}

	public abstract void start(int mode);

	public abstract void onShow();

	public abstract void onHide();

	public abstract void paint(Graphics g);

	public abstract void handleInput(int key, int action);

	public abstract void tick(int elapsed);

	public abstract void onPointerPressed(int x, int y, int region);

	public abstract void onPointerReleased(int x, int y, int region);

	public abstract void onPointerDragged(int x, int y, int region);

	public abstract void paintWishList(Graphics g, int x, int y, int width, int height);

	public abstract void paintTraitList(Graphics g, int x, int y, int width, int height);

	public abstract int paintWishDescription(Graphics g, int x, int y, int width);

	/** True when a key bit of keyMask was pressed or a soft-key value of softMask chosen. */
	static boolean isTapIn(int key, int action, int keyMask, int softMask) {
		return (key & keyMask) != 0 || (action & softMask) != 0;
	}

	/** Moves a 16.16 value toward its target by rate thousandths of the gap per millisecond. */
	static int approach(int current, int target, int elapsed, int rate) {
		long step = Math.min(1000, elapsed * rate);
		return current + (int) ((long) (target - current) * step / 1000);
	}

	static void drawSeparator(Graphics g, int x, int y, int width) {
		FrameFactory.setColor(g, 72);
		g.drawLine(x, y, x + width - 1, y);
	}

	void clearScreen() {
		this.dialogText = this.dialogTitle = -1;
		this.textLines = null;
		this.hoverIndex = this.firstRow = this.rowCount = 0;
	}

	void showDialog(int textId, int titleId) {
		this.dialogText = textId;
		this.dialogTitle = titleId;
	}

	void paintDialog(Graphics g) {
		int w = this.canvas.getWidth() - 40;
		String[] lines = GameCanvas.wrap(GameCanvas.getString(this.dialogText), 1, w - 16);
		int h = 24 + this.canvas.fontHeight(0) + lines.length * this.lineSpacing;
		int y = (this.canvas.getHeight() - 35 - h) / 2;
		paintPanel(g, 20, y, w, h, this.dialogTitle, 4);
		paintLines(g, lines, 0, 20 + w / 2, y + 14 + this.canvas.fontHeight(0), y + h);
	}

	private void paintLines(Graphics g, String[] lines, int scroll, int centerX, int top, int bottom) {
		g.setClip(0, top, this.canvas.getWidth(), bottom - top);
		for (int i = 0; i < lines.length; i++) {
			GameCanvas.drawLine(g, lines[i], 1, centerX, top - scroll + i * this.lineSpacing, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
	}

	void paintPanel(Graphics g, int x, int y, int w, int h, int titleTextId, int style) {
		FrameFactory.setColor(g, 68);
		g.fillRect(x, y, w, h);
		FrameFactory.setColor(g, style == 4 ? 69 : 0);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		if (titleTextId != -1) {
			this.canvas.drawText(titleTextId, 0, x + w / 2, y + 6, Graphics.HCENTER | Graphics.TOP);
		}
	}

	void paintMenuItem(Graphics g, int x, int y, int w, int h, boolean selected, int textId) {
		paintMenuItemText(g, x, y, w, h, selected, this.canvas.getText(textId));
	}

	void paintMenuItemText(Graphics g, int x, int y, int w, int h, boolean selected, GameFont text) {
		FrameFactory.setColor(g, selected ? 82 : 70);
		g.fillRect(x, y, w, h);
		FrameFactory.setColor(g, 0);
		g.drawRect(x, y, w - 1, h - 1);
		this.canvas.drawString(text, selected ? 0 : 1, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	int paintHeading(Graphics g, int x, int width, int textId) {
		this.canvas.drawText(textId, 2, x + width / 2, 4, Graphics.HCENTER | Graphics.TOP);
		return 4 + this.canvas.fontHeight(2);
	}

	/**
	 * Draws the text, wrapped, over a row for a value: the category's name, or with category -1
	 * whatever the caller puts there. Returns the row's bottom.
	 */
	int paintTextRow(Graphics g, int x, int width, int textId, int category) {
		String[] lines = GameCanvas.wrap(GameCanvas.getString(textId), 2, width);
		int y = 4;
		for (int i = 0; i < lines.length; i++, y += this.lineSpacing) {
			GameCanvas.drawLine(g, lines[i], 2, x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
		if (category != -1) {
			this.canvas.drawText(category, 3, x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
		return y + this.canvas.fontHeight(3);
	}

	void paintInfoFrame(Graphics g, int x, int y, int w, int h) {
		paintListFrame(g, x, y, w, h);
	}

	void paintListFrame(Graphics g, int x, int y, int w, int h) {
		FrameFactory.setColor(g, 66);
		g.fillRect(x, y, w, h);
		FrameFactory.setColor(g, 0);
		g.drawRect(x, y, w - 1, h - 1);
	}

	void paintRowHighlight(Graphics g, int x, int y, int w, int h, int clipBottom, int color, int index) {
		FrameFactory.setColor(g, color);
		g.fillRect(x, y, w, Math.min(h, clipBottom - y));
	}

	/** The head of the model image, in a 60-pixel box whose top centre is (x, y). */
	void paintPortrait(Graphics g, int x, int y) {
		if (FrameFactory.modelImage != null) {
			g.setClip(x - 30, y, 60, 60);
			g.drawImage(FrameFactory.modelImage, x, y + 2, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		}
	}

	void updateSideArrows(int elapsed) {
		this.leftArrow.update(elapsed);
		this.rightArrow.update(elapsed);
	}

	void onLeftPressed() {
		this.leftArrow.setAnimation(565, 16);
	}

	void onRightPressed() {
		this.rightArrow.setAnimation(565, 16);
	}

	void initTextScreen() {
		this.textLines = GameCanvas.wrap(GameCanvas.getString(80), 1, this.canvas.getWidth() - 40);
		this.textScroll = 0;
	}

	private int textViewHeight() {
		return this.canvas.getHeight() - 35 - 36 - this.canvas.fontHeight(0);
	}

	void paintTextScreen(Graphics g, int style) {
		int h = this.canvas.getHeight() - 35 - 16;
		paintPanel(g, 8, 8, this.canvas.getWidth() - 16, h, 59, style);
		int top = 22 + this.canvas.fontHeight(0);
		paintLines(g, this.textLines, this.textScroll, this.canvas.getWidth() / 2, top, top + textViewHeight());
	}

	void paintMessage(Graphics g) {
		if (this.textLines == null) {
			this.textLines = GameCanvas.wrap(this.canvas.messageText, 1, this.canvas.getWidth() - 56);
		}
		int w = this.canvas.getWidth() - 40;
		int h = 20 + this.textLines.length * this.lineSpacing;
		int y = (this.canvas.getHeight() - 35 - h) / 2;
		paintPanel(g, 20, y, w, h, -1, 4);
		paintLines(g, this.textLines, 0, 20 + w / 2, y + 10, y + h - 10);
	}

	/** Runs each tick of the message: it offers the forward soft key, and up and down scroll it. */
	void handleMessageKey(int key) {
		this.canvas.setSoftKeys(0, 2);
		handleListInput(key, 0);
	}

	/**
	 * Up and down (and 2 and 8) scroll the text a line, within its length; in a list they move
	 * the hovered row and keep it in view.
	 */
	void handleListInput(int key, int action) {
		int direction = isTapIn(key, action, 8196, 0) ? -1 : isTapIn(key, action, 16640, 0) ? 1 : 0;
		if (direction == 0) {
			return;
		}
		if (this.textLines != null) {
			int max = Math.max(0, this.textLines.length * this.lineSpacing - textViewHeight());
			this.textScroll = Math.max(0, Math.min(max, this.textScroll + direction * this.lineSpacing));
			return;
		}
		this.hoverIndex = Math.max(0, Math.min(this.rowCount - 1, this.hoverIndex + direction));
		this.firstRow = Math.max(Math.min(this.firstRow, this.hoverIndex), this.hoverIndex - this.visibleRows + 1);
	}

	void showList(int count, int rowHeight, int first) {
		this.textLines = null;
		this.rowCount = count;
		this.firstRow = first;
		this.hoverIndex = first;
	}

	/** The title panel with the list in it, and under the list the hovered option's description when asked. */
	void paintTitleList(Graphics g, boolean withEntry) {
		int[] a = this.titleArea;
		int top = this.canvas.paintTitle(g);
		int entry = withEntry ? paintWishDescription(null, a[0] + 4, 0, a[2] - 8) + 4 : 0;
		int height = a[1] + a[3] - 4 - entry - top;
		this.visibleRows = Math.max(1, height / 30);
		if (withEntry) {
			paintWishList(g, a[0] + 4, top, a[2] - 8, height);
			paintWishDescription(g, a[0] + 4, top + height + 4, a[2] - 8);
		} else {
			paintTraitList(g, a[0] + 4, top, a[2] - 8, height);
		}
	}

	void hoverRegionRow(int region) {
		this.hoverIndex = Math.min(this.rowCount - 1, this.firstRow + region - 8);
	}

	/** Each 30 pixels of drag scrolls the list a row; the drag anchor then moves on. */
	void dragList() {
		int steps = (GameCanvas.dragStartY - GameCanvas.dragY) / 30;
		if (steps != 0) {
			this.firstRow = Math.max(0, Math.min(Math.max(0, this.rowCount - this.visibleRows), this.firstRow + steps));
			GameCanvas.dragStartY = GameCanvas.dragY;
		}
	}

	/** Popup 4 takes drags as the others do. */
	void dragPopup() {
		this.canvas.popupPointerDragged(GameCanvas.pressX, GameCanvas.dragY, -1);
	}
}
