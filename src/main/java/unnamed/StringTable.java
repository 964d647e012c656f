package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringTable {
	private static final int ENCODING_8BIT = 1;
	private static final int ENCODING_16BIT = 2;
	
	private static int encoding;
	
	public static final String[] strings = new String[43];
	public String name;

	/**
	 * Returns false on any failure; the loaded strings array may then be partly filled.
	 */
	public final boolean load(String resource) {
		DataInputStream d = null;
		try {
			Vector v = new Vector();
			// The resource is opened twice: once to sniff the mark, then again to read the text.
			StringTable.encoding = this.detectEncoding((new StringBuffer()).append(AppState.pathPrefix).append(resource).append(".txt").toString());

			InputStream is = this.getClass().getResourceAsStream((new StringBuffer()).append(AppState.pathPrefix).append(resource).append(".txt").toString());
			d = new DataInputStream(is);
			
			if(StringTable.encoding == StringTable.ENCODING_16BIT) {
				// Skip the two-byte mark that detectEncoding found.
				d.skipBytes(2);
			}

			String s = null;
			int i = 1;
			// read lines until the end of the stream raises an exception
			while(i != 0) {
				try {
					s = this.readUntil((DataInput)d, '\n');
					v.addElement(s);
				} catch(Exception e) {
					i = 0;
				}
			}
			
			// The file must hold at least 43 lines; fewer makes elementAt throw, and load returns
			// false.
			for(i = 0; i < StringTable.strings.length; i++) {
				String ss = v.elementAt(i).toString();
				StringTable.strings[i] = ss;
			}
			
			
		} catch(Exception e) {
			return false;
		} finally {
			try {
				// Runs even on failure; if the resource was missing, d is null and nothing is closed.
				this.name = resource;	
				if(d != null) d.close();
			} catch(IOException e) {}
		}		

		return true;
	}
	
	// a leading 0xFFFE mark means 16-bit characters
	private final int detectEncoding(String path) {
		DataInputStream d = new DataInputStream(this.getClass().getResourceAsStream(path));
		int bytes = StringTable.ENCODING_8BIT;
		try {
			int res = 0;
			if((res = d.readUnsignedShort()) == 0xfffe)
				bytes = StringTable.ENCODING_16BIT;
		} catch (IOException e) {
		} finally {
			try {
				d.close();
			} catch (IOException e) {}
		}
		return bytes;
	}

	private final String readUntil(DataInput d, char ch) throws IOException {
		StringBuffer b = new StringBuffer();
		char chh = 0;
		
		// The last line must end in the delimiter; a final line without one is dropped at end of
		// stream.
		for(chh = readChar(d); chh != ch; chh = readChar(d)) {
			b.append(chh);
		}
		
		String s = null;
		// Trimmed, so a carriage return before the delimiter does not stay in the string.
		if((s = b.toString()) != null) s = s.trim();
		return s;
	}
	
	private static final char readChar(DataInput d) throws IOException {
		if(StringTable.encoding == StringTable.ENCODING_16BIT) {
			// swap the two bytes of a little-endian character
			int in = d.readUnsignedShort();
			char ch = (char)(in >> 8 | (in & 0xFF) << 8);
			return ch;
		} else {
			char ch = (char)d.readUnsignedByte();
			return ch;
		}
	}
		
	public static String getString(int idx, String param[])
	{
		
		String s = StringTable.strings[idx];
		
		try {
			if(param != null && param.length > 0)
			{
				int idxa = 0;
				
				// Each %% takes the next param in order; extra markers stay when params run out,
				// and extra params are ignored.
				while(s.indexOf("%%") != -1 && idxa < param.length)
				{
					int idxx = s.indexOf("%%");
					s = s.substring(0, idxx)+param[idxa]+s.substring(idxx+2);
					idxa++;
				}
			}
		} catch(Exception e) {
			System.out.println("Exception e:"+e);
		}
		
		return s;
	}
}
