package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The music player of state 9: it takes over the canvas's keys and taps while active. Left and
 * right pick the previous or next track, wrapping at both ends; fire plays or stops it; back
 * leaves. A track that ends while playing is followed by the next one.
 */
public class MusicPlayer {
	public boolean active;
	private final GameCanvas canvas;
	private final int[] tracks = ResourceIndex.musicTracks;
	private int index;
	private boolean playing;

	public MusicPlayer(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/** There are tracks and sound is on. */
	public boolean isAvailable() {
		return this.tracks.length > 0 && this.canvas.sound.enabled;
	}

	public void start() {
		this.active = true;
		this.index = 0;
		this.playing = false;
		this.canvas.setTrackMode(1);
		this.canvas.setSoftKeys(4, 0);
	}

	public void update() {
		if (this.playing && !this.canvas.sound.isPlaying()) {
			select(this.index + 1);
		}
	}

	private void select(int next) {
		this.index = (next + this.tracks.length) % this.tracks.length;
		if (this.playing) {
			play();
		}
	}

	private void play() {
		this.canvas.playTrack(this.tracks[this.index]);
		// A track that could not start leaves the player stopped.
		this.playing = this.canvas.sound.currentId == this.tracks[this.index];
	}

	public void handleKey(int keys, int soft) {
		if ((soft & 4) != 0) {
			this.canvas.playTrack(-1);
			this.canvas.setTrackMode(2);
			this.playing = false;
			this.active = false;
		} else if ((keys & 32784) != 0) {
			select(this.index - 1);
		} else if ((keys & 65600) != 0) {
			select(this.index + 1);
		} else if ((keys & 4128) != 0) {
			if (this.playing) {
				this.canvas.playTrack(-1);
				this.playing = false;
			} else {
				play();
			}
		}
	}

	/** Regions 1 and 2 are the previous and next sides, 8 the play strip, 9 the back strip. */
	public void pointerPressed(int region) {
		int[] keys = {16, 64, 32, 0};
		int[] ids = {1, 2, 8, 9};
		for (int i = 0; i < ids.length; i++) {
			if (region == ids[i]) {
				handleKey(keys[i], i == 3 ? 4 : 0);
			}
		}
	}

	public void paint(Graphics g) {
		int w = this.canvas.getWidth();
		FrameFactory.setColor(g, 77);
		g.fillRect(0, 0, w, this.canvas.getHeight());
		this.canvas.drawText(63, 2, w / 2, 20, Graphics.HCENTER | Graphics.TOP);
		FrameFactory.setColor(g, 68);
		g.fillRect(80, 60, 79, 140);
		this.canvas.drawText(100 + this.index, 0, w / 2, 110, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.drawLine(g, (this.index + 1) + " / " + this.tracks.length, 1, w / 2, 140, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.drawLine(g, "<", 3, 40, 130, Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas.drawLine(g, ">", 3, 200, 130, Graphics.HCENTER | Graphics.VCENTER);
		int[] strips = {315, 342};
		for (int i = 0; i < 2; i++) {
			FrameFactory.setColor(g, 70);
			g.fillRect(0, strips[i], w, 25);
			int text = i == 1 ? 91 : this.playing ? 99 : 98;
			this.canvas.drawText(text, 1, w / 2, strips[i] + 12, Graphics.HCENTER | Graphics.VCENTER);
		}
		this.canvas.paintSoftKeys(g);
	}
}
