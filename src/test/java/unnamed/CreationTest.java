package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Creating a character from an empty slot; each test starts where the one before it ended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreationTest extends Harness {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
		toMainMenu();
		arrive(7);
		press(-5, -5);
		waitFor(10, 5);
	}

	static Object get(String name) throws Exception {
		return field(screen(), name);
	}

	static Object soft() throws Exception {
		return field(canvas, "softRight");
	}

	static void assertValues(int preset) {
		for (int i = 0; i < 10; i++) {
			assertEquals(canvas.save.preset(preset)[i], canvas.save.getValue(0, i));
		}
	}

	/** The colours of an image: the recoloured model, or the screen as painted. */
	static Set<Integer> colours(Image image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		Set<Integer> colours = new HashSet<Integer>();
		for (int pixel : pixels) {
			colours.add(pixel & 0xffffff);
		}
		return colours;
	}

	/** The screen as the canvas paints it now. */
	static Image painted() {
		Image image = Image.createImage(240, 432);
		canvas.paint(image.getGraphics());
		return image;
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		painted().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Shade 1 (the fill) of the hair's colour entry. */
	static int hair(int entry) {
		return canvas.paths.colors(canvas.paths.entries(1)[entry])[1];
	}

	@Test
	public void a_editorChangesPresetsAndOptionsAndRecoloursTheModel() throws Exception {
		assertEquals(0, get("categoryIndex"));
		assertValues(0);
		Image model = FrameFactory.modelImage;
		// 724 cycles the presets; 8 moves down to 725 (value 0), 6 and 4 change it
		press(-4);
		assertValues(1);
		assertNotSame(model, FrameFactory.modelImage);
		press(-3, 56, 54);
		assertEquals(1, get("categoryIndex"));
		assertEquals(1, canvas.save.getValue(0, 0));
		assertEquals(710, ((AnimatedSprite) get("modelSprite")).animationId);
		model = FrameFactory.modelImage;
		press(52);
		assertEquals(0, canvas.save.getValue(0, 0));
		assertNotSame(model, FrameFactory.modelImage);
		Set<Object> frames = new HashSet<Object>();
		for (int i = 0; i < 20; i++, Thread.sleep(50)) {
			frames.add(field(get("modelSprite"), "frame"));
		}
		assertTrue("the model animates", frames.size() > 1);
		press(50);
		assertEquals(0, get("categoryIndex"));
	}

	@Test
	public void b_backAsksBeforeLeavingTheEditor() throws Exception {
		// back, No (left soft key), back, Yes (right soft key), then select on the empty slot again
		press(-2, -6);
		assertEquals(17, state());
		press(-6);
		assertEquals(10, state());
		assertEquals(1, get("categoryIndex"));
		press(-6, -7);
		assertEquals(14, state());
		press(-5);
		assertEquals(10, state());
		assertEquals(0, get("categoryIndex"));
	}

	@Test
	public void c_presetsWrapAndOptionsStayInTheirRange() throws Exception {
		// the last preset opens 729 (values 0 and 2 are 1 and 3), the first closes it (0 and 0)
		press(-3);
		assertEquals(canvas.save.presetCount - 1, get("selectedItem"));
		assertValues(canvas.save.presetCount - 1);
		assertEquals(true, get("category729Enabled"));
		press(-4);
		assertEquals(0, get("selectedItem"));
		assertValues(0);
		assertEquals(false, get("category729Enabled"));
		// 726 (value 1): skin colours 0 to 3
		press(-2, -2, -3);
		assertEquals(0, canvas.save.getValue(0, 1));
		press(-4, -4, -4, -4);
		assertEquals(canvas.paths.entries(0).length - 1, canvas.save.getValue(0, 1));
	}

	@Test
	public void d_gateOf729FollowsValues0And2() throws Exception {
		// 725 (index 1) holds value 0, 727 (index 3) value 2; 729 is open for 2 and 3, and for 0 when value 0 is 1
		press(-1);
		for (int v0 = 0; v0 < 2; v0++) {
			press(-2, -2, -3, -3, -3);
			for (int v2 = 0; v2 < 4; v2++) {
				assertEquals("value 0 " + v0 + ", value 2 " + v2, v2 >= 2 || v0 == 1 && v2 == 0, get("category729Enabled"));
				press(-4);
			}
			press(-3, -3, -3, -1, -1, v0 == 0 ? -4 : -3);
			assertEquals(v0 == 0, get("category729Enabled"));
		}
	}

	@Test
	public void e_modelImageHoldsTheChosenColours() throws Exception {
		// 728 (value 3): hair colour 2
		press(-2, -2, -2, -4, -4);
		assertEquals(4, get("categoryIndex"));
		Set<Integer> colours = colours(FrameFactory.modelImage);
		for (int shade : canvas.paths.colors(canvas.paths.entries(1)[2])) {
			assertTrue(colours.contains(shade));
		}
		for (int key = 0; key < 32; key++) {
			assertFalse(colours.contains(PathTable.keyColor(key / 4, key % 4)));
		}
		// the strip shows a swatch of each hair colour
		colours = colours(painted());
		for (int entry = 0; entry < canvas.paths.entries(1).length; entry++) {
			assertTrue(colours.contains(hair(entry)));
		}
	}

	@Test
	public void f_disabledCategoriesAreGreyedAndSkippedBothWays() throws Exception {
		// rows of 26 pixels from y 14, scrolled: 729 (5) greyed, 730 (6) not
		int row5 = 14 + ((Integer) get("categoryScroll")).intValue() / 65536 + 5 * 26 + 13;
		assertEquals(FrameFactory.PALETTE[49], pixel(34, row5));
		assertEquals(FrameFactory.PALETTE[50], pixel(34, row5 + 26));
		press(-2);
		assertEquals(6, get("categoryIndex"));
		press(-1);
		assertEquals(4, get("categoryIndex"));
		// toggle 731 off: 732 (8) is skipped; on again: value 6 is value 5 + 1
		press(-2, -2, -4);
		assertEquals(0, canvas.save.getValue(0, 6));
		press(-2);
		assertEquals(9, get("categoryIndex"));
		press(-1, -3);
		assertEquals(canvas.save.getValue(0, 5) + 1, canvas.save.getValue(0, 6));
		press(-2);
		assertEquals(8, get("categoryIndex"));
		assertEquals(1, get("minItem"));
		// 734 (10) starts off, so 735 (11) is skipped until it is turned on
		press(-2, -2, -2);
		assertEquals(12, get("categoryIndex"));
		press(-1);
		assertEquals(10, get("categoryIndex"));
		press(-3);
		assertEquals(canvas.save.getValue(0, 7) + 1, canvas.save.getValue(0, 8));
		press(-2);
		assertEquals(11, get("categoryIndex"));
	}

	@Test
	public void g_wishIsPickedBeforeForwardShows() throws Exception {
		press(-7);
		arrive(11);
		assertEquals(737, field(canvas, "titleText"));
		assertEquals(0, soft());
		press(-2, -5);
		assertEquals(1, canvas.save.selectedOption);
		assertEquals(2, soft());
		// the rows are painted in the title's area: a tap on the third picks it
		tap(120, 12 + canvas.fontHeight(1) + 75);
		assertEquals(2, canvas.save.selectedOption);
		press(-6);
		assertEquals(10, state());
		press(-7);
		arrive(11);
		assertEquals(2, soft());
		press(-7);
		assertEquals(12, state());
	}

	@Test
	public void h_exactlyFiveTraitsLeadOn() throws Exception {
		assertEquals(745, field(canvas, "titleText"));
		press(-5, -5);
		assertEquals(0, canvas.save.traitsChosen());
		press(-5, -2, -5, -2, -5, -2, -5);
		assertEquals(0, soft());
		press(-2, -5);
		assertEquals(5, canvas.save.traitsChosen());
		assertEquals(2, soft());
		press(-2, -5);
		assertEquals(0, soft());
		press(-5);
		assertEquals(2, soft());
		press(-2, -2, -2, -2, -2, -2);
		assertEquals(11, screen().hoverIndex);
		assertTrue("the rows scroll", screen().firstRow > 0);
		press(-6);
		assertEquals(11, state());
		press(-7);
		assertEquals(12, state());
		assertEquals(2, soft());
		press(-7);
		assertEquals(13, state());
	}

	static String name() {
		return canvas.nameText().toString();
	}

	@Test
	public void i_nameIsSpelledLetterByLetter() throws Exception {
		assertEquals(0, soft());
		press(-8);
		assertEquals(12, state());
		// the first up opens an A; up and 2 step forward, down and 8 back, right commits, left and clear delete
		press(-7, -1, -1, 50);
		assertEquals("C", name());
		press(-2, -4, 56);
		assertEquals("BZ", name());
		press(-1, -4);
		assertEquals("BAA", name());
		press(-3, -8);
		assertEquals("B", name());
		assertEquals(2, soft());
		press(-6);
		assertEquals(12, state());
		// seven rights from the first letter: the eighth letter is the last
		press(-7, -4, -1, -4, -4, -4, -4, -4, -4, -4);
		assertEquals("BBAAAAAA", name());
		assertTrue("the portrait", colours(painted()).contains(hair(2)));
		press(-5);
		assertEquals(18, state());
	}

	@Test
	public void j_confirmStoresTheCharacterInItsSlot() throws Exception {
		press(-6);
		assertEquals(13, state());
		// forward asks again; Yes stores the character in slot 0 and names it in the message
		press(-7, -7);
		arrive(20);
		assertTrue(canvas.messageText.startsWith(GameCanvas.getString(97) + " BBAAAAAA."));
		SaveData read = new SaveData();
		assertEquals("BBAAAAAA", read.name(0));
		read.selectSlot(0);
		assertEquals(2, read.selectedOption);
		assertEquals(5, read.traitsChosen());
		assertEquals(2, read.getValue(0, 3));
		press(-5);
		arrive(7);
		press(-5);
		assertEquals("BBAAAAAA", canvas.slotName(0).toString());
	}
}
