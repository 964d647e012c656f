package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The main menu's Help, About, More games, Music player and Exit: each test starts and ends at the
 * main menu, except the last, which ends the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends Harness {
	/** What the host was asked to show the user, such as a page to open. */
	static final StringBuffer hostMessages = new StringBuffer();

	@BeforeClass
	public static void startProgram() throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				hostMessages.append(text).append('\n');
			}
		});
		start("MIDlet-Version: 2.5.1", "More-Games-URL: http://localhost/test-games");
		toMainMenu();
	}

	/** Back, after each test, from wherever a failure left it: on the main menu it does nothing. */
	@After
	public void back() throws Exception {
		press(-6);
	}

	/** Moves the main menu's highlight down to the item and chooses it with fire. */
	static void choose(int item) throws Exception {
		short[] menu = (short[]) field(screen(), "menu");
		for (int i = 0; i < menu[0] && menu[5 + menu[2]] != item; i++) {
			press(-2);
		}
		press(-5);
	}

	static int number(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	/** A field that BaseScreen keeps for the screen shown. */
	static Object base(String name) throws Exception {
		Field f = BaseScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen());
	}

	/** A Graphics that keeps, a line each, the strings drawn wholly inside the clip; an image is "#". */
	static class Shown extends Graphics {
		final StringBuffer text = new StringBuffer();
		Font font = Font.getDefaultFont();
		int top, bottom = 432;

		public void drawString(String s, int x, int y, int anchor) {
			if (y >= this.top && y + this.font.getHeight() <= this.bottom) {
				this.text.append(s).append('\n');
			}
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			if (image != null) {
				this.text.append("#\n");
			}
		}

		public void setClip(int x, int y, int w, int h) {
			this.top = y;
			this.bottom = y + h;
		}

		public void clipRect(int x, int y, int w, int h) {
			setClip(x, Math.max(y, this.top), w, Math.min(y + h, this.bottom) - Math.max(y, this.top));
		}

		public int getClipX() {
			return 0;
		}

		public int getClipY() {
			return this.top;
		}

		public int getClipWidth() {
			return 240;
		}

		public int getClipHeight() {
			return this.bottom - this.top;
		}

		public void setFont(Font font) {
			this.font = font;
		}

		public Font getFont() {
			return this.font;
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x, int y, int x2, int y2) {
		}

		public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
		}
	}

	/** Puts the text in every loaded bank of the game text table. */
	static void setText(int id, String text) {
		for (Enumeration e = Logger.banks.elements(); e.hasMoreElements();) {
			((Hashtable) e.nextElement()).put(new Integer(id), text);
		}
	}

	/** What the canvas shows now, painted as the host paints it. */
	static String shown() {
		Shown g = new Shown();
		canvas.paint(g);
		return g.text.toString();
	}

	@Test
	public void test1HelpShowsItsTextWrappedToTheScreenAndBackReturns() throws Exception {
		choose(59);
		assertEquals(8, state());
		String[] lines = (String[]) base("textLines");
		StringBuffer all = new StringBuffer(lines[0]);
		for (int i = 0; i < lines.length; i++) {
			// Each line fits the panel, and holds as many words as fit.
			assertTrue(GameCanvas.fonts[1].stringWidth(lines[i]) <= 200);
			if (i > 0) {
				assertTrue(GameCanvas.fonts[1].stringWidth(lines[i - 1] + " " + lines[i].split(" ")[0]) > 200);
				all.append('\n').append(lines[i]);
			}
		}
		assertTrue(lines.length > 1);
		assertEquals(GameCanvas.getString(80), all.toString().replace('\n', ' '));
		assertTrue(shown().endsWith("Help\n" + all + "\nBack\n"));
		press(-6);
		assertEquals(7, state());
		assertEquals(16, number(canvas, "softRight"));
	}

	@Test
	public void test2HelpScrollsALineAKeyUntilItsLastLineShows() throws Exception {
		String help = GameCanvas.getString(80);
		choose(59);
		press(-2, 56);
		assertEquals("the help text fits the screen", 0, base("textScroll"));
		press(-6);
		String word = "Averyveryveryverylongwordthatisfartoowideforalineofthehelp";
		setText(80, word + " " + help + " " + help + " The end.");
		try {
			choose(59);
			String[] lines = (String[]) base("textLines");
			assertEquals("a word too wide stands alone", word, lines[0]);
			assertFalse(shown().contains("The end."));
			int step = canvas.fontHeight(1);
			press(-2);
			assertEquals(step, base("textScroll"));
			press(56, 50);
			assertEquals(step, base("textScroll"));
			press(-1, -1);
			assertEquals(0, base("textScroll"));
			for (int i = 0; i < lines.length; i++) {
				press(56);
			}
			int end = ((Integer) base("textScroll")).intValue();
			press(-2);
			assertEquals(end, base("textScroll"));
			assertTrue(end > 0 && end < lines.length * step);
			String shown = shown();
			assertFalse(shown.contains(word));
			assertTrue("the last line shows whole at the end", shown.endsWith(lines[lines.length - 1] + "\nBack\n"));
		} finally {
			setText(80, help);
		}
	}

	@Test
	public void test3AboutShowsTheJadNameVersionAndVendorAndBackCloses() throws Exception {
		short[] menu = (short[]) field(screen(), "menu");
		choose(60);
		int selection = menu[2];
		assertEquals(0, canvas.activePopup);
		assertTrue(shown().endsWith("About\nMonkeyApp\nVersion 2.5.1\nMonkeyApp developers\nBack\n"));
		// Every key goes to the popup, not to the menu under it.
		press(-2, -5);
		assertEquals(0, canvas.activePopup);
		assertEquals(selection, menu[2]);
		assertEquals(7, state());
		press(-6);
		assertEquals(-1, canvas.activePopup);
		assertEquals(0, number(canvas, "softLeft"));
		assertEquals(16, number(canvas, "softRight"));
		assertFalse(shown().contains("About\nMonkeyApp"));
	}

	@Test
	public void test4MoreGamesShowsThreeGamesAndSelectAsksTheHostToOpenTheJadUrl() throws Exception {
		choose(61);
		assertEquals(3, canvas.activePopup);
		assertTrue(shown().endsWith(
				"More games\n#\nA puzzle game\n#\nA world builder\n#\nA word game\nBack\nSelect\n"));
		press(-2);
		assertEquals(1, number(canvas, "popupSelection"));
		press(-1, -1);
		assertEquals("up wraps to the last", 2, number(canvas, "popupSelection"));
		String url = "http://localhost/test-games";
		assertEquals(-1, hostMessages.toString().indexOf(url));
		press(-7);
		for (int i = 0; i < 20 && hostMessages.toString().indexOf(url) == -1; i++) {
			Thread.sleep(50);
		}
		assertTrue(hostMessages.toString(), hostMessages.toString().indexOf(url) != -1);
		assertEquals(3, canvas.activePopup);
		press(-6);
		assertEquals(-1, canvas.activePopup);
		assertEquals(7, state());
	}

	@Test
	public void test5MusicPlayerPlaysTheChosenTrackAndBackReturns() throws Exception {
		choose(63);
		assertEquals(9, state());
		assertTrue(canvas.externalScreen);
		assertEquals(-1, canvas.sound.currentId);
		assertTrue(shown().startsWith("Music player\nTheme\n1 / 4\n"));
		press(-4, -5);
		assertEquals(11, canvas.sound.currentId);
		assertTrue(canvas.sound.isPlaying());
		String shown = shown();
		assertTrue(shown, shown.startsWith("Music player\nMorning\n2 / 4\n") && shown.contains("\nStop\n"));
		press(-5);
		assertEquals(-1, canvas.sound.currentId);
		assertTrue(shown().contains("\nPlay\n"));
		press(-6);
		assertEquals(7, state());
		assertFalse(canvas.externalScreen);
	}

	@Test
	public void test6MusicPlayerTracksWrapAtBothEndsAndFollowOnWhilePlaying() throws Exception {
		choose(63);
		press(-3);
		assertTrue(shown().startsWith("Music player\nNight\n4 / 4\n"));
		press(-4);
		assertEquals(0, number(canvas.musicPlayer, "index"));
		// Left twice to the third track; 5 plays it, 6 and 4 move while it plays.
		press(-3, -3, 53, 54);
		assertEquals(13, canvas.sound.currentId);
		press(52);
		assertEquals(12, canvas.sound.currentId);
		for (int i = 0; i < 100 && canvas.sound.currentId == 12; i++) {
			Thread.sleep(50);
		}
		assertEquals("the next track follows one that ends", 13, canvas.sound.currentId);
		press(52);
		assertEquals("a track that played to its end plays again", 12, canvas.sound.currentId);
	}

	@Test
	public void test7ExitAsksNoReturnsAndYesDestroysTheMidlet() throws Exception {
		choose(42);
		assertEquals(19, state());
		assertTrue(shown().replace('\n', ' ').endsWith("Quit Do you really want to quit? No Yes "));
		press(-6);
		assertEquals(7, state());
		assertEquals(16, number(canvas, "softRight"));
		choose(42);
		// The billing stand-in answers unpaid, so this build is a demo and Yes would show the
		// purchase prompt: the test takes the part of a paid copy, whose startApp sets this false.
		GameCanvas.isDemo = false;
		press(-7);
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertEquals("notifyDestroyed reached the host", Boolean.TRUE, destroyed.get(app()));
		assertEquals("destroyApp shut the canvas down", Boolean.FALSE, field(canvas, "running"));
		assertEquals(-1, canvas.sound.currentId);
	}
}
