// Stand-in for the host (Minecraft 1.21.1): sound categories.
package net.minecraft.sounds;

/**
 * Fewer categories than the game's enum.
 */
public enum SoundSource {
	BLOCKS("block"),
	HOSTILE("hostile"),
	NEUTRAL("neutral"),
	PLAYERS("player"),
	AMBIENT("ambient");

	private final String name;

	SoundSource(String name) {
		this.name = name;
	}
}
