/*
 * Computes a hit rectangle for a string or an image drawn at an anchor point with Graphics
 * alignment flags, and tests pointer coordinates against it. The string form pads the text box
 * with margins.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bounds {
	public int height;
	
	private int left;
	private int top;
	private int width;

	public Bounds(String str, int x,  int y, int marginX, int marginY, int alignment, Font font) {
		int width = font.stringWidth(str);
		int height = font.getHeight();
		
		// The anchor is moved to the top-left corner. For example, width 40 with HCENTER at x=100
		// gives x=80; LEFT and TOP need no shift.
		if ((alignment & Graphics.RIGHT) != 0) {
			x -= width;
		} 
		else if ((alignment & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		}
		
		if ((alignment & Graphics.BOTTOM) != 0) {
			y -= height;
		} 
		else if ((alignment & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}

		// The margin pads every side, so each dimension grows by twice the margin: width 40 with
		// marginX 3 gives 46.
		this.left = x - marginX;
		this.top = y - marginY;
		this.width = width + (marginX << 1);
		this.height = height + (marginY << 1);
	}

	public Bounds(Image image, int x,  int y, int alignment) {
		int width = image.getWidth();
		int height = image.getHeight();

		if ((alignment & Graphics.RIGHT) != 0) {
			x -= width;
		} 
		else if ((alignment & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		}
		
		if ((alignment & Graphics.BOTTOM) != 0) {
			y -= height;
		} 
		else if ((alignment & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}

		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}
	
	public final boolean contains(int pointerX, int pointerY) {
		// The left and top edges are inclusive and the right and bottom edges exclusive, so x =
		// left + width misses.
		if (pointerX >= this.left && pointerX < this.left + this.width &&
				pointerY >= this.top && pointerY < this.top + this.height) {
			return true;
		}

		return false;
	}
	
	public final void setPosition(int left, int top)
	{
		this.left = left;
		this.top = top;
	}	
}
