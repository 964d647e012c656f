/*
 * Looks up resource paths and sizes in the static ResourceTable arrays and loads images, streams
 * and raw bytes from the class path. loadRecoloredPng reads a whole indexed-colour PNG into memory
 * and swaps palette entries from one colour to another. It then recomputes that chunk's CRC with
 * the lookup table built once in the constructor, and decodes the patched bytes into an Image.
 * readBytes maps its argument through ResourceIndex.resourceIds, while readResource takes a table
 * id directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader implements ImageProvider, ResourceIndex, ResourceTable {
    /**
     * A 256-entry table for the table-driven CRC, filled by initCrcTable in the constructor and
     * read only by computeCrc.
     */
    private int[] crcTable;
    
    public ResourceLoader() {
        this.initCrcTable();
    }	
	
	public static final int getSize(int resourceId) {
		return ResourceTable.sizes[resourceId];
	}

	public static final String getPath(int resourceId) {
		return ResourceTable.paths[resourceId];
	}

	/**
	 * Any error, including a missing file, yields null instead of an exception.
	 */
	public static Image loadImage(int resourceId) {
		try {
			return Image.createImage(getPath(resourceId));
		} catch (Throwable ex) {
			return null;
		}
	}

	public final InputStream openStream(int resourceId) {
		return this.getClass().getResourceAsStream(getPath(resourceId));
	}

	public final byte[] readBytes(int resourceId) {
		// The argument is an index into ResourceIndex.resourceIds, not a table id; the id stored
		// there selects the path and size.
		return this.readResource(ResourceIndex.resourceIds[resourceId]);    	
    }    
	
    private byte[] readResource(int resourceId) {
        // The buffer is sized from the table and readFully throws if the stream is shorter, so a
        // file shorter than its table size gives null.
        byte[] data = new byte[sizes[resourceId]];
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(this.openStream(resourceId));
            inputStream.readFully(data);
            return data;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                inputStream.close();
            } catch (Exception ex) {}
        }
    }
    
    private static final int toUnsigned(byte b) {
        return 255 & b;
    }
    
    /**
     * Reads four bytes as a big-endian int; for example, bytes 0, 0, 0, 13 give 13.
     */
    private static final int readBigEndianInt(byte[] b, int i) {
        return ((b[i + 0] & 255) << 24) | ((b[i + 1] & 255) << 16) | ((b[i + 2] & 255) << 8) | (b[i + 3] & 255);
    }
    
    /**
     * Each entry n is n shifted right eight times, XORing in the constant whenever the bit shifted
     * out is 1. The loop ends through the return once n passes 255.
     */
    private final void initCrcTable() {
        this.crcTable = new int[256];
        int k = 0;
        int n = 0;
        do {
            if (n > 255) {
                return;
            }
            k = n;
            for (int i = 8; i > 0; --i) {
                if ((k & 1) == 1) {
                    k = (k >>> 1) ^ -306674912;
                    continue;
                }
                k >>>= 1;
            }
            this.crcTable[n] = k;
            ++n;
        } while (true);
    }
    
    private int computeCrc(byte[] data, int offset, int length) {
        // The running value starts as all ones and is inverted at the end; each byte is XORed with
        // its low eight bits to pick the table entry.
        int crc = -1;
        int index = offset;
        for (int end = offset + length; index < end; ++index) {
            final int lookupIndex = (0xFF & data[index]) ^ (crc & 0xFF);
            final int lookupValue = crc >>> 8;
            crc = (lookupValue ^ this.crcTable[lookupIndex]);
        }
        return ~crc;
    }
	
    /**
     * The palette is a run of RGB triples, so size / 3 entries are scanned; a 48-byte palette
     * holds 16. Pairs are applied one after another, so a later pair can remap a colour written by
     * an earlier one. Pairs whose source equals the fixed marker value are skipped.
     */
    private static void replaceColors(byte[] data, int offset, int size, int[] colorFrom, int[] colorTo) {
        int count = colorFrom.length;
        for (int pixelCount = size / 3, i = 0; i < count; ++i) {
            if (colorFrom[i] != 16711935) {
            	int n = colorFrom[i];
                final int fromR = (n & 0xFF0000) >> 16;
                final int fromG = (n & 0xFF00) >> 8;
                final int fromB = (n & 0xFF) >> 0;
                int pixelOffset = offset;
                for (int j = 0; j < pixelCount; ++j) {
                    final int r = data[pixelOffset] & 0xFF;
                    final int g = data[pixelOffset + 1] & 0xFF;
                    final int b = data[pixelOffset + 2] & 0xFF;
                    if (r == fromR && g == fromG && b == fromB) {
                        final int n2 = colorTo[i];
                        final int toR = (n2 & 0xFF0000) >> 16;
                        final int toG = (n2 & 0xFF00) >> 8;
                        final int toB = (n2 & 0xFF) >> 0;
                        data[pixelOffset + 0] = (byte)(toR & 0xFF);
                        data[pixelOffset + 1] = (byte)(toG & 0xFF);
                        data[pixelOffset + 2] = (byte)(toB & 0xFF);
                    }
                    pixelOffset += 3;
                }
            }
        }
    }

    public final Image loadRecoloredPng(int resourceId, int[] colorFrom, int[] colorTo) {
        final byte[] fileData = this.readResource(resourceId);
        int bitDepth = 0;
        int colorType = 0;
        final int PNG_IHDR = 1229472850;
        final int PNG_PLTE = 1347179589;
        // The first eight bytes must match the PNG signature; otherwise null is returned.
        if (toUnsigned(fileData[0]) == 137 && toUnsigned(fileData[1]) == 80 && toUnsigned(fileData[2]) == 78 && toUnsigned(fileData[3]) == 71 && toUnsigned(fileData[4]) == 13 && toUnsigned(fileData[5]) == 10 && toUnsigned(fileData[6]) == 26 && toUnsigned(fileData[7]) == 10) {
            final int chunkHeaderOffset = 8;
            final int chunkLength = readBigEndianInt(fileData, chunkHeaderOffset);
            final int chunkTypeOffset = chunkHeaderOffset + 4;
            final int chunkType = readBigEndianInt(fileData, chunkTypeOffset);
            // IHDR must follow the signature directly, or bitDepth stays 0 and the method returns
            // null. Bit depth and colour type sit at bytes 8 and 9 of its data.
            if (chunkLength > 0 && chunkType == PNG_IHDR) {
                final int chunkDataOffset = chunkTypeOffset + 4;
                bitDepth = toUnsigned(fileData[chunkDataOffset + 8]);
                colorType = toUnsigned(fileData[chunkDataOffset + 9]);
            }
            // only indexed-colour images can be recoloured through the palette
            if ((bitDepth != 4 && bitDepth != 8) || colorType != 3) {
                return null;
            }
            int chunkOffset = chunkHeaderOffset;
            int paletteDataOffset = 0;
            int paletteDataSize = 0;
            // Walks the chunks from the end of the signature. Each chunk is a length, a type, its
            // data and a four-byte CRC, which is why 4 more is added past the data. A 13-byte IHDR
            // at offset 8 moves the walk to 8+8+13+4=33.
            do {
                final int chunkSize = readBigEndianInt(fileData, chunkOffset);
                chunkOffset += 4;
                final int chunkId = readBigEndianInt(fileData, chunkOffset);
                chunkOffset += 4;
                if (chunkId == PNG_PLTE) {
                    paletteDataOffset = chunkOffset;
                    paletteDataSize = chunkSize;
                    break;
                }
                chunkOffset += chunkSize + 4;
            } while (chunkOffset < fileData.length);
            // Steps back to the chunk's length field; a PLTE whose data starts at 41 gives 33.
            final int paletteOffset = paletteDataOffset - 8;
            replaceColors(fileData, paletteDataOffset, paletteDataSize, colorFrom, colorTo);
            if (paletteOffset > 0) {
                // the chunk CRC covers the chunk type and its data
                final int crc = this.computeCrc(fileData, paletteOffset + 4, 4 + paletteDataSize);
                // The CRC sits right after the palette data and is written most significant byte
                // first.
                final int crcOffset = paletteOffset + 8 + paletteDataSize;
                fileData[crcOffset] = (byte)((crc & -16777216) >>> 24);
                fileData[crcOffset + 1] = (byte)((crc & 16711680) >>> 16);
                fileData[crcOffset + 2] = (byte)((crc & 65280) >>> 8);
                fileData[crcOffset + 3] = (byte)(crc & 255);
            }
            try {
                // If the patched bytes don't decode, the caller gets null.
                return Image.createImage(fileData, 0, fileData.length);
            }
            catch (Exception e2) {
                return null;
            }
        }
        return null;
    }
    
}
