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
			StringTable.encoding = this.detectEncoding(AppState.pathPrefix + resource + ".txt");

			InputStream is = this.getClass().getResourceAsStream(AppState.pathPrefix + resource + ".txt");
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
					s = this.readUntil(d, '\n');
					v.addElement(s);
				} catch(Exception e) {
					i = 0;
				}
			}
			
			// The file must hold at least 43 lines; fewer makes elementAt throw, and load returns
			// false.
			for(i = 0; i < StringTable.strings.length; i++) {
				StringTable.strings[i] = v.elementAt(i).toString();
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
			if(d.readUnsignedShort() == 0xfffe)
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
		// The last line must end in the delimiter; a final line without one is dropped at end of
		// stream.
		for(char chh = readChar(d); chh != ch; chh = readChar(d)) {
			b.append(chh);
		}
		
		// Trimmed, so a carriage return before the delimiter does not stay in the string.
		return b.toString().trim();
	}
	
	private static final char readChar(DataInput d) throws IOException {
		if(StringTable.encoding == StringTable.ENCODING_16BIT) {
			// swap the two bytes of a little-endian character
			int in = d.readUnsignedShort();
			return (char)(in >> 8 | (in & 0xFF) << 8);
		} else {
			return (char)d.readUnsignedByte();
		}
	}
		
	public static String getString(int idx, String param[])
	{
		
		String s = StringTable.strings[idx];
		
		try {
			if(param != null && param.length > 0)
			{
				int next = 0;
				
				// Each %% takes the next param in order; extra markers stay when params run out,
				// and extra params are ignored.
				while(s.indexOf("%%") != -1 && next < param.length)
				{
					int marker = s.indexOf("%%");
					s = s.substring(0, marker)+param[next]+s.substring(marker+2);
					next++;
				}
			}
		} catch(Exception e) {
			System.out.println("Exception e:"+e);
		}
		
		return s;
	}
}
