package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteCharmEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DiAlgodzeSwordShotEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.LightBeamEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.LightLanceEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.PineSeedEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.SpiderEntity;
import net.mcreator.kagurabachicraft.entity.fish.KuroFishEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModKeyMappings;
import net.mcreator.kagurabachicraft.network.SorceryActivationPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseContext;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The 28 sorceries, jobs J49-J76: each sorcery is set by the admin command, the player enters combat mode by its key and
 * holds the sorcery-mode key, and a slot is pressed and let go through the mod's own activation payload as
 * SorceryInputHandler sends it; the test checks what the technique is for.
 */
class SorceryJobsTest {
	static final double SE = 10000;

	@BeforeEach
	void fresh() {
		ModHarness.reset();
		PLAYER.setYRot(0);
		PLAYER.setXRot(0);
		ground();
	}

	@AfterEach
	void clear() {
		KeyMapping.set(KagurabachiCraftModKeyMappings.SORCERY_MODE.getKey(), false);
		ModHarness.discardEntities();
		ground();
	}

	/** Grass under the spawn square and air above it (techniques lift, break and build blocks). */
	static void ground() {
		for (int x = -16; x <= 16; x++)
			for (int z = -16; z <= 16; z++)
				for (int y = -1; y < 8; y++)
					LEVEL.setBlock(new BlockPos(x, y, z), (y < 0 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState(), 3);
	}

	/**
	 * Sets the sorcery by the admin command, puts the given blade drawn in the hand (null: none), gives SE to spare,
	 * enters combat mode by its key and holds the sorcery-mode key (the default "hold" control).
	 */
	static void equip(String sorcery, String blade) {
		run("/kbc set sorceryType " + sorcery);
		assertEquals(sorcery, vars().SorceryType);
		if (blade != null) {
			run("give " + blade);
			// drawn, as the draw key leaves it (that key reads the item tag "swords", which no data pack fills here)
			PLAYER.getMainHandItem().set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
		}
		vars().maxSE = SE;
		vars().currentSE = SE;
		run("key combat_mode");
		KeyMapping.set(KagurabachiCraftModKeyMappings.SORCERY_MODE.getKey(), true);
	}

	/** Presses a slot, holds it for the given ticks and lets it go, as SorceryInputHandler sends it; then a second passes. */
	static void cast(AbilitySlot slot, int held) {
		PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.PRESS));
		if (held > 0)
			run("tick " + held);
		PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.RELEASE));
		run("tick 20");
	}

	/** A still armour stand (20 health) three blocks in front of the player, who looks along +z. */
	LivingEntity target() {
		LivingEntity mob = EntityType.ARMOR_STAND.create(LEVEL);
		mob.moveTo(PLAYER.getX(), PLAYER.getY(), PLAYER.getZ() + 3);
		LEVEL.addFreshEntity(mob);
		return mob;
	}

	static CompoundTag nbt() {
		return PLAYER.getPersistentData();
	}

	static long cooldown(String sorcery, AbilitySlot slot) {
		return nbt().getLong(SorceryNbtKeys.cooldown(sorcery, slot));
	}

	static long count(Class<? extends Entity> type) {
		List<Entity> all = new ArrayList<>();
		LEVEL.getAllEntities().forEach(all::add);
		return all.stream().filter(type::isInstance).count();
	}

	/** Whether a list of compounds in the player's data names the entity under the given key. */
	static boolean names(String listKey, String uuidKey, Entity entity) {
		ListTag list = nbt().getList(listKey, Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++)
			if (list.getCompound(i).hasUUID(uuidKey) && list.getCompound(i).getUUID(uuidKey).equals(entity.getUUID()))
				return true;
		return false;
	}

	/** A technique that hits the target: its health drops, SE is spent and the slot's cooldown starts. */
	void hits(String sorcery, String blade, AbilitySlot slot, int held) {
		LivingEntity mob = target();
		equip(sorcery, blade);
		cast(slot, held);
		assertTrue(mob.getHealth() < 20, sorcery + " " + slot + " health " + mob.getHealth());
		assertTrue(vars().currentSE < SE, "SE " + vars().currentSE);
	}

	/** J49: Adaptation's supportive 1 draws the sword, a second press puts it away. */
	@Test
	void adaptationSwordToggle() {
		equip("Adaptation", null);
		String drawn = SorceryNbtKeys.state("Adaptation", "sword_drawn");
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertTrue(nbt().getBoolean(drawn));
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertFalse(nbt().getBoolean(drawn));
	}

	/** J50: AirborneSpikes' wind spikes hit the mob in front; SE paid, cooldown started. */
	@Test
	void airborneSpikesWindSpikes() {
		hits("AirborneSpikes", null, AbilitySlot.PRIMARY, 0);
		assertTrue(cooldown("AirborneSpikes", AbilitySlot.PRIMARY) > 0);
	}

	/** J51: CloudGouger's thunder strike needs the blade drawn; with it the mob in front is struck. */
	@Test
	void cloudGougerThunderStrike() {
		LivingEntity mob = target();
		equip("CloudGouger", null);
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(20, mob.getHealth());
		run("give cloud_gouger");
		PLAYER.getMainHandItem().set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(mob.getHealth() < 20);
		assertTrue(cooldown("CloudGouger", AbilitySlot.PRIMARY) > 0);
	}

	/** J52: Coin's coin shot hits the mob in front. */
	@Test
	void coinShot() {
		hits("Coin", null, AbilitySlot.PRIMARY, 0);
	}

	/** J53: Daruma's supportive 1 summons five darumas. */
	@Test
	void darumaSummonFive() {
		equip("Daruma", null);
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertEquals(5, count(DarumaEntity.class));
		assertTrue(vars().currentSE < SE);
	}

	/** J54: DemonBite's utility casts four charms. */
	@Test
	void demonBiteFourCharms() {
		equip("DemonBite", null);
		cast(AbilitySlot.UTILITY, 0);
		assertEquals(4, count(DemonBiteCharmEntity.class));
		assertTrue(cooldown("DemonBite", AbilitySlot.UTILITY) > 0);
	}

	/** J55: DiAlgodze's gold bite hurts the mob in front and adds to the gilding. */
	@Test
	void diAlgodzeGoldBite() {
		hits("DiAlgodze", null, AbilitySlot.PRIMARY, 0);
		assertTrue(nbt().getFloat(SorceryNbtKeys.state("DiAlgodze", "gild_progress")) > 0);
	}

	/** J56: Enten's supportive 1 creates a Kuro fish (Enten held). */
	@Test
	void entenKuroFish() {
		equip("Enten", "enten");
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertEquals(1, count(KuroFishEntity.class));
		assertEquals(1, nbt().getInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT));
	}

	/** J57: FlameBone's special summons the bone into the hand; the secondary throws it at the mob in front. */
	@Test
	void flameBoneSummonAndThrow() {
		LivingEntity mob = target();
		equip("FlameBone", null);
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(PLAYER.getMainHandItem().is(KagurabachiCraftModItems.FLAME_BONE.get()));
		cast(AbilitySlot.SECONDARY, 0);
		assertTrue(mob.getHealth() < 20);
	}

	/** J58: Gansui's seismic slam throws up the ground (falling blocks) and hurts the mob in front. */
	@Test
	void gansuiSeismicSlam() {
		hits("Gansui", null, AbilitySlot.SUPPORTIVE_2, 0);
		assertTrue(count(FallingBlockEntity.class) > 0);
	}

	/** J59: Isou's sound beam hits the mob in front. */
	@Test
	void isouSoundBeam() {
		hits("Isou", null, AbilitySlot.PRIMARY, 0);
	}

	/** J60: a tap of Jikai's primary skewers the mob in front and feeds the awakening. */
	@Test
	void jikaiSkewer() {
		hits("Jikai", null, AbilitySlot.PRIMARY, 0);
		assertTrue(nbt().getFloat(JikaiNbtKeys.AWAKENING_PROGRESS) > 0);
	}

	/** J61: Jobaku's primary places a peg. */
	@Test
	void jobakuPeg() {
		equip("Jobaku", null);
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(1, nbt().getInt(JobakuNbtKeys.PEG_COUNT));
	}

	/** J62: Kumeyuri's banquet (Kumeyuri held) hits the mob in front. */
	@Test
	void kumeyuriBanquet() {
		hits("Kumeyuri", "kumeyuri", AbilitySlot.PRIMARY, 0);
		assertTrue(cooldown("Kumeyuri", AbilitySlot.PRIMARY) > 0);
	}

	/** J63: Kurotsuchi's gravity crush works only once the special is on. */
	@Test
	void kurotsuchiGravityCrush() {
		LivingEntity mob = target();
		equip("Kurotsuchi", null);
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(20, mob.getHealth());
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(nbt().getBoolean(SorceryNbtKeys.toggled("Kurotsuchi", AbilitySlot.SPECIAL)));
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(mob.getHealth() < 20);
	}

	/** J64: Light's primary throws a light lance that hits the mob in front. */
	@Test
	void lightLance() {
		hits("Light", null, AbilitySlot.PRIMARY, 0);
		assertEquals(1, count(LightLanceEntity.class));
	}

	/** J65: LightningMenace's arc strike hits the mob in front. */
	@Test
	void lightningMenaceArcStrike() {
		hits("LightningMenace", null, AbilitySlot.PRIMARY, 0);
	}

	/** J66: Magatsumi's utility (Magatsumi held) sets a spider and its web. */
	@Test
	void magatsumiSpiderWeb() {
		equip("Magatsumi", "magatsumi");
		cast(AbilitySlot.UTILITY, 0);
		assertEquals(1, count(SpiderEntity.class));
		assertTrue(nbt().getBoolean(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE));
	}

	/** J67: Murasama's reaper flash (blade drawn) hits the mob in front. */
	@Test
	void murasamaReaperFlash() {
		hits("Murasama", "murasama", AbilitySlot.UTILITY, 0);
	}

	/** J68: PineTree's seed shot implants a seed in the mob in front. */
	@Test
	void pineTreeSeed() {
		LivingEntity mob = target();
		equip("PineTree", null);
		cast(AbilitySlot.SECONDARY, 0);
		assertTrue(names(SorceryNbtKeys.state("PineTree", "seeds"), "target_uuid", mob));
	}

	/** J69: ShibaTeleportation's blink moves the player forward, at most 12 blocks. */
	@Test
	void shibaBlink() {
		equip("ShibaTeleportation", null);
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(PLAYER.getZ() > 4.5 && PLAYER.getZ() <= 12.5 + 1e-6, "z " + PLAYER.getZ());
	}

	/** J69: ShibaTeleportation's return mark set in the overworld takes the player nowhere from another dimension. */
	@Test
	void shibaReturnMarkStaysInItsDimension() {
		equip("ShibaTeleportation", null);
		PLAYER.moveTo(3.5, 0, 10.5);
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertTrue(nbt().contains(SorceryNbtKeys.state("ShibaTeleportation", "return_mark_pos")));
		try {
			PLAYER.teleportTo(ModHarness.SERVER.getLevel(StorehouseContext.STOREHOUSE_DIMENSION), 0.5, 64, 0.5, 0, 0);
			cast(AbilitySlot.SUPPORTIVE_1, 0);
			assertEquals(0.5, PLAYER.getZ(), 1e-6, "returned to the overworld mark's position in " + PLAYER.level().dimension().location());
		} finally {
			PLAYER.teleportTo(LEVEL, 0.5, 0, 0.5, 0, 0);
		}
	}

	/** J70: SmokeAxe's dash-slash hits the mob in front. */
	@Test
	void smokeAxeDashSlash() {
		hits("SmokeAxe", null, AbilitySlot.PRIMARY, 0);
	}

	/** J71: Storehouse's special sets a projection anchor. */
	@Test
	void storehouseProjectionAnchor() {
		equip("Storehouse", null);
		cast(AbilitySlot.SPECIAL, 0);
		assertEquals(1, count(ArmorStand.class));
		assertEquals(1, nbt().getList(SorceryNbtKeys.state("Storehouse", "projection_anchors"), Tag.TAG_COMPOUND).size());
	}

	/** J72: Sumika's secondary lays a field. */
	@Test
	void sumikaField() {
		equip("Sumika", null);
		cast(AbilitySlot.SECONDARY, 0);
		assertTrue(nbt().getBoolean(SorceryNbtKeys.state("Sumika", "field_active")));
		assertTrue(cooldown("Sumika", AbilitySlot.SECONDARY) > 0);
	}

	/** J73: Tobimune's special turns Suzaku on; unlike the other slots it does not need the blade drawn. */
	@Test
	void tobimuneSuzaku() {
		equip("Tobimune", null);
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(nbt().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE));
		assertTrue(vars().currentSE < SE);
	}

	/** J74: TwilightWave's charged ray hits the mob in front. */
	@Test
	void twilightWaveRay() {
		LivingEntity mob = target();
		equip("TwilightWave", null);
		vars().StoredHeat = 5000; // the charge burns heat each tick; without it the charge ends at once
		cast(AbilitySlot.SECONDARY, 25);
		assertTrue(mob.getHealth() < 20);
		assertTrue(cooldown("TwilightWave", AbilitySlot.SECONDARY) > 0);
	}

	/** J75: WarriorsPath's primary marks the mob in front. */
	@Test
	void warriorsPathMark() {
		LivingEntity mob = target();
		equip("WarriorsPath", null);
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(names(SorceryNbtKeys.state("WarriorsPath", "marks"), "target_uuid", mob));
	}

	/** J76: YellowChains' utility binds the mobs around. */
	@Test
	void yellowChainsAreaBind() {
		LivingEntity mob = target();
		equip("YellowChains", null);
		cast(AbilitySlot.UTILITY, 0);
		assertTrue(names(SorceryNbtKeys.state("YellowChains", "bound_entities"), "uuid", mob));
	}

	/** J51: CloudGouger's utility: a tap lays the fog (its tap cooldown), a hold calls the rain (300 SE, its charge cooldown). */
	@Test
	void cloudGougerFogAndRain() {
		equip("CloudGouger", "cloud_gouger");
		cast(AbilitySlot.UTILITY, 0);
		assertTrue(nbt().getBoolean(SorceryNbtKeys.state("CloudGouger", "fog_active")));
		assertTrue(nbt().getLong(SorceryNbtKeys.tapCooldown("CloudGouger", AbilitySlot.UTILITY)) > LEVEL.getGameTime());
		assertEquals(0, nbt().getLong(SorceryNbtKeys.chargeCooldown("CloudGouger", AbilitySlot.UTILITY)));
		vars().currentSE = SE;
		cast(AbilitySlot.UTILITY, 15);
		assertTrue(nbt().getLong(SorceryNbtKeys.chargeCooldown("CloudGouger", AbilitySlot.UTILITY)) > LEVEL.getGameTime());
		assertTrue(SE - vars().currentSE >= 250, "SE " + vars().currentSE);
	}

	/** J58: Gansui's platform lifts the floor; the next press drops it back, starts the 120 s cooldown and lifts nothing new. */
	@Test
	void gansuiPlatformLiftAndDrop() {
		equip("Gansui", null);
		cast(AbilitySlot.SPECIAL, 5);
		assertTrue(LEVEL.getBlockState(new BlockPos(3, -1, 3)).isAir());
		assertTrue(nbt().getList(SorceryNbtKeys.state("Gansui", "platform_blocks"), Tag.TAG_COMPOUND).size() > 0);
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(LEVEL.getBlockState(new BlockPos(3, -1, 3)).is(Blocks.GRASS_BLOCK));
		assertFalse(nbt().getBoolean(SorceryNbtKeys.state("Gansui", "platform_active")));
		assertTrue(cooldown("Gansui", AbilitySlot.SPECIAL) > LEVEL.getGameTime() + 2000);
	}

	/**
	 * J55: DiAlgodze's secondary held under the 10-tick threshold throws the single tap sword, at the tap price; a release
	 * fires only a form that is ready and affordable (a tap in its cooldown, a volley with 500 SE: nothing, for nothing).
	 */
	@Test
	void diAlgodzeVolleyThreshold() {
		equip("DiAlgodze", null);
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SECONDARY, Ability.ActivationPhase.PRESS));
		run("tick 7");
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE));
		run("tick 1");
		assertEquals(1, count(DiAlgodzeSwordShotEntity.class));
		assertTrue(nbt().getLong(SorceryNbtKeys.tapCooldown("DiAlgodze", AbilitySlot.SECONDARY)) > LEVEL.getGameTime());
		double se = vars().currentSE;
		cast(AbilitySlot.SECONDARY, 2);
		assertTrue(vars().currentSE >= se, "SE " + vars().currentSE);
		nbt().remove(SorceryNbtKeys.tapCooldown("DiAlgodze", AbilitySlot.SECONDARY));
		vars().currentSE = 500;
		cast(AbilitySlot.SECONDARY, 20);
		assertTrue(vars().currentSE >= 500, "SE " + vars().currentSE);
	}

	/** J60: the sand stack of iron sand mode's strike (60 ticks after the special) wears off 40 ticks later once the mode is off. */
	@Test
	void jikaiSandStackDecays() {
		LivingEntity mob = target();
		equip("Jikai", null);
		cast(AbilitySlot.SPECIAL, 0);
		run("tick 41");
		assertTrue(mob.getPersistentData().contains(JikaiNbtKeys.SAND_STACK_STATES));
		cast(AbilitySlot.SPECIAL, 0);
		run("tick 30");
		assertFalse(mob.getPersistentData().contains(JikaiNbtKeys.SAND_STACK_STATES));
	}

	/** J61: a hit of 12 (20 before armour) on the player, out of combat mode, on two fresh pegs (50 HP each) breaks both. */
	@Test
	void jobakuHitBreaksBothPegs() {
		equip("Jobaku", null);
		PLAYER.setXRot(90);
		cast(AbilitySlot.PRIMARY, 0);
		nbt().remove(SorceryNbtKeys.cooldown("Jobaku", AbilitySlot.PRIMARY));
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(2, nbt().getInt(JobakuNbtKeys.PEG_COUNT));
		run("key combat_mode");
		PLAYER.hurt(PLAYER.damageSources().generic(), 20);
		assertEquals(0, nbt().getInt(JobakuNbtKeys.PEG_COUNT));
	}

	/** J63: Kurotsuchi's Gravity Hurl (special on) cast at a wall in front leaves the wall standing. */
	@Test
	void kurotsuchiHurlKeepsWall() {
		BlockPos wall = BlockPos.containing(PLAYER.getEyePosition().add(0, 0, 1.4));
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = 0; dy <= 1; dy++)
				LEVEL.setBlock(wall.offset(dx, dy, 0), Blocks.STONE.defaultBlockState(), 3);
		equip("Kurotsuchi", null);
		cast(AbilitySlot.SPECIAL, 0);
		cast(AbilitySlot.SECONDARY, 0);
		assertTrue(cooldown("Kurotsuchi", AbilitySlot.SECONDARY) > 0);
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = 0; dy <= 1; dy++)
				assertTrue(LEVEL.getBlockState(wall.offset(dx, dy, 0)).is(Blocks.STONE), "at " + wall.offset(dx, dy, 0));
	}

	/** J73: Tobimune's primary aimed at a wall lands the player against it, not inside it. */
	@Test
	void tobimuneLandsOutsideWall() {
		int wallZ = (int) Math.floor(PLAYER.getZ()) + 5;
		for (int x = -2; x <= 2; x++)
			for (int y = 0; y <= 4; y++)
				LEVEL.setBlock(new BlockPos((int) Math.floor(PLAYER.getX()) + x, y, wallZ), Blocks.STONE.defaultBlockState(), 3);
		equip("Tobimune", "tobimune");
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(PLAYER.getZ() > wallZ - 1 && PLAYER.getBoundingBox().maxZ <= wallZ + 1e-6, "box " + PLAYER.getBoundingBox());
	}

	/** A thrown daruma that flies into a bedrock wall stops there as a trap. */
	@Test
	void darumaWallTrap() {
		for (int y = 0; y < 4; y++)
			LEVEL.setBlock(new BlockPos(0, y, 4), Blocks.BEDROCK.defaultBlockState(), 3);
		DarumaEntity daruma = new DarumaEntity(LEVEL, new Vec3(0.5, 1, 0.5), new Vec3(0, 0, 0.8), PLAYER);
		LEVEL.addFreshEntity(daruma);
		run("tick 10");
		assertFalse(daruma.isMoving());
	}

	/** A pine seed whose flight step crosses a wall anchors on the wall and spares the mob behind it. */
	@Test
	void pineSeedWall() {
		equip("PineTree", null);
		for (int y = 0; y < 4; y++)
			LEVEL.setBlock(new BlockPos(0, y, 2), Blocks.STONE.defaultBlockState(), 3);
		LivingEntity mob = EntityType.ARMOR_STAND.create(LEVEL);
		mob.moveTo(0.5, 0, 3.5);
		LEVEL.addFreshEntity(mob);
		PineSeedEntity seed = KagurabachiCraftModEntities.PINE_SEED.get().create(LEVEL);
		seed.setOwner(PLAYER);
		seed.moveTo(0.5, 1.5, 0.5);
		seed.setDeltaMovement(0, 0, 3);
		LEVEL.addFreshEntity(seed);
		run("tick 2");
		assertFalse(names(SorceryNbtKeys.state("PineTree", "seeds"), "target_uuid", mob));
	}

	/** Light's skyfall beam of the last wave (6 ticks late) still falls to the floor and hits the mob there. */
	@Test
	void lightSkyfallDelayed() {
		LivingEntity mob = target();
		LEVEL.addFreshEntity(LightBeamEntity.createSkyfall(LEVEL, PLAYER, mob.position().add(0, 21, 0), new Vec3(1, 0, 0), 14f, 22, 0.16f, 0f, 6, 2));
		run("tick 30");
		assertTrue(mob.getHealth() < 20);
	}
}
