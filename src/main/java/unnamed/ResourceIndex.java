package unnamed;

/** Maps sound ids to ResourceTable indices; -1 where a sound id has no resource. */
public interface ResourceIndex {
	int[] resourceIds = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2, 3, 4, 5
	};
	/** The sound ids of the music player's tracks, in play order. */
	int[] musicTracks = {
		10, 11, 12, 13
	};
}
