package unnamed;

/** A text held for drawing with GameCanvas's fonts; the number buffer is rewritten in place. */
public final class GameFont {
	final StringBuffer chars;

	GameFont(String text) {
		this.chars = new StringBuffer(text);
	}

	/** Shares the buffer, so later changes to it show. */
	GameFont(StringBuffer chars) {
		this.chars = chars;
	}

	public String toString() {
		return this.chars.toString();
	}
}
