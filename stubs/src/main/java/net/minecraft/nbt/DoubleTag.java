// Stand-in for the host (Minecraft 1.21.1): a double NBT value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
	private DoubleTag(double v) {
		super(TAG_DOUBLE, v);
	}

	public static DoubleTag valueOf(double v) {
		return new DoubleTag(v);
	}
}
