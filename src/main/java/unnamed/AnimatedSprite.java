package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of one sprite in order at a rate in frames per second. A play-through that
 * does not loop holds its last frame and stops playing.
 */
public final class AnimatedSprite {
	public int animationId = -1;
	private int rate;
	private int time;
	private int frame;
	private boolean looping;
	private boolean playing;

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** Starts the animation from its first frame. */
	public void setAnimation(int animationId, int rate) {
		this.animationId = animationId;
		this.rate = rate;
		this.time = 0;
		this.frame = 0;
		this.playing = true;
	}

	public void update(int elapsed) {
		if (!this.playing) {
			return;
		}
		this.time += elapsed;
		int count = FrameFactory.frameCount(this.animationId);
		int next = this.time * this.rate / 1000;
		if (next >= count && !this.looping) {
			this.frame = count - 1;
			this.playing = false;
			return;
		}
		this.frame = next % count;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public void paint(Graphics g, int x, int y) {
		if (this.animationId != -1) {
			FrameFactory.drawFrame(g, this.animationId, this.frame, x, y);
		}
	}

	public void getPoint(int[] out, int index) {
		FrameFactory.getPoint(out, this.animationId, this.frame, index);
	}
}
