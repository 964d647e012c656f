package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Diagnostics, and the banks of the game text table: "/textN.txt" holds one "id<TAB>text" line
 * per text id of bank N.
 */
public final class Logger {
	public static MIDlet midlet;
	static final Hashtable texts = new Hashtable();
	private static final Hashtable banks = new Hashtable();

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
			InputStream in = Logger.class.getResourceAsStream("/text" + bank + ".txt");
			int c;
			while ((c = in.read()) != -1) {
				file.append((char) c);
			}
			in.close();
		} catch (Exception e) {
			log("text bank " + bank + " missing", 4);
			return;
		}
		String[] lines = GameCanvas.split(file.toString(), '\n');
		Integer[] ids = new Integer[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int tab = lines[i].indexOf('\t');
			if (tab > 0) {
				ids[i] = Integer.valueOf(lines[i].substring(0, tab));
				texts.put(ids[i], lines[i].substring(tab + 1));
			}
		}
		banks.put(key, ids);
	}

	public static void unloadBank(int bank) {
		Integer[] ids = (Integer[]) banks.remove(new Integer(bank));
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] != null) {
				texts.remove(ids[i]);
			}
		}
	}

	public static int substringWidth(GameFont text, int start, int len) {
		return GameCanvas.fonts[1].substringWidth(text.toString(), start, len);
	}
}
