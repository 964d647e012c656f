package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Diagnostics, and the game text table: the resource "/text.txt" holds one "id<TAB>text" line
 * per text id. Each loaded bank holds the table until it is unloaded.
 */
public final class Logger {
	public static MIDlet midlet;
	/** The loaded banks: bank number to its table of text id to text. */
	static final Hashtable banks = new Hashtable();

	public static void log(String msg, int level) {
		System.out.println("[" + level + "] " + msg);
	}

	public static void loadBank(int bank) {
		Integer key = new Integer(bank);
		if (banks.containsKey(key)) {
			return;
		}
		StringBuffer file = new StringBuffer();
		try {
			InputStream in = Logger.class.getResourceAsStream("/text.txt");
			int c;
			while ((c = in.read()) != -1) {
				file.append((char) c);
			}
			in.close();
		} catch (Exception e) {
			log("text table missing", 4);
			return;
		}
		String[] lines = GameCanvas.split(file.toString(), '\n');
		Hashtable texts = new Hashtable();
		for (int i = 0; i < lines.length; i++) {
			int tab = lines[i].indexOf('\t');
			if (tab > 0) {
				texts.put(Integer.valueOf(lines[i].substring(0, tab)), lines[i].substring(tab + 1));
			}
		}
		banks.put(key, texts);
	}

	public static void unloadBank(int bank) {
		banks.remove(new Integer(bank));
	}

	public static int substringWidth(GameFont text, int start, int len) {
		return GameCanvas.fonts[1].substringWidth(text.toString(), start, len);
	}
}
