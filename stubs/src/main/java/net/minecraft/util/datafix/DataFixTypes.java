// Stand-in for the host (Minecraft 1.21.1): kinds of saved data that data fixes apply to (none are applied here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
	LEVEL
}
