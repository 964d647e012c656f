package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.PurchaseTest.intField;
import static unnamed.PurchaseTest.key;
import static unnamed.PurchaseTest.prompt;
import static unnamed.PurchaseTest.text;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The demo timer between visits and starts, and the prompt of purchase mode 1 with a single country. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseModeTest extends Harness {
	@BeforeClass
	public static void startProgram() throws Exception {
		start("Demo-Time: 3", "Purchase-Mode: 1", "Countries: Ireland");
	}

	static long played() throws Exception {
		return canvas.app.demoPlayed;
	}

	@Test
	public void a_demoTimerStopsAndAddsUpOnTheSlotScreen() throws Exception {
		toMainMenu();
		PurchaseTest.toCreationConfirm();
		assertTrue(canvas.demoTimerRunning);
		// back through name, traits, wish and editor, and the leave dialog's yes
		press(-6, -6, -6, -6, -6, -7);
		waitFor(14, 5);
		assertFalse(canvas.demoTimerRunning);
		long played = played();
		assertTrue(played + " ms", played >= 800 && played < 3000);
		// time on the slot screen does not count: the editor, a creation screen, stays
		Thread.sleep(2500);
		press(-5);
		waitFor(10, 5);
		// the name was edited in this screen; the new creation's name entry starts afresh
		assertFalse((Boolean) field(screen(), "inputActive"));
		assertSame(canvas, Display.getDisplay(app()).getCurrent());
		assertEquals(played, played());
		press(-6, -7, -6);
		waitFor(7, 5);
	}

	@Test
	public void b_timePlayedIsReadBackAtTheNextStart() throws Exception {
		// a new start builds a new AppState, which reads the record store
		assertEquals(played(), new AppState(app()).demoPlayed);
	}

	@Test
	public void c_exitInADemoShowsThePromptInItsMode() throws Exception {
		// up from the first item selects the last, exit, then yes
		press(-1, -5);
		waitFor(19, 5);
		press(-5);
		prompt = PurchaseTest.shownPrompt(null);
		assertEquals(3, state());
		assertEquals(8, intField("screenState"));
		assertTrue(text().indexOf("by text message to keep playing") > 0);
		// the text's panel ends above the keypad drawn after it; the arrows' place is 5 below it
		PurchaseTest.paint(prompt);
		int keypadTop = 432 - prompt.bottomBarHeight - ((Image) field(prompt, "keypadImage")).getHeight();
		assertTrue(((Integer) field(field(prompt, "upArrowButton"), "top")).intValue() - 5 <= keypadTop);
		key(49, 7);
		assertTrue(text().indexOf("buying by text message, contact") > 0);
		key(-6, 8);
		// one country: straight to its details
		key(-7, 3);
		assertEquals("Ireland", field(prompt, "selectedCountry"));
		key(49, 7);
		assertTrue(text().indexOf("E-mail: support@example.com") > 0);
		assertFalse(text().indexOf("Phone") > 0);
		key(-6, 3);
	}
}
