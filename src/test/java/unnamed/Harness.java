package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;

import com.ea.sims3.MonkeyApp;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the host starts it, with the project's
 * JAD (some attributes may be replaced), and drives the one canvas through its key and pointer
 * methods. Each test class runs in a JVM of its own, so each starts the program once.
 */
abstract class Harness {
	static GameCanvas canvas;

	/** Starts the program; settings are "Name: value" lines that replace the JAD's. */
	static void start(String... settings) throws Exception {
		File jad = File.createTempFile("monkey", ".jad");
		jad.deleteOnExit();
		StringBuffer text = new StringBuffer();
		BufferedReader in = new BufferedReader(new FileReader("MonkeyApp.jad"));
		for (String line; (line = in.readLine()) != null;) {
			for (String setting : settings) {
				if (line.startsWith(setting.substring(0, setting.indexOf(':') + 1))) {
					line = setting;
				}
			}
			text.append(line).append('\n');
		}
		in.close();
		FileWriter out = new FileWriter(jad);
		out.write(text.toString());
		out.close();
		Headless.main(new String[] {"--resizableDevice", "240", "432", "--appclassloader", "system",
				"com.ea.sims3.MonkeyApp", "--propertiesjad", jad.getPath()});
		canvas = GameCanvas.instance;
		waitFor(5, 5);
	}

	static MonkeyApp app() {
		return (MonkeyApp) Logger.midlet;
	}

	/** A private field of an object, read as the program left it. */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static BaseScreen screen() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("screen");
		f.setAccessible(true);
		return (BaseScreen) f.get(canvas);
	}

	static int state() throws Exception {
		return ((Integer) field(screen(), "state")).intValue();
	}

	/** Waits up to the seconds given for MenuScreen to be in the state, and fails past them. */
	static void waitFor(int state, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + ", not " + state);
			}
			Thread.sleep(20);
		}
		Thread.sleep(100);
	}

	/**
	 * Presses and releases each key code, a few ticks apart, each once the tick that took it has
	 * ended (a paused canvas keeps its keys queued).
	 */
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
			Thread.sleep(150);
			for (int i = 0; i < 100 && ((Integer) field(canvas, "queued")).intValue() > 0; i++) {
				Thread.sleep(10);
			}
			synchronized (field(canvas, "lock")) {
			}
		}
	}

	/** Waits for the state and for its fade-in to end, as keys pressed during a fade are dropped. */
	static void arrive(int state) throws Exception {
		waitFor(state, 10);
		while (canvas.isFading()) {
			Thread.sleep(20);
		}
	}

	static void tap(int x, int y) throws Exception {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		Thread.sleep(150);
	}

	/** From the sound prompt to the main menu: sound on, the intro skipped at its prompt. */
	static void toMainMenu() throws Exception {
		press(-7);
		waitFor(6, 5);
		long end = System.currentTimeMillis() + 20000;
		while (state() == 6 && System.currentTimeMillis() < end) {
			press(-5);
		}
		waitFor(7, 5);
	}
}
