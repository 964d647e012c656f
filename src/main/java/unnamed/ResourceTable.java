package unnamed;

/** The jar resources by table index: path and exact size in bytes. */
public interface ResourceTable {
	String[] paths = {
		"/model0.png", "/model1.png", "/track10.mid", "/track11.mid", "/track12.mid", "/track13.mid"
	};
	int[] sizes = {
		363, 363, 80, 62, 71, 89
	};
}
