package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Player;

/**
 * Keeps one platform player per sound id, made from the sound's bytes by the subclass's
 * createPlayer. Nothing plays while sound is disabled.
 */
public abstract class SoundBase {
	protected boolean supportsWav;
	protected int currentId = -1;
	protected int volume = 100;
	protected int loopCount = 1;
	public boolean enabled;
	/** Where the sounds' bytes come from; set by GameCanvas.initGame. */
	public ResourceLoader resources;
	private final Hashtable players = new Hashtable();

	public abstract Object createPlayer(byte[] data);

	public abstract void play(int id);

	public abstract void stop(int id);

	public abstract void vibrate(int i);

	public abstract boolean isPlaying();

	public void applyVolume(int v) {
		this.volume = v;
	}

	public int getVolume() {
		return this.volume;
	}

	public Object getPlayer(int id) {
		return this.players.get(new Integer(id));
	}

	/**
	 * Makes the player for a sound, once, and again after it has closed: this host closes a
	 * player when it has played to its end.
	 */
	public void prefetch(int id) {
		Player old = (Player) getPlayer(id);
		if (old != null) {
			if (old.getState() != Player.CLOSED) {
				return;
			}
			this.players.remove(new Integer(id));
			if (this.currentId == id) {
				this.currentId = -1;
			}
		}
		byte[] data = this.resources.readBytes(id);
		Object player = data == null ? null : createPlayer(data);
		if (player != null) {
			this.players.put(new Integer(id), player);
		}
	}

	public void preload(int n) {
		if (this.enabled) {
			prefetch(n);
		}
	}

	/** Stops the current sound and closes every player. */
	public void unload() {
		if (this.currentId != -1) {
			stop(this.currentId);
		}
		for (Enumeration e = this.players.elements(); e.hasMoreElements();) {
			((Player) e.nextElement()).close();
		}
		this.players.clear();
		this.currentId = -1;
	}

	public void setEnabled(boolean on) {
		this.enabled = on;
		if (!on && this.currentId != -1) {
			stop(this.currentId);
		}
	}
}
