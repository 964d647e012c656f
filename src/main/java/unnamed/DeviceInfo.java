package unnamed;

/** Device sound limits: the volume range and how many steps it has. */
public final class DeviceInfo {
	public static int getMaxVolume() {
		return 100;
	}

	public static int getVolumeSteps() {
		return 10;
	}
}
