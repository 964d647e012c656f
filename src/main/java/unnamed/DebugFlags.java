package unnamed;

/** Guards diagnostic logging; on while the system property "debug" is set. */
public final class DebugFlags {
	public static boolean isEnabled() {
		return System.getProperty("debug") != null;
	}
}
