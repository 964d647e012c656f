/*
 * Maps three fixed image names to frames built by FrameFactory from 194, the name's index in the
 * list and 0; any other name gives null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteBank extends SpriteBase implements ImageProvider {
	private static final String[] imageNames = new String[] {
		"TETPOP", "SPORE1", "MNOPWW"
	};
	
	public SpriteBank(int width, int height) {
		super(width, height);
	}

	public final Image getImage(String name) {
		for (int i = imageNames.length - 1; i != -1; --i) {
			if (name.equals(imageNames[i])) {
				return FrameFactory.createFrame(194, i, 0);
			}
		}
		return null;
	}
	
}
