// Stand-in for the host (Minecraft 1.21.1): variable-length ints and longs (7 bits a byte).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
	private VarInt() {
	}

	public static ByteBuf write(ByteBuf buf, int value) {
		while ((value & -128) != 0) {
			buf.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		return buf.writeByte(value);
	}

	public static int read(ByteBuf buf) {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			if (shift >= 35)
				throw new RuntimeException("VarInt too big");
			byte b = buf.readByte();
			value |= (b & 127) << shift;
			if ((b & 128) == 0)
				return value;
		}
	}

	public static ByteBuf writeLong(ByteBuf buf, long value) {
		while ((value & -128L) != 0L) {
			buf.writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		return buf.writeByte((int) value);
	}

	public static long readLong(ByteBuf buf) {
		long value = 0L;
		for (int shift = 0;; shift += 7) {
			if (shift >= 70)
				throw new RuntimeException("VarLong too big");
			byte b = buf.readByte();
			value |= (long) (b & 127) << shift;
			if ((b & 128) == 0)
				return value;
		}
	}
}
