/*
 * Checks one start from the sound prompt to the main menu: six items whose text ids begin at
 * menu[5], sound enabled on track 10, and a down press moving the selection to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Harness {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Test
	public void soundPromptLeadsThroughTheIntroToTheMainMenu() throws Exception {
		assertEquals(240, canvas.getWidth());
		toMainMenu();
		short[] menu = (short[]) field(screen(), "menu");
		assertEquals(6, menu[0]);
		int[] items = {957, 59, 60, 61, 63, 42};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu[5 + i]);
		}
		assertTrue(canvas.sound.enabled);
		assertEquals(10, canvas.sound.currentId);
		press(-2);
		assertEquals(1, menu[2]);
	}
}
