package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Screen size and the device's key codes, set once at start by MonkeyApp.initScreenConfig and
 * GameCanvas.init.
 */
public final class ScreenConfig {
	public static int width;
	public static int height;
	public static int offsetX;
	public static int offsetY;
	public static boolean fullScreen;

	public static int leftSoftKeyCode = -6;
	public static int rightSoftKeyCode = -7;
	// The keypad image's top-left button, which is why code entry cannot use it.
	public static int helpKeyCode = Canvas.KEY_NUM1;
	public static int clearKeyCode = -8;
	public static boolean softKeysSwapped;
}
