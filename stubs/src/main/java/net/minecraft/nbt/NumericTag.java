// Stand-in for the host (Minecraft 1.21.1): a numeric NBT value (byte, short, int, long, float or double).
package net.minecraft.nbt;

/**
 * Bytes and shorts stay plain NumericTag here; Minecraft uses ByteTag and ShortTag.
 */
public class NumericTag implements Tag {
	private final byte id;
	private final Number value;

	NumericTag(int id, Number value) {
		this.id = (byte) id;
		this.value = value;
	}

	@Override
	public byte getId() {
		return id;
	}

	@Override
	public Tag copy() {
		return this;
	}


	public long getAsLong() {
		return value.longValue();
	}

	public int getAsInt() {
		return value.intValue();
	}

	public double getAsDouble() {
		return value.doubleValue();
	}

	public float getAsFloat() {
		return value.floatValue();
	}

	public byte getAsByte() {
		return value.byteValue();
	}

	@Override
	public String getAsString() {
		return value.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NumericTag t && t.id == id && t.value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return switch (id) {
			case TAG_BYTE -> value + "b";
			case TAG_SHORT -> value + "s";
			case TAG_LONG -> value + "L";
			case TAG_FLOAT -> value + "f";
			case TAG_DOUBLE -> value + "d";
			default -> value.toString();
		};
	}
}
