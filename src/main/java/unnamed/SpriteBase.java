package unnamed;

/** Base of image banks that hand out frames of one size. */
public class SpriteBase {
	public final int width;
	public final int height;

	public SpriteBase(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
