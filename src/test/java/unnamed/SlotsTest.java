/*
 * Drives the slot screens by simulated key presses on one shared canvas, with tests run in name
 * order so each builds on what the record store holds after the one before. The first test creates
 * a character in slot 1. The second reads the slots back through a fresh SaveData and swaps it
 * into the canvas as a restart would. Later tests show, play, browse and finally delete that slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The slot screens over the record store; each test starts at the main menu and returns to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlotsTest extends Harness {
	/** The fill of the blond hair ramp, chosen only for the character made here. */
	static final int BLOND = 0xe8c040;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Reaching state 7 once here is what lets every test begin with its first press on the
		// main menu.
		start();
		toMainMenu();
		arrive(7);
	}

	/**
	 * The right soft-key value the canvas currently offers; the delete screen offers 32 only on a
	 * used slot.
	 */
	static Object soft() throws Exception {
		return field(canvas, "softRight");
	}

	/**
	 * True while the slot screen's button row is highlighted instead of a slot row.
	 */
	static Object editing() throws Exception {
		return field(screen(), "buttonSelected");
	}

	/**
	 * Copies every pixel and masks off alpha before comparing, so a colour matches whatever its
	 * transparency; returns on the first match, false only after a full scan.
	 */
	static boolean modelHas(int rgb) {
		Image image = FrameFactory.modelImage;
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int pixel : pixels) {
			if ((pixel & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_emptySlotStartsANewCharacterSavedThere() throws Exception {
		// Slot 0 is highlighted on entry; down and fire open creation (state 10) for slot 1 with
		// no option or traits yet.
		press(-5);
		assertEquals(14, state());
		assertEquals(0, canvas.selectedSlot);
		press(-2, -5);
		assertEquals(10, state());
		assertEquals(1, canvas.selectedSlot);
		assertEquals(-1, canvas.save.selectedOption);
		assertEquals(0, canvas.save.traitsChosen());
		// blond hair (728), wish 3, traits 1 to 5, name "BD", confirmed
		press(-2, -2, -2, -2, -4, -4, -7);
		arrive(11);
		press(-2, -2, -2, -5, -7, -2, -5, -2, -5, -2, -5, -2, -5, -2, -5, -7);
		press(-1, -1, -4, -1, -1, -1, -5, -5);
		arrive(20);
		press(-5);
		arrive(7);
		// Only slot 1 is taken afterwards.
		assertTrue(canvas.isSlotUsed(1));
		assertFalse(canvas.isSlotUsed(0) || canvas.isSlotUsed(2));
	}

	@Test
	public void b_slotsAreReadBackAtTheNextStart() throws Exception {
		// A new SaveData reads the record store, so matching canvas.save field by field shows the
		// save round-trips.
		SaveData read = new SaveData();
		assertFalse(read.isUsed(0) || read.isUsed(2));
		assertEquals("BD", read.name(1));
		read.selectSlot(1);
		assertEquals(3, read.selectedOption);
		assertEquals(5, read.traitsChosen());
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, read.chosenTrait(0, i));
		}
		for (int i = 0; i < 10; i++) {
			assertEquals(canvas.save.getValue(0, i), read.getValue(0, i));
		}
		assertEquals(canvas.save.statusText(), read.statusText());
		assertEquals(canvas.save.level(0), read.level(0));
		assertEquals(canvas.save.amount, read.amount);
		// the program started again: initGame reads the slots into a new SaveData
		canvas.save = new SaveData();
		canvas.paths = new PathTable(canvas.save);
	}

	@Test
	public void c_slotScreenShowsASavedSlotsCharacter() throws Exception {
		press(-5);
		assertEquals(14, state());
		assertEquals(-1, canvas.save.selectedOption);
		// With slot 0 highlighted the model lacks the blond fill; moving to slot 1 loads its
		// option and redraws the model.
		assertFalse(modelHas(BLOND));
		press(-2);
		assertEquals("BD", canvas.slotName(1).toString());
		assertEquals(3, canvas.save.selectedOption);
		assertTrue(modelHas(BLOND));
		// the info box formats the slot's amount as it paints
		canvas.paint(Image.createImage(240, 432).getGraphics());
		assertEquals("20,000", canvas.numberText().toString());
		press(-6);
		assertEquals(7, state());
	}

	@Test
	public void d_playingASlotNamesItsCharacter() throws Exception {
		press(-5, -2, -5);
		arrive(20);
		assertTrue(canvas.messageText.startsWith(GameCanvas.getString(97) + " BD."));
		press(-5);
		arrive(7);
	}

	@Test
	public void e_entriesWrapAndDeleteShowsOnlyOnData() throws Exception {
		press(-5);
		assertEquals(0, canvas.selectedSlot);
		// From slot 0 the keys up, up, down, down visit the button (-1), wrap to slot 2, return to
		// the button, then reach slot 0.
		int[] slots = {-1, 2, -1, 0};
		int[] keys = {-1, -1, -2, -2};
		for (int i = 0; i < 4; i++) {
			press(keys[i]);
			assertEquals(slots[i] == -1, editing());
			if (slots[i] != -1) {
				assertEquals(slots[i], canvas.selectedSlot);
			}
		}
		// The delete screen (15) opens with a slot row highlighted and no right soft key on empty
		// slot 0.
		press(-1, -5);
		assertEquals(15, state());
		assertEquals(false, editing());
		assertEquals(0, soft());
		press(-5, -7);
		assertEquals(15, state());
		// Without a button row the same keys cycle 0, 2, 1, 2, 0.
		int[] three = {2, 1, 2, 0};
		for (int i = 0; i < 4; i++) {
			press(keys[i]);
			assertEquals(three[i], canvas.selectedSlot);
			assertEquals(three[i] == 1 ? 32 : 0, soft());
		}
		press(-6, -6);
		assertEquals(7, state());
	}

	@Test
	public void f_deletingASlotEmptiesItAfterARestart() throws Exception {
		// Three downs from slot 0 pass slots 1 and 2 to reach the button.
		press(-5, -2, -2, -2, -5);
		assertEquals(15, state());
		assertEquals(0, canvas.selectedSlot);
		press(-2, -7);
		assertEquals(16, state());
		press(-6);
		assertEquals(15, state());
		// No enters the delete screen again, which starts on slot 0
		press(-2, -7, -7);
		assertEquals(14, state());
		assertFalse(canvas.isSlotUsed(1));
		// A fresh read shows the record store itself no longer holds slot 1.
		assertFalse(new SaveData().isUsed(1));
		press(-6);
		assertEquals(7, state());
	}
}
