package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The character being made or played ("person 0") and the three save slots, kept in the record
 * store "slots". A character is ten appearance values, a name of up to 8 letters, the wish
 * chosen (an option), five traits, and the status, level and amount shown on the slot screen.
 * Options, traits and presets come from the tables below, whose texts are in the game text table.
 */
public class SaveData {
	private static final String STORE = "slots";

	/** Text ids of the options' names; each description is its name's id plus 10. */
	private static final short[] OPTIONS = {800, 801, 802, 803, 804, 805};
	private static final short[] TRAITS = {820, 821, 822, 823, 824, 825, 826, 827, 828, 829, 830, 831};
	/** Ten values, then the gate bytes of categories 732 and 735 (0 enables them). */
	private static final byte[][] PRESETS = {
		{0, 0, 0, 0, 0, 1, 2, 2, 0, 1, 0, 1},
		{1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0},
		{0, 2, 2, 2, 1, 2, 0, 3, 4, 2, 1, 0},
		{1, 3, 3, 3, 2, 3, 4, 1, 0, 3, 0, 1},
	};
	private static final int STATUS_TEXT = 840;
	private static final int LEVEL_TEXT = 850;
	private static final int START_AMOUNT = 20000;

	public int presetCount = PRESETS.length;
	public int selectedOption = -1;
	public int amount;

	private int[] values = new int[10];
	private String name = "";
	private int[] traits = new int[TRAITS.length];
	private int traitCount;
	private int status;
	private int level;

	/** Per slot: null when empty, else the bytes of the character stored there. */
	private final byte[][] slots = new byte[3][];

	public SaveData() {
		try {
			DataInputStream in = readRecord(STORE);
			if (in != null) {
				for (int i = 0; i < this.slots.length; i++) {
					int length = in.readInt();
					if (length > 0) {
						this.slots[i] = new byte[length];
						in.readFully(this.slots[i]);
					}
				}
			}
		} catch (Exception e) {
			Logger.log("slots not read: " + e, 4);
		}
		reset();
	}

	/** Writes the three slots to the record store. */
	public void write() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < this.slots.length; i++) {
				out.writeInt(this.slots[i] == null ? 0 : this.slots[i].length);
				if (this.slots[i] != null) {
					out.write(this.slots[i]);
				}
			}
			writeRecord(STORE, bytes.toByteArray());
		} catch (Exception e) {
			Logger.log("slots not written: " + e, 4);
		}
	}

	/** The one record of a record store, to read, or null while the store has none. */
	static DataInputStream readRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
		store.closeRecordStore();
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Keeps the bytes as the one record of a record store. */
	static void writeRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	/** A new character: the first preset, no name, wish or traits. */
	public void reset() {
		for (int i = 0; i < 10; i++) {
			this.values[i] = PRESETS[0][i];
		}
		this.name = "";
		this.selectedOption = -1;
		this.traitCount = 0;
		this.status = STATUS_TEXT;
		this.level = 1;
		this.amount = START_AMOUNT;
	}

	public boolean isUsed(int slot) {
		return this.slots[slot] != null;
	}

	/** The slot's character becomes person 0; an empty slot leaves person 0 as it is. */
	public void selectSlot(int slot) {
		if (this.slots[slot] == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.slots[slot]));
			for (int i = 0; i < 10; i++) {
				this.values[i] = in.readByte();
			}
			this.name = in.readUTF();
			this.selectedOption = in.readByte();
			this.traitCount = in.readByte();
			for (int i = 0; i < this.traitCount; i++) {
				this.traits[i] = in.readByte();
			}
			this.status = in.readShort();
			this.level = in.readByte();
			this.amount = in.readInt();
		} catch (Exception e) {
			Logger.log("slot " + slot + " not read: " + e, 4);
		}
	}

	/** Stores person 0 in the slot. */
	public void store(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 10; i++) {
				out.writeByte(this.values[i]);
			}
			out.writeUTF(this.name);
			out.writeByte(this.selectedOption);
			out.writeByte(this.traitCount);
			for (int i = 0; i < this.traitCount; i++) {
				out.writeByte(this.traits[i]);
			}
			out.writeShort(this.status);
			out.writeByte(this.level);
			out.writeInt(this.amount);
			this.slots[slot] = bytes.toByteArray();
		} catch (Exception e) {
			Logger.log("slot " + slot + " not stored: " + e, 4);
		}
	}

	public void clear(int slot) {
		this.slots[slot] = null;
	}

	/** The name stored in the slot. */
	public String name(int slot) {
		if (this.slots[slot] == null) {
			return "";
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.slots[slot]));
			in.skipBytes(10);
			return in.readUTF();
		} catch (Exception e) {
			return "";
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue(int person, int index) {
		return this.values[index];
	}

	public void setValue(int index, int value) {
		this.values[index] = value;
	}

	public byte[] preset(int i) {
		return PRESETS[i];
	}

	public void selectOption(int i) {
		this.selectedOption = i;
	}

	public int optionCount() {
		return OPTIONS.length;
	}

	public short optionName(int i) {
		return OPTIONS[i];
	}

	public int optionDescription(int i) {
		return OPTIONS[i] + 10;
	}

	public static int traitCount() {
		return TRAITS.length;
	}

	public short traitName(int i) {
		return TRAITS[i];
	}

	/** Where the trait stands among the chosen ones, or -1. */
	public int traitIndexOf(int person, int trait) {
		for (int i = 0; i < this.traitCount; i++) {
			if (this.traits[i] == trait) {
				return i;
			}
		}
		return -1;
	}

	public void addTrait(int trait) {
		this.traits[this.traitCount++] = trait;
	}

	public void removeTrait(int trait) {
		int i = traitIndexOf(0, trait);
		System.arraycopy(this.traits, i + 1, this.traits, i, --this.traitCount - i);
	}

	public int traitsChosen() {
		return this.traitCount;
	}

	public int chosenTrait(int person, int i) {
		return this.traits[i];
	}

	public int statusText() {
		return this.status;
	}

	public int level(int person) {
		return this.level;
	}

	public int levelText(int level) {
		return LEVEL_TEXT + level;
	}
}
