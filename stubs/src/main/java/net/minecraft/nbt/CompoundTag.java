// Stand-in for the host (Minecraft 1.21.1): NBT compound, a map from keys to tags; a missing key reads as 0, "", empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
	private final Map<String, Tag> tags;

	public CompoundTag() {
		// This is backed by a LinkedHashMap, so keys iterate, print and serialize in insertion
		// order. Minecraft's CompoundTag uses a HashMap with no set order.
		this(new LinkedHashMap<>());
	}

	private CompoundTag(Map<String, Tag> tags) {
		this.tags = tags;
	}

	@Override
	public byte getId() {
		return TAG_COMPOUND;
	}

	@Override
	public CompoundTag copy() {
		Map<String, Tag> m = new LinkedHashMap<>();
		tags.forEach((k, v) -> m.put(k, v.copy()));
		return new CompoundTag(m);
	}

	public Set<String> getAllKeys() {
		return tags.keySet();
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	public Tag put(String key, Tag tag) {
		if (tag == null)
			throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return tags.put(key, tag);
	}

	public Tag get(String key) {
		return tags.get(key);
	}

	public void remove(String key) {
		tags.remove(key);
	}

	public byte getTagType(String key) {
		Tag t = tags.get(key);
		return t == null ? TAG_END : t.getId();
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	public boolean contains(String key, int type) {
		int id = getTagType(key);
		return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
	}

	public void putByte(String key, byte v) {
		// Byte and short values are stored as a plain NumericTag with the matching id, because
		// this stub has no ByteTag or ShortTag classes.
		tags.put(key, new NumericTag(TAG_BYTE, v));
	}

	public void putShort(String key, short v) {
		tags.put(key, new NumericTag(TAG_SHORT, v));
	}

	public void putInt(String key, int v) {
		tags.put(key, IntTag.valueOf(v));
	}

	public void putLong(String key, long v) {
		tags.put(key, LongTag.valueOf(v));
	}

	public void putFloat(String key, float v) {
		tags.put(key, FloatTag.valueOf(v));
	}

	public void putDouble(String key, double v) {
		tags.put(key, DoubleTag.valueOf(v));
	}

	public void putBoolean(String key, boolean v) {
		putByte(key, (byte) (v ? 1 : 0));
	}

	public void putString(String key, String v) {
		tags.put(key, StringTag.valueOf(v));
	}

	public void putIntArray(String key, int[] v) {
		tags.put(key, new IntArrayTag(v));
	}

	public void putUUID(String key, UUID id) {
		long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
		putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
	}

	public boolean hasUUID(String key) {
		return tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4;
	}

	public UUID getUUID(String key) {
		int[] a = tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4 ? t.getAsIntArray() : null;
		if (a == null)
			throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}

	private NumericTag numeric(String key) {
		return tags.get(key) instanceof NumericTag t ? t : null;
	}

	public byte getByte(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0 : t.getAsByte();
	}

	public short getShort(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0 : (short) t.getAsInt();
	}

	public int getInt(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0 : t.getAsInt();
	}

	public long getLong(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0L : t.getAsLong();
	}

	public float getFloat(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0.0F : t.getAsFloat();
	}

	public double getDouble(String key) {
		NumericTag t = numeric(key);
		return t == null ? 0.0 : t.getAsDouble();
	}

	public boolean getBoolean(String key) {
		return getByte(key) != 0;
	}

	public String getString(String key) {
		return tags.get(key) instanceof StringTag t ? t.getAsString() : "";
	}

	public int[] getIntArray(String key) {
		return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
	}

	public CompoundTag getCompound(String key) {
		return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
	}

	public ListTag getList(String key, int type) {
		if (tags.get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == type))
			return t;
		return new ListTag();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag t && t.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		// Keys are appended unquoted whatever characters they hold, while Minecraft quotes keys
		// that need it.
		tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
		return sb.append('}').toString();
	}
}
