package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.ea.sims3.MonkeyApp;

/** Touch on every screen and the MIDlet's life cycle; each test starts where the last ended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest extends Harness {
	@BeforeClass
	public static void startProgram() throws Exception {
		// one message a purchase, so sending leads straight to code entry
		start("Total-0: 1");
	}

	static short[] menu() throws Exception {
		return (short[]) field(screen(), "menu");
	}

	/** The track playing. */
	static int track() {
		return canvas.sound.currentId;
	}

	static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	/** The centre of the region with this id that a paint added, a few ticks on. */
	static int[] centre(int id) throws Exception {
		Thread.sleep(100);
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			synchronized (field(canvas, "lock")) {
				int[] r = (int[]) field(canvas, "regions");
				for (int i = intField(canvas, "regionCount") * 5 - 5; i >= 0; i -= 5) {
					if (r[i] == id) {
						return new int[] {r[i + 1] + r[i + 3] / 2, r[i + 2] + r[i + 4] / 2};
					}
				}
			}
		}
		throw new AssertionError("no region " + id + " in state " + state());
	}

	static void tapRegion(int id) throws Exception {
		tap(centre(id)[0], centre(id)[1]);
	}

	/** Presses the region, then lets go outside it: a press that selects and does not open. */
	static void pressRegion(int id) throws Exception {
		int[] c = centre(id);
		canvas.pointerPressed(c[0], c[1]);
		canvas.pointerReleased(1, 1);
		Thread.sleep(150);
	}

	/** Main-menu item i: 0 start, 1 help, 2 about, 3 more games, 4 music, 5 exit. */
	static void tapItem(int i) throws Exception {
		tapRegion(8 + i);
	}

	/** The soft-key bar, bottom 35 pixels: left and right halves. */
	static void tapLeft() throws Exception {
		tap(20, 420);
	}

	static void tapRight() throws Exception {
		tap(220, 420);
	}

	@Test
	public void a_pressIsKeptAndReachesTheScreen() throws Exception {
		// Sound prompt: the right label (yes) turns sound on; the intro's region 5 is fire.
		tapRight();
		waitFor(6, 10);
		assertTrue(canvas.sound.enabled);
		canvas.pointerPressed(120, 200);
		assertEquals(5, field(canvas, "regionPressed"));
		canvas.pointerReleased(120, 200);
		long end = System.currentTimeMillis() + 20000;
		while (state() == 6 && System.currentTimeMillis() < end) {
			tap(120, 200);
		}
		waitFor(7, 5);
		// Pressed on item 1, dragged, released off it: selected, not opened.
		canvas.pointerPressed(100, 162);
		assertEquals(9, field(canvas, "regionPressed"));
		assertEquals(1, menu()[2]);
		canvas.pointerDragged(100, 190);
		canvas.pointerReleased(100, 30);
		Thread.sleep(150);
		assertEquals(7, state());
	}

	@Test
	public void b_menuItemsAndDialogsAnswerTaps() throws Exception {
		tapItem(1);
		assertEquals(8, state());
		tapLeft();
		assertEquals(7, state());
		tapItem(5);
		assertEquals(19, state());
		tapLeft();
		assertEquals(7, state());
		assertEquals(5, menu()[2]);
	}

	@Test
	public void c_characterMadeAndSavedByTouch() throws Exception {
		tapItem(0);
		assertEquals(14, state());
		// Slot rows are regions 8 to 10, the button 11; the editor's and name's arrows 1 to 4.
		pressRegion(9);
		assertEquals(1, canvas.selectedSlot);
		pressRegion(11);
		assertTrue((Boolean) field(screen(), "buttonSelected"));
		tapRegion(8);
		assertEquals(10, state());
		tapRegion(4);
		assertEquals(1, field(screen(), "categoryIndex"));
		tapRegion(3);
		assertEquals(0, field(screen(), "categoryIndex"));
		tapRegion(2);
		assertEquals(1, field(screen(), "selectedItem"));
		tapRegion(1);
		assertEquals(0, field(screen(), "selectedItem"));
		tapRight();
		waitFor(11, 5);
		tapRegion(9);
		assertEquals(1, canvas.save.selectedOption);
		tapRight();
		assertEquals(12, state());
		// Dragged up 35 pixels the list scrolls a row; rows then count from firstRow.
		int[] c = centre(8);
		canvas.pointerPressed(c[0], c[1]);
		canvas.pointerDragged(c[0], c[1] - 35);
		canvas.pointerReleased(c[0], c[1] - 35);
		assertEquals(1, screen().firstRow);
		for (int row = 8; row <= 12; row++) {
			tapRegion(row);
		}
		tapRegion(11);
		assertEquals(5, canvas.save.traitsChosen());
		assertEquals(-1, canvas.save.traitIndexOf(0, 4));
		assertTrue(canvas.save.traitIndexOf(0, 5) != -1);
		tapRight();
		assertEquals(13, state());
		// Up: A, up: B, right: BA, down: BZ, left: B.
		tapRegion(3);
		tapRegion(3);
		tapRegion(2);
		tapRegion(4);
		assertEquals("BZ", canvas.nameText().toString());
		tapRegion(1);
		assertEquals("B", canvas.nameText().toString());
		tapRight();
		assertEquals(18, state());
		tapRight();
		waitFor(20, 10);
		assertTrue(new SaveData().isUsed(0));
		assertEquals("B", new SaveData().name(0));
	}

	/** Leaves the message after play by its right label, else by fire; gives the state the tap left. */
	static int leaveMessage() throws Exception {
		tapRight();
		Thread.sleep(400);
		int after = state();
		if (after == 20) {
			press(-5);
		}
		settle(7);
		return after;
	}

	/** Waits for the state and the end of its fade, which drops taps. */
	static void settle(int state) throws Exception {
		waitFor(state, 10);
		while (canvas.isBusy()) {
			Thread.sleep(20);
		}
	}

	@Test
	public void d_messageAfterPlayLeftByTouch() throws Exception {
		assertEquals(7, leaveMessage());
	}

	@Test
	public void e_usedSlotPlayedAndDeletedByTouch() throws Exception {
		tapItem(0);
		tapRegion(8);
		waitFor(20, 10);
		leaveMessage();
		tapItem(0);
		tapRegion(11);
		assertEquals(15, state());
		// Delete, no, delete, yes.
		tapRight();
		assertEquals(16, state());
		tapLeft();
		assertEquals(15, state());
		tapRight();
		tapRight();
		assertEquals(14, state());
		assertFalse(new SaveData().isUsed(0));
		tapLeft();
		assertEquals(7, state());
	}

	@Test
	public void f_musicPlayerAndPopupsByTouch() throws Exception {
		MusicPlayer player = canvas.musicPlayer;
		tapItem(4);
		assertEquals(9, state());
		assertTrue(canvas.externalScreen);
		tapRegion(2);
		assertEquals(1, field(player, "index"));
		tapRegion(8);
		assertEquals(11, track());
		tapRegion(1);
		assertEquals(10, track());
		tapRegion(8);
		assertEquals(-1, track());
		tapRegion(9);
		assertFalse(player.active);
		assertEquals(7, state());
		assertEquals(10, track());
		tapItem(2);
		assertEquals(0, canvas.activePopup);
		tapLeft();
		assertEquals(-1, canvas.activePopup);
		tapItem(3);
		assertEquals(3, canvas.activePopup);
		int[] c = centre(9);
		canvas.pointerPressed(c[0], c[1]);
		assertEquals(1, field(canvas, "popupSelection"));
		canvas.pointerDragged(c[0], c[1] - 30);
		assertEquals(2, field(canvas, "popupSelection"));
		canvas.pointerReleased(c[0], c[1] - 30);
		// The host logs the page that select opens.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		tapRegion(8);
		Thread.sleep(300);
		System.setOut(old);
		assertTrue(out.toString().indexOf("http://localhost/more-games") != -1);
		assertEquals(0, field(canvas, "popupSelection"));
		tapLeft();
		assertEquals(-1, canvas.activePopup);
	}

	/** Presses at ys[0], drags on, the loop held: the keys each drag queued, and the first. */
	static String drag(int x, int... ys) throws Exception {
		String counts = "";
		synchronized (field(canvas, "lock")) {
			canvas.pointerPressed(x, ys[0]);
			for (int i = 1; i < ys.length; i++) {
				int before = intField(canvas, "queued");
				canvas.pointerDragged(x, ys[i]);
				counts += intField(canvas, "queued") - before + " ";
			}
			int key = intField(canvas, "queued") > 0 ? ((int[]) field(canvas, "keyQueue"))[0] : 0;
			GameCanvas.resetInput();
			canvas.pointerReleased(x, ys[ys.length - 1]);
			return counts + key;
		}
	}

	@Test
	public void g_dragStepsAndRegionLookup() throws Exception {
		// Main menu, outside the items: a key 8 or 2 per 15 pixels, what is left over dropped.
		assertEquals("2 0 1 16384", drag(10, 200, 240, 245, 255));
		assertEquals("2 8192", drag(10, 200, 170));
		assertEquals("0 0", drag(120, 118, 200));
		tapItem(1);
		assertEquals(8, state());
		// Help text: four presses per 2 pixels.
		assertEquals("8 0 4 8192", drag(120, 200, 195, 194, 192));
		// No regions here; of two overlapping ones the last added wins; right and bottom edges are out.
		synchronized (field(canvas, "lock")) {
			assertEquals(-1, GameCanvas.regionAt(120, 200));
			GameCanvas.addTouchRegion(40, 0, 0, 20, 20);
			GameCanvas.addTouchRegion(41, 10, 10, 20, 20);
			assertEquals(41, GameCanvas.regionAt(10, 10));
			assertEquals(40, GameCanvas.regionAt(19, 9));
			assertEquals(40, GameCanvas.regionAt(0, 0));
			assertEquals(-1, GameCanvas.regionAt(30, 15));
			assertEquals(-1, GameCanvas.regionAt(15, 30));
		}
		tapLeft();
		assertEquals(7, state());
	}

	@Test
	public void h_pausedAndResumedByTheHost() throws Exception {
		MIDletAccess host = MIDletBridge.getMIDletAccess(app());
		long before = System.currentTimeMillis();
		int selected = menu()[2];
		host.pauseApp();
		// Music and loop stop; a key waits for the start.
		assertTrue(GameCanvas.pausedAt >= before);
		assertTrue(canvas.needsResume);
		assertEquals(-1, track());
		press(-2);
		assertEquals(selected, menu()[2]);
		host.startApp();
		Thread.sleep(300);
		assertFalse(canvas.needsResume);
		assertEquals(10, track());
		assertEquals((selected + 1) % 6, menu()[2]);
		assertEquals(7, state());
	}

	@Test
	public void i_hiddenThenPausedAndResumed() throws Exception {
		// In case the test before left it paused.
		canvas.showNotify();
		app().getDisplay().setCurrent(new Form(""));
		Thread.sleep(150);
		assertTrue(canvas.needsResume);
		assertEquals(-1, track());
		app().getDisplay().setCurrent(canvas);
		Thread.sleep(150);
		assertFalse(canvas.needsResume);
		assertEquals(10, track());
		// Hidden, then paused by the host, then started again.
		app().getDisplay().setCurrent(new Form(""));
		Thread.sleep(150);
		MIDletAccess host = MIDletBridge.getMIDletAccess(app());
		host.pauseApp();
		host.startApp();
		Thread.sleep(300);
		assertSame(canvas, app().getDisplay().getCurrent());
		assertFalse(canvas.needsResume);
		assertEquals(10, track());
	}

	static PromptCanvas prompt() throws Exception {
		return (PromptCanvas) field(MonkeyApp.config, "prompt");
	}

	static int promptState() throws Exception {
		return intField(prompt(), "screenState");
	}

	static void ptap(int x, int y) throws Exception {
		prompt().pointerPressed(x, y);
		prompt().pointerReleased(x, y);
		Thread.sleep(100);
	}

	static void ptap(Bounds b) throws Exception {
		ptap(intField(b, "left") + 2, intField(b, "top") + 2);
	}

	/** Shown as the demo's end shows it. */
	@Test
	public void j_purchasePromptByTouch() throws Exception {
		MonkeyApp.config.showPrompt();
		Thread.sleep(300);
		PromptCanvas p = prompt();
		assertSame(p, app().getDisplay().getCurrent());
		assertEquals(0, promptState());
		ptap(230, 425);
		assertEquals(1, promptState());
		ptap(p.downArrowButton);
		ptap(p.downArrowButton);
		ptap(p.upArrowButton);
		ptap(230, 425);
		assertEquals(3, promptState());
		assertEquals("Ireland", field(p, "selectedCountry"));
		ptap(230, 425);
		ptap(230, 425);
		assertEquals(10, promptState());
		ptap(230, 425);
		assertEquals(4, promptState());
		Thread.sleep(2000);
		assertEquals(11, promptState());
		// The keypad's 1, 2 and clear cells.
		int y = 432 - p.bottomBarHeight - 100;
		ptap(70, y + 12);
		ptap(120, y + 12);
		ptap(170, y + 87);
		assertEquals("1", p.digitBuffer.toString());
		ptap(230, 425);
		assertTrue(p.pinError);
		ptap(10, 425);
		assertEquals(5, promptState());
	}

	@Test
	public void k_keypadCellsTypeDigits() throws Exception {
		PromptCanvas p = prompt();
		// Code entry, as the purchase timer enters it; the keypad is 150 by 100 at x 45.
		p.goToState(11);
		int x = 45;
		int y = 432 - p.bottomBarHeight - 100;
		// Cells 1 to 8, then clear twice to make room for 9 and 0.
		for (int digit = 1; digit <= 8; digit++) {
			ptap(x + 50 * ((digit - 1) % 3) + 25, y + 25 * ((digit - 1) / 3) + 12);
		}
		assertEquals("12345678", p.digitBuffer.toString());
		ptap(x + 112, y + 87);
		ptap(x + 112, y + 87);
		ptap(x + 125, y + 62);
		ptap(x + 37, y + 87);
		assertEquals("12345690", p.digitBuffer.toString());
	}

	@Test
	public void l_restartShowsTheGameAgain() throws Exception {
		int selected = menu()[2];
		app().restart();
		Thread.sleep(300);
		assertSame(canvas, app().getDisplay().getCurrent());
		assertFalse(canvas.needsResume);
		press(-2);
		assertEquals(7, state());
		assertEquals((selected + 1) % 6, menu()[2]);
	}

	@Test
	public void z_quitEndsTheLoopAndKeepsTheSlots() throws Exception {
		MonkeyApp.config.showPrompt();
		Thread.sleep(150);
		Thread loop = (Thread) field(canvas, "loop");
		// Cancel (twice from code entry): AppState.cancel quits.
		prompt().keyPressed(-6);
		if (promptState() == 5) {
			prompt().keyPressed(-6);
		}
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertNull(MIDletBridge.getMIDletContext(app()));
		assertEquals(1, RecordStore.openRecordStore("slots", false).getNumRecords());
	}
}
