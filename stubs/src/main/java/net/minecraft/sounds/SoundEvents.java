// Stand-in for the host (Minecraft 1.21.1): the vanilla sound events the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds the vanilla sound events listed here and registers each one in the sound-event registry
 * when the class first loads, with event giving the plain SoundEvent and holder giving its
 * Holder.Reference, as the vanilla fields do. Unlike vanilla, only these sounds exist on this
 * class, and each id comes from the field's name rather than from vanilla's category path.
 */
public final class SoundEvents {
	public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = event("allay_ambient_without_item");
	public static final SoundEvent ALLAY_ITEM_GIVEN = event("allay_item_given");
	public static final SoundEvent ALLAY_ITEM_TAKEN = event("allay_item_taken");
	public static final SoundEvent AMETHYST_BLOCK_BREAK = event("amethyst_block_break");
	public static final SoundEvent AMETHYST_BLOCK_CHIME = event("amethyst_block_chime");
	public static final SoundEvent AMETHYST_BLOCK_RESONATE = event("amethyst_block_resonate");
	public static final SoundEvent AMETHYST_CLUSTER_BREAK = event("amethyst_cluster_break");
	public static final SoundEvent AMETHYST_CLUSTER_STEP = event("amethyst_cluster_step");
	public static final SoundEvent ANVIL_HIT = event("anvil_hit");
	public static final SoundEvent ANVIL_LAND = event("anvil_land");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = holder("armor_equip_leather");
	public static final SoundEvent ARROW_HIT = event("arrow_hit");
	public static final SoundEvent AZALEA_LEAVES_BREAK = event("azalea_leaves_break");
	public static final SoundEvent BAMBOO_HIT = event("bamboo_hit");
	public static final SoundEvent BEACON_ACTIVATE = event("beacon_activate");
	public static final SoundEvent BEACON_DEACTIVATE = event("beacon_deactivate");
	public static final SoundEvent BEACON_POWER_SELECT = event("beacon_power_select");
	public static final SoundEvent BLAZE_SHOOT = event("blaze_shoot");
	public static final SoundEvent BONE_MEAL_USE = event("bone_meal_use");
	public static final SoundEvent BREEZE_SHOOT = event("breeze_shoot");
	public static final SoundEvent CAMPFIRE_CRACKLE = event("campfire_crackle");
	public static final SoundEvent CHAIN_BREAK = event("chain_break");
	public static final SoundEvent CHAIN_HIT = event("chain_hit");
	public static final SoundEvent CHAIN_PLACE = event("chain_place");
	public static final SoundEvent CHORUS_FRUIT_TELEPORT = event("chorus_fruit_teleport");
	public static final SoundEvent CONDUIT_AMBIENT_SHORT = event("conduit_ambient_short");
	public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_END = holder("crossbow_loading_end");
	public static final SoundEvent DRAGON_FIREBALL_EXPLODE = event("dragon_fireball_explode");
	public static final SoundEvent ENCHANTMENT_TABLE_USE = event("enchantment_table_use");
	public static final SoundEvent ENDERMAN_TELEPORT = event("enderman_teleport");
	public static final SoundEvent ENDER_CHEST_OPEN = event("ender_chest_open");
	public static final SoundEvent ENDER_DRAGON_FLAP = event("ender_dragon_flap");
	public static final SoundEvent ENDER_DRAGON_GROWL = event("ender_dragon_growl");
	public static final SoundEvent ENDER_DRAGON_SHOOT = event("ender_dragon_shoot");
	public static final SoundEvent ENDER_EYE_DEATH = event("ender_eye_death");
	public static final SoundEvent ENDER_EYE_LAUNCH = event("ender_eye_launch");
	public static final SoundEvent END_PORTAL_FRAME_FILL = event("end_portal_frame_fill");
	public static final SoundEvent EVOKER_CAST_SPELL = event("evoker_cast_spell");
	public static final SoundEvent EVOKER_PREPARE_ATTACK = event("evoker_prepare_attack");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("experience_orb_pickup");
	public static final SoundEvent FIRECHARGE_USE = event("firecharge_use");
	public static final SoundEvent FIREWORK_ROCKET_LAUNCH = event("firework_rocket_launch");
	public static final SoundEvent FIRE_AMBIENT = event("fire_ambient");
	public static final SoundEvent FIRE_EXTINGUISH = event("fire_extinguish");
	public static final SoundEvent FURNACE_FIRE_CRACKLE = event("furnace_fire_crackle");
	public static final SoundEvent GENERIC_EAT = event("generic_eat");
	public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
	public static final SoundEvent GHAST_WARN = event("ghast_warn");
	public static final SoundEvent GLASS_BREAK = event("glass_break");
	public static final SoundEvent ILLUSIONER_CAST_SPELL = event("illusioner_cast_spell");
	public static final SoundEvent ILLUSIONER_MIRROR_MOVE = event("illusioner_mirror_move");
	public static final SoundEvent IRON_GOLEM_ATTACK = event("iron_golem_attack");
	public static final SoundEvent IRON_GOLEM_DAMAGE = event("iron_golem_damage");
	public static final SoundEvent IRON_TRAPDOOR_CLOSE = event("iron_trapdoor_close");
	public static final SoundEvent IRON_TRAPDOOR_OPEN = event("iron_trapdoor_open");
	public static final SoundEvent ITEM_BREAK = event("item_break");
	public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = event("item_frame_remove_item");
	public static final SoundEvent LIGHTNING_BOLT_IMPACT = event("lightning_bolt_impact");
	public static final SoundEvent LIGHTNING_BOLT_THUNDER = event("lightning_bolt_thunder");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = holder("note_block_bass");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = holder("note_block_bell");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = holder("note_block_chime");
	public static final SoundEvent PHANTOM_FLAP = event("phantom_flap");
	public static final SoundEvent PLAYER_ATTACK_CRIT = event("player_attack_crit");
	public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = event("player_attack_knockback");
	public static final SoundEvent PLAYER_ATTACK_STRONG = event("player_attack_strong");
	public static final SoundEvent PLAYER_ATTACK_SWEEP = event("player_attack_sweep");
	public static final SoundEvent PLAYER_ATTACK_WEAK = event("player_attack_weak");
	public static final SoundEvent PLAYER_LEVELUP = event("player_levelup");
	public static final SoundEvent PLAYER_SPLASH = event("player_splash");
	public static final SoundEvent PORTAL_AMBIENT = event("portal_ambient");
	public static final SoundEvent PORTAL_TRAVEL = event("portal_travel");
	public static final SoundEvent PORTAL_TRIGGER = event("portal_trigger");
	public static final SoundEvent SHIELD_BLOCK = event("shield_block");
	public static final SoundEvent SHULKER_OPEN = event("shulker_open");
	public static final SoundEvent SHULKER_SHOOT = event("shulker_shoot");
	public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = holder("soul_escape");
	public static final SoundEvent SPIDER_AMBIENT = event("spider_ambient");
	public static final SoundEvent STONE_BREAK = event("stone_break");
	public static final SoundEvent STONE_PLACE = event("stone_place");
	public static final SoundEvent TNT_PRIMED = event("tnt_primed");
	public static final SoundEvent TOTEM_USE = event("totem_use");
	public static final SoundEvent TRIDENT_HIT = event("trident_hit");
	public static final SoundEvent TRIDENT_HIT_GROUND = event("trident_hit_ground");
	public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_2 = holder("trident_riptide_2");
	public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_3 = holder("trident_riptide_3");
	public static final Holder.Reference<SoundEvent> TRIDENT_THROW = holder("trident_throw");
	public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = holder("trident_thunder");
	public static final SoundEvent WARDEN_HEARTBEAT = event("warden_heartbeat");
	public static final SoundEvent WARDEN_SONIC_BOOM = event("warden_sonic_boom");
	public static final SoundEvent WARDEN_SONIC_CHARGE = event("warden_sonic_charge");
	public static final SoundEvent WEATHER_RAIN = event("weather_rain");
	public static final Holder.Reference<SoundEvent> WIND_CHARGE_BURST = holder("wind_charge_burst");
	public static final SoundEvent WITHER_AMBIENT = event("wither_ambient");
	public static final SoundEvent WITHER_BREAK_BLOCK = event("wither_break_block");
	public static final SoundEvent WITHER_DEATH = event("wither_death");
	public static final SoundEvent WITHER_HURT = event("wither_hurt");
	public static final SoundEvent WITHER_SHOOT = event("wither_shoot");
	public static final SoundEvent WITHER_SKELETON_DEATH = event("wither_skeleton_death");
	public static final SoundEvent WITHER_SKELETON_HURT = event("wither_skeleton_hurt");
	public static final SoundEvent WITHER_SPAWN = event("wither_spawn");
	public static final SoundEvent WOOD_BREAK = event("wood_break");
	public static final SoundEvent WOOD_HIT = event("wood_hit");
	public static final SoundEvent WOOD_PLACE = event("wood_place");
	public static final SoundEvent WOOL_PLACE = event("wool_place");

	private SoundEvents() {
	}

	private static SoundEvent event(String name) {
		// Every underscore becomes a dot, so "allay_ambient_without_item" registers as
		// minecraft:allay.ambient.without.item, while vanilla registers this sound as
		// minecraft:entity.allay.ambient_without_item, with a category prefix and with underscores
		// kept inside words.
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name.replace('_', '.'));
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	private static Holder.Reference<SoundEvent> holder(String name) {
		// The id is derived the same way as in event, so "generic_explode" gives
		// minecraft:generic.explode where vanilla uses minecraft:entity.generic.explode.
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name.replace('_', '.'));
		return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
