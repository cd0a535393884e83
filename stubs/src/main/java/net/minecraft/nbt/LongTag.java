// Stand-in for the host (Minecraft 1.21.1): a long NBT value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
	private LongTag(long v) {
		super(TAG_LONG, v);
	}

	public static LongTag valueOf(long v) {
		return new LongTag(v);
	}
}
