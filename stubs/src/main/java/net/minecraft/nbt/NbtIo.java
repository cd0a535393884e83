// Stand-in for the host (Minecraft 1.21.1): binary NBT writing and reading (named root tag).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
	private NbtIo() {
	}

	public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
		out.writeByte(tag.getId());
		if (tag.getId() != Tag.TAG_END)
			writePayload(tag, out);
	}

	public static Tag readAnyTag(DataInput in) throws IOException {
		byte id = in.readByte();
		// A TAG_END id gives null here, where Minecraft returns its end-tag singleton. There is
		// also no byte quota, only the depth limit.
		return id == Tag.TAG_END ? null : readPayload(id, in, 0);
	}

	private static void writePayload(Tag tag, DataOutput out) throws IOException {
		if (tag instanceof CompoundTag c) {
			for (String key : c.getAllKeys()) {
				Tag t = c.get(key);
				out.writeByte(t.getId());
				out.writeUTF(key);
				writePayload(t, out);
			}
			out.writeByte(Tag.TAG_END);
		} else if (tag instanceof ListTag l) {
			out.writeByte(l.isEmpty() ? Tag.TAG_END : l.getElementType());
			out.writeInt(l.size());
			for (Tag t : l)
				writePayload(t, out);
		} else if (tag instanceof StringTag s) {
			out.writeUTF(s.getAsString());
		} else if (tag instanceof IntArrayTag a) {
			out.writeInt(a.getAsIntArray().length);
			for (int v : a.getAsIntArray())
				out.writeInt(v);
		} else if (tag instanceof NumericTag n) {
			switch (n.getId()) {
				case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
				case Tag.TAG_SHORT -> out.writeShort(n.getAsInt());
				case Tag.TAG_INT -> out.writeInt(n.getAsInt());
				case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
				case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
				default -> out.writeDouble(n.getAsDouble());
			}
		} else {
			throw new IOException("Unknown tag " + tag);
		}
	}

	private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
		if (depth > 512)
			throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (id) {
			case Tag.TAG_COMPOUND: {
				CompoundTag c = new CompoundTag();
				byte t;
				while ((t = in.readByte()) != Tag.TAG_END) {
					String key = in.readUTF();
					c.put(key, readPayload(t, in, depth + 1));
				}
				return c;
			}
			case Tag.TAG_LIST: {
				byte type = in.readByte();
				int n = in.readInt();
				ListTag l = new ListTag();
				for (int i = 0; i < n; i++)
					l.add(readPayload(type, in, depth + 1));
				return l;
			}
			case Tag.TAG_STRING:
				return StringTag.valueOf(in.readUTF());
			case Tag.TAG_INT_ARRAY: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = in.readInt();
				return new IntArrayTag(a);
			}
			case Tag.TAG_BYTE:
				return new NumericTag(id, in.readByte());
			case Tag.TAG_SHORT:
				return new NumericTag(id, in.readShort());
			case Tag.TAG_INT:
				return IntTag.valueOf(in.readInt());
			case Tag.TAG_LONG:
				return LongTag.valueOf(in.readLong());
			case Tag.TAG_FLOAT:
				return FloatTag.valueOf(in.readFloat());
			case Tag.TAG_DOUBLE:
				return DoubleTag.valueOf(in.readDouble());
			// Byte-array and long-array ids are not handled and raise an IOException, though
			// Minecraft reads them.
			default:
				throw new IOException("Unknown tag id " + id);
		}
	}
}
