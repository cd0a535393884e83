/*
 * Defines the Storehouse sorcery. It registers six click abilities, one per slot, and each one
 * hands a PRESS to its own Execute…Procedure. It supplies the HUD icons, and the GUI descriptor
 * comes from StorehouseSorceryGui. On each server tick it restores expired temporary blocks,
 * prunes projection anchors and queries the claimed target, all against the level's game time.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StorehouseSorcery extends AbstractSorcery {
	/** Unique identifier for the Storehouse Sorcery. */
	public static final String ID = "Storehouse";

	public StorehouseSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// StorehouseSorceryGui lists this ability as 240.0 SE and 1.7s, and 34 ticks at 20 per
		// second is 1.7s. The slots below match their GUI rows the same way, so changes to these
		// numbers need the GUI text edited too. Phases other than PRESS do nothing.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 240, 34, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehousePrimaryProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 360, 70, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehouseSecondaryProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 650, 120, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehouseUtilityProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 900, 160, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehouseSpecialProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 180, 45, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehouseSupportive1Procedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, 320, 80, (player, phase, level) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteStorehouseSupportive2Procedure.execute(player);
		}));
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
			new ItemStack(Items.IRON_SWORD),
			new ItemStack(Items.ENDER_PEARL),
			new ItemStack(Items.END_PORTAL_FRAME),
			new ItemStack(Items.END_CRYSTAL),
			new ItemStack(Items.SPYGLASS),
			new ItemStack(Items.BLACKSTONE)
		);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return StorehouseSorceryGui.createGuiInfo(this);
	}

	@Override
	public void onTick(Player player) {
		super.onTick(player);
		// The upkeep runs only for server players. Each helper receives the same now value, so
		// they all agree on which entries have expired in this tick.
		if (player instanceof ServerPlayer serverPlayer && !player.level().isClientSide()) {
			long now = player.level().getGameTime();
			StorehouseMatterRuntime.tick(serverPlayer, now);
			cleanupProjectionAnchors(serverPlayer, now);
			// The returned target is not used here.
			StorehouseCombatHelper.getClaimedTarget(serverPlayer, now);
		}
	}

	/**
	 * Rebuilds the anchor list, keeping only entries whose entity is alive and not yet expired. An
	 * expired entity that can still be found is discarded. An entry is also dropped when its
	 * entity is dead, or when it cannot be found in the player's current level, for example an
	 * anchor in another dimension. Entries without a UUID are dropped silently.
	 */
	private static void cleanupProjectionAnchors(ServerPlayer player, long now) {
		net.minecraft.nbt.ListTag anchors = player.getPersistentData().getList(StorehouseNbtKeys.PROJECTION_ANCHORS, Tag.TAG_COMPOUND);
		if (anchors.isEmpty())
			return;
		net.minecraft.nbt.ListTag updated = new net.minecraft.nbt.ListTag();
		for (Tag tag : anchors) {
			if (!(tag instanceof CompoundTag entry) || !entry.hasUUID(StorehouseNbtKeys.ENTRY_UUID))
				continue;
			long expiresAt = entry.getLong(StorehouseNbtKeys.ENTRY_EXPIRES_AT);
			Entity entity = player.serverLevel().getEntity(entry.getUUID(StorehouseNbtKeys.ENTRY_UUID));
			if (entity == null || !entity.isAlive() || now >= expiresAt) {
				if (entity != null)
					entity.discard();
				continue;
			}
			updated.add(entry.copy());
		}
		// Removing the key when nothing remains lets later ticks return early.
		if (updated.isEmpty())
			player.getPersistentData().remove(StorehouseNbtKeys.PROJECTION_ANCHORS);
		else
			player.getPersistentData().put(StorehouseNbtKeys.PROJECTION_ANCHORS, updated);
	}

}
