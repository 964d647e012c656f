package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the start path rests on: keys, fixed-point maths, easing, menus and fades. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends Harness {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	/** The key and soft value the canvas queued for the last press; the queue is then emptied. */
	static int[] queued() throws Exception {
		int[] queue = (int[]) field(canvas, "keyQueue");
		int[] first = {queue[0], queue[1], ((Integer) field(canvas, "queued")).intValue()};
		GameCanvas.resetInput();
		return first;
	}

	@Test
	public void a_keysBecomeTheBitsAndSoftValuesOfMenuScreensMasks() throws Exception {
		assertEquals(5, state());
		canvas.hideNotify();
		Thread.sleep(200);
		// Key codes: up, down, left, right, fire, 5, 2, 8, 4, 6, clear; each with its bit and
		// the mask MenuScreen tests it with.
		int[] codes = {-1, -2, -3, -4, -5, 53, 50, 56, 52, 54, -8};
		int[] bits = {4, 256, 16, 64, 32, 4096, 8192, 16384, 32768, 65536, 524288};
		int[] masks = {8196, 16640, 32784, 65600, 4128, 4128, 8196, 16640, 32784, 65600, 524288};
		for (int i = 0; i < codes.length; i++) {
			canvas.keyPressed(codes[i]);
			int[] q = queued();
			assertEquals("key " + codes[i], bits[i], q[0]);
			assertEquals(0, q[1]);
			assertTrue(BaseScreen.isTapIn(q[0], 0, masks[i], 0));
		}
		// The sound prompt's soft keys: No (512) on the left, Yes (256) on the right, by key and
		// by a tap on their bar; other keys queue nothing.
		canvas.keyPressed(-6);
		assertEquals(512, queued()[1]);
		canvas.keyPressed(-7);
		int[] q = queued();
		assertEquals(0, q[0]);
		assertEquals(256, q[1]);
		canvas.pointerPressed(10, canvas.getHeight() - 5);
		assertEquals(512, queued()[1]);
		canvas.pointerPressed(canvas.getWidth() - 10, canvas.getHeight() - 5);
		assertEquals(256, queued()[1]);
		canvas.keyPressed(48);
		assertEquals(0, queued()[2]);
		// isTapIn: a key bit counts against the key mask only, a soft value against the soft mask.
		assertTrue(BaseScreen.isTapIn(32, 0, 4128, 256));
		assertTrue(BaseScreen.isTapIn(0, 256, 4128, 256));
		assertFalse(BaseScreen.isTapIn(256, 0, 4128, 0));
		assertFalse(BaseScreen.isTapIn(0, 32, 4128, 256));
		assertFalse(BaseScreen.isTapIn(0, 0, -1, -1));
	}

	@Test
	public void b_queuedStateAppliesOnlyOnceItsFadeOutEnds() throws Exception {
		// The loop stays paused; its ticks are run here, with the elapsed time they would measure.
		assertEquals(5, state());
		canvas.keyPressed(-7);
		canvas.tick(40);
		assertTrue(canvas.sound.enabled);
		assertTrue(canvas.isBusy());
		// No during the fade-out is ignored, and the queued loading waits for the fade's end.
		canvas.keyPressed(-6);
		canvas.tick(100);
		assertTrue(canvas.sound.enabled);
		assertFalse(canvas.fadedOut);
		assertEquals(5, state());
		canvas.tick(150);
		canvas.tick(40);
		assertEquals(1, state());
		assertTrue(canvas.isBusy());
		assertEquals(0, ((Integer) field(screen(), "queuedState")).intValue());
		canvas.tick(300);
		canvas.tick(40);
		assertFalse(canvas.isBusy());
		assertEquals(1, state());
		canvas.showNotify();
	}

	@Test
	public void c_menuSelectionWrapsAtBothEnds() throws Exception {
		waitFor(6, 10);
		long end = System.currentTimeMillis() + 20000;
		while (state() == 6 && System.currentTimeMillis() < end) {
			press(-5);
		}
		waitFor(7, 5);
		short[] menu = (short[]) field(screen(), "menu");
		int last = menu[0] - 1;
		assertEquals(0, menu[2]);
		press(-1);
		assertEquals(last, menu[2]);
		press(-2);
		assertEquals(0, menu[2]);
		press(50);
		assertEquals(last, menu[2]);
		press(56);
		assertEquals(0, menu[2]);
		press(56);
		assertEquals(1, menu[2]);
		short[] copy = (short[]) menu.clone();
		GameCanvas.setMenuSelection(copy, 3);
		assertEquals(3, copy[2]);
		GameCanvas.setMenuSelection(copy, -1);
		assertEquals(0, copy[2]);
	}

	@Test
	public void d_aScreenStartedAgainLoadsAgain() throws Exception {
		// the first load's worker has ended; the second load needs a worker of its own
		synchronized (field(canvas, "lock")) {
			screen().start(-1);
		}
		assertEquals(1, state());
		waitFor(7, 5);
	}

	@Test
	public void fixedPointMathsUsesLongsAndRadians() {
		// Products and quotients past 32 bits: pi/2 * 0.5, 3pi * 1, (pi/4) / 0.5, 100 / 4.
		assertEquals(51472, FixedMath.mul(32768, 102944));
		assertEquals(617662, FixedMath.mul(65536, 617662));
		assertEquals(-196608, FixedMath.mul(-65536, 196608));
		assertEquals(102944, FixedMath.div(51472, 32768));
		assertEquals(25 * 65536, FixedMath.div(100 * 65536, 4 * 65536));
		assertEquals(5, FixedMath.clamp(5, 0, 10));
		assertEquals(0, FixedMath.clamp(-1, 0, 10));
		assertEquals(10, FixedMath.clamp(11, 0, 10));
		// min wins when it exceeds max.
		assertEquals(10, FixedMath.clamp(0, 10, 4));
		assertEquals(10, FixedMath.clamp(7, 10, 4));
		assertEquals(10, FixedMath.clamp(20, 10, 4));
		// Angles in 16.16 radians: 0, pi/6, pi/2, pi, 3pi/2, -pi/2, 3pi.
		int[] angles = {0, 34315, 102944, 205888, 308832, -102944, 617662};
		double[] sines = {0, 0.5, 1, 0, -1, -1, 0};
		double[] cosines = {1, 0.866, 0, -1, 0, 0, -1};
		for (int i = 0; i < angles.length; i++) {
			assertEquals("sin " + angles[i], sines[i] * 65536, FixedMath.sin(angles[i]), 400);
			assertEquals("cos " + angles[i], cosines[i] * 65536, FixedMath.cos(angles[i]), 400);
		}
	}

	static int ease(int from, int to, int progress, int curve) throws Exception {
		Method m = MenuScreen.class.getDeclaredMethod("easeBetween", int.class, int.class, int.class, int.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(null, from, to, progress, curve)).intValue();
	}

	@Test
	public void easingCurvesEndOnTargetOvershootOrClamp() throws Exception {
		for (int curve = 0; curve <= 6; curve++) {
			// Curve 2 starts half way.
			assertEquals("curve " + curve, curve == 2 ? 600 : 100, ease(100, 1100, 0, curve));
			assertEquals("curve " + curve, 1100, ease(100, 1100, 65536, curve));
		}
		assertEquals(600, ease(100, 1100, 32768, 0));
		assertEquals(600, ease(100, 1100, 32768, 1));
		assertEquals(850, ease(100, 1100, 32768, 2));
		// Curves 3 to 6 pass the target before settling: 1.05, 1.05, 1.5 and about 1.1.
		assertEquals(1150, ease(100, 1100, 58982, 3), 1);
		assertEquals(1150, ease(100, 1100, 55705, 4), 1);
		assertEquals(1600, ease(100, 1100, 49152, 5), 1);
		assertEquals(1200, ease(100, 1100, 32768, 6), 10);
		assertEquals(-50, ease(1000, 0, 58982, 3), 1);
		// Curves 1, 2 and the default stay within the range past either end of progress.
		for (int curve = 0; curve <= 2; curve++) {
			assertEquals("curve " + curve, 1100, ease(100, 1100, 90000, curve));
		}
		assertEquals(100, ease(100, 1100, -20000, 0));
		assertEquals(100, ease(100, 1100, -20000, 1));
	}
}
