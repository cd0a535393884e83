// Stand-in for the host (Minecraft 1.21.1): the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

/**
 * These types are plain objects that are never put into BuiltInRegistries.PARTICLE_TYPE and carry
 * no codecs. Minecraft registers each one under its name and gives it map and stream codecs.
 */
public final class ParticleTypes {
	public static final SimpleParticleType ASH = new SimpleParticleType(false);
	public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false);
	public static final SimpleParticleType BUBBLE = new SimpleParticleType(false);
	public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType(false);
	public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType(false);
	public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
	public static final SimpleParticleType CRIMSON_SPORE = new SimpleParticleType(false);
	public static final SimpleParticleType CRIT = new SimpleParticleType(false);
	public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType(false);
	public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false);
	public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType(false);
	public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType(false);
	public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(false);
	public static final SimpleParticleType ENCHANT = new SimpleParticleType(false);
	public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType(false);
	public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
	public static final SimpleParticleType EXPLOSION = new SimpleParticleType(false);
	public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(false);
	public static final SimpleParticleType FALLING_OBSIDIAN_TEAR = new SimpleParticleType(false);
	public static final SimpleParticleType FALLING_WATER = new SimpleParticleType(false);
	public static final SimpleParticleType FIREWORK = new SimpleParticleType(false);
	public static final SimpleParticleType FLAME = new SimpleParticleType(false);
	public static final SimpleParticleType FLASH = new SimpleParticleType(false);
	public static final SimpleParticleType GLOW = new SimpleParticleType(false);
	public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(false);
	public static final SimpleParticleType HEART = new SimpleParticleType(false);
	public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(false);
	public static final SimpleParticleType LAVA = new SimpleParticleType(false);
	public static final SimpleParticleType POOF = new SimpleParticleType(false);
	public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
	public static final SimpleParticleType RAIN = new SimpleParticleType(false);
	public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType(false);
	public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
	public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType(false);
	public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType(false);
	public static final SimpleParticleType SOUL = new SimpleParticleType(false);
	public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(false);
	public static final SimpleParticleType SPLASH = new SimpleParticleType(false);
	public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType(false);
	public static final SimpleParticleType SQUID_INK = new SimpleParticleType(false);
	public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType(false);
	public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType(false);
	public static final SimpleParticleType WAX_ON = new SimpleParticleType(false);
	public static final SimpleParticleType WHITE_ASH = new SimpleParticleType(false);
	public static final SimpleParticleType WHITE_SMOKE = new SimpleParticleType(false);
	public static final SimpleParticleType WITCH = new SimpleParticleType(false);

	private ParticleTypes() {
	}
}
