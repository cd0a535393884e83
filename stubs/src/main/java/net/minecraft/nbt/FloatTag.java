// Stand-in for the host (Minecraft 1.21.1): a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
	private FloatTag(float v) {
		super(TAG_FLOAT, v);
	}

	public static FloatTag valueOf(float v) {
		return new FloatTag(v);
	}
}
