package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import com.ea.sims3.MonkeyApp;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The demo running out, the purchase prompt it shows and the unlock code, with the billing
 * stand-in answering unpaid. The tests follow one another on the one program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends Harness {
	static PromptCanvas prompt;

	@BeforeClass
	public static void startProgram() throws Exception {
		start("Demo-Time: 1");
	}

	/** From the main menu through a new character's editor, wish, traits and name to state 18. */
	static void toCreationConfirm() throws Exception {
		press(-5);
		waitFor(14, 5);
		press(-5);
		waitFor(10, 5);
		press(-7);
		waitFor(11, 5);
		Thread.sleep(300);
		press(-5, -7);
		waitFor(12, 5);
		press(-5, -2, -5, -2, -5, -2, -5, -2, -5, -7);
		waitFor(13, 5);
		press(-1, -5);
		waitFor(18, 5);
	}

	/** The prompt the display shows, other than the one given, once the host has shown it. */
	static PromptCanvas shownPrompt(PromptCanvas old) throws Exception {
		for (int i = 0; i < 30; i++) {
			Object shown = Display.getDisplay(app()).getCurrent();
			if (shown instanceof PromptCanvas && shown != old) {
				return (PromptCanvas) shown;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no new prompt shown");
	}

	/**
	 * Paints the prompt as the host does, but at once: its touch areas, picker rows and keypad
	 * place are set by paint.
	 */
	static void paint(PromptCanvas p) {
		p.paint(Image.createImage(240, 432).getGraphics());
	}

	static int intField(String name) throws Exception {
		return ((Integer) field(prompt, name)).intValue();
	}

	static void key(int code, int state) throws Exception {
		prompt.keyPressed(code);
		paint(prompt);
		assertEquals(state, intField("screenState"));
	}

	static String text() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < PromptCanvas.wrappedLines.length; i++) {
			b.append(PromptCanvas.wrappedLines[i]);
		}
		return b.toString();
	}

	@Test
	public void a_demoRunsOutOnACreationScreenAndShowsThePrompt() throws Exception {
		assertTrue(GameCanvas.isDemo);
		toMainMenu();
		assertEquals(957, ((short[]) field(screen(), "menu"))[5]);
		assertFalse(canvas.demoTimerRunning);
		toCreationConfirm();
		assertTrue(canvas.demoTimerRunning);
		prompt = shownPrompt(null);
		assertTrue(GameCanvas.demoEnded);
		assertEquals(7, state());
		// Purchase-Mode 2: the intro, in the wording of en.txt, with the images loaded
		assertEquals(0, intField("screenState"));
		assertTrue(text().indexOf("Enjoy the whole game") > 0);
		assertNotNull(field(prompt, "keypadImage"));
		assertNotNull(field(prompt, "downArrowImage"));
	}

	@Test
	public void b_helpBeforeAChoiceShowsTheGeneralAddress() throws Exception {
		key(49, 7);
		assertTrue(text().indexOf("support@ vendor.example") > 0);
		key(-6, 0);
	}

	@Test
	public void c_pickerScrollsAWindowOfFourRows() throws Exception {
		key(-7, 1);
		int[] keys = {-2, -2, -2, -2, -2, -1, -1, -1, -1, -2, -2};
		int[] selected = {1, 2, 3, 4, 4, 3, 2, 1, 0, 1, 2};
		int[] offset = {0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0};
		for (int i = 0; i < keys.length; i++) {
			key(keys[i], 1);
			assertEquals("after key " + i, selected[i], intField("selectedIndex"));
			assertEquals("after key " + i, offset[i], intField("listScrollOffset"));
		}
	}

	/** Waits up to three seconds for the purchase timer to show the state. */
	static void waitForPrompt(int state) throws Exception {
		for (int i = 0; i < 60 && intField("screenState") != state; i++) {
			Thread.sleep(50);
		}
		paint(prompt);
		assertEquals(state, intField("screenState"));
	}

	@Test
	public void d_purchaseFlowReachesCodeEntry() throws Exception {
		key(-7, 3);
		String country = (String) field(prompt, "selectedCountry");
		assertEquals(MonkeyApp.config.getCountries()[intField("selectedIndex")], country);
		key(49, 7);
		assertTrue(text().indexOf(app().getAppProperty("Support-Email-" + country)) > 0);
		assertTrue(text().indexOf(app().getAppProperty("Support-Phone-" + country)) > 0);
		key(-6, 3);
		key(-7, 9);
		key(-7, 10);
		assertTrue(text().indexOf("takes 3 text messages") > 0);
		// One message a count screen, each counting one fewer left; after the third, code entry.
		for (int left = 3; left > 0; left--) {
			assertTrue(text().indexOf(left + " of 3.") > 0);
			key(-7, 4);
			assertEquals(StringTable.strings[8], field(prompt, "pendingMessage"));
			waitForPrompt(left > 1 ? 10 : 11);
		}
		assertEquals(4, MonkeyApp.config.usedCount);
	}

	@Test
	public void e_codeIsRefusedThenCancelled() throws Exception {
		// 49 is the help key elsewhere; here it types 1. A ninth digit is dropped.
		for (int code = 49; code <= 57; code++) {
			key(code, 11);
		}
		assertEquals("12345678", prompt.digitBuffer.toString());
		key(-8, 11);
		assertEquals("1234567", prompt.digitBuffer.toString());
		// the keypad image's middle button is 5
		int height = ((Image) field(prompt, "keypadImage")).getHeight();
		prompt.pointerReleased(120, 432 - prompt.bottomBarHeight - height * 5 / 8);
		assertEquals("12345675", prompt.digitBuffer.toString());
		key(-7, 11);
		assertTrue(prompt.pinError);
		assertEquals("", prompt.digitBuffer.toString());
		key(48, 11);
		assertFalse(prompt.pinError);
		assertEquals("0", prompt.digitBuffer.toString());
		// a tap on the left soft key's label cancels
		prompt.pointerPressed(3, 429);
		assertEquals(5, intField("screenState"));
	}

	static boolean load(String name, String text, String charset) throws Exception {
		File dir = new File(new File(PurchaseTest.class.getResource("/unnamed").toURI()), "st");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"));
		out.write(text.getBytes(charset));
		out.close();
		AppState.pathPrefix = "/unnamed/st/";
		try {
			return new StringTable().load(name);
		} finally {
			AppState.pathPrefix = "/";
		}
	}

	@Test(timeout = 30000)
	public void f_stringFilesFillingAndWrapping() throws Exception {
		StringBuffer lines = new StringBuffer("Pay %% of %%\n\u0394\u00e9\n");
		for (int i = 2; i < 43; i++) {
			lines.append(i).append('\n');
		}
		// 16-bit: a 0xFFFE mark, then little-endian characters
		assertTrue(load("wide", "\uFEFF" + lines, "UTF-16LE"));
		assertEquals("\u0394\u00e9", StringTable.strings[1]);
		assertEquals("42", StringTable.strings[42]);
		String narrow = lines.toString().replace('\u0394', 'D');
		assertTrue(load("narrow", narrow, "ISO-8859-1"));
		assertEquals("D\u00e9", StringTable.strings[1]);
		assertEquals("Pay 3 of %%", StringTable.getString(0, new String[] {"3"}));
		assertEquals("Pay 3 of 5", StringTable.getString(0, new String[] {"3", "5", "9"}));
		assertEquals("Pay %% of %%", StringTable.getString(0, null));
		// 43 lines are needed, each ending in \n
		assertFalse(load("short", narrow.substring(0, narrow.length() - 1), "ISO-8859-1"));
		assertFalse(new StringTable().load("missing"));
		assertTrue(new StringTable().load("en"));
		// a word narrower than the 200-pixel line only without the space before it: a line of its own
		Font small = Font.getFont(64, 0, 8);
		String word = "";
		while (small.stringWidth(" " + word) <= 200) {
			word += small.stringWidth(" " + word + "m") <= 200 ? "m" : "i";
		}
		assertTrue(small.stringWidth(word) < 200);
		prompt.setState(6, "a " + word + " b");
		assertEquals(3, PromptCanvas.wrappedLines.length);
		assertEquals(word, PromptCanvas.wrappedLines[1]);
	}

	@Test
	public void g_boundsEdgesAndAnchors() throws Exception {
		Image image = Image.createImage(10, 6);
		int[][] cases = {{20, 100, 50}, {40, 90, 44}, {3, 95, 47}};
		for (int i = 0; i < cases.length; i++) {
			Bounds b = new Bounds(image, 100, 50, cases[i][0]);
			int x = cases[i][1];
			int y = cases[i][2];
			assertTrue(b.contains(x, y) && b.contains(x + 9, y + 5));
			assertFalse(b.contains(x - 1, y) || b.contains(x, y - 1));
			assertFalse(b.contains(x + 10, y) || b.contains(x, y + 6));
		}
		Font font = Font.getFont(64, 0, 0);
		int w = font.stringWidth("OK");
		int h = font.getHeight();
		Bounds label = new Bounds("OK", 238, 430, 30, 20, 40, font);
		assertTrue(label.contains(238 - w - 30, 430 - h - 20) && label.contains(267, 449));
		assertFalse(label.contains(238 - w - 31, 430 - h) || label.contains(238, 430 - h - 21));
		assertFalse(label.contains(268, 440) || label.contains(250, 450));
	}

	@Test
	public void h_nextStartGoesStraightToThePrompt() throws Exception {
		// a new start builds a new AppState, which reads the record store, then the host calls startApp
		MonkeyApp.config = new AppState(app());
		assertTrue(MonkeyApp.config.demoExpired);
		app().pauseApp();
		app().startApp();
		prompt = shownPrompt(prompt);
		assertEquals(0, intField("screenState"));
	}

	@Test
	public void i_cancelEndsTheMidlet() throws Exception {
		assertNotNull(MIDletBridge.getMIDletContext(app()));
		prompt.keyPressed(-6);
		assertNull(MIDletBridge.getMIDletContext(app()));
		assertFalse(((Boolean) field(canvas, "running")).booleanValue());
	}
}
