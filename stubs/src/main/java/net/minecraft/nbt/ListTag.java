// Stand-in for the host (Minecraft 1.21.1): NBT list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type = TAG_END;

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	public int getElementType() {
		return type;
	}

	@Override
	public ListTag copy() {
		ListTag c = new ListTag();
		c.type = type;
		for (Tag t : list)
			c.list.add(t.copy());
		return c;
	}

	private void check(Tag t) {
		if (t.getId() == TAG_END)
			throw new UnsupportedOperationException("Can't add end tag");
		if (type == TAG_END || list.isEmpty())
			type = t.getId();
		else if (type != t.getId())
			throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
	}

	@Override
	public Tag get(int i) {
		return list.get(i);
	}

	@Override
	public Tag set(int i, Tag t) {
		check(t);
		return list.set(i, t);
	}

	@Override
	public void add(int i, Tag t) {
		check(t);
		list.add(i, t);
	}

	@Override
	public Tag remove(int i) {
		return list.remove(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	public CompoundTag getCompound(int i) {
		return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag t ? t : new CompoundTag();
	}

	public double getDouble(int i) {
		// Any numeric element is converted here. Minecraft's ListTag returns 0.0 unless the
		// element is a double tag.
		return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag t ? t.getAsDouble() : 0.0;
	}

	public float getFloat(int i) {
		// Likewise, any numeric element converts here, where Minecraft gives 0.0F for all but
		// float tags.
		return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag t ? t.getAsFloat() : 0.0F;
	}

	public String getString(int i) {
		if (i < 0 || i >= list.size())
			return "";
		Tag t = list.get(i);
		return t instanceof StringTag ? t.getAsString() : t.toString();
	}

	@Override
	public String getAsString() {
		return toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++)
			sb.append(i == 0 ? "" : ",").append(list.get(i));
		return sb.append(']').toString();
	}
}
