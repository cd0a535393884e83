/*
 * Drives the maintained phase of Yellow Chains from the caster's persistent data. startChains
 * refuses to begin unless the bound-entity list filled by the bind casts has entries; it then sets
 * the active flag and its start tick. tickChains does nothing until that flag is set, then
 * delegates updating and pulling of bound entities to YellowChainsBindingManager and republishes
 * the field intent each tick. stopChains clears the flag and activation time but leaves the bound
 * list in place.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ExecuteYellowChainsSecondaryProcedure {
	
	/**
	 * A missing key and an empty list both count as nothing bound, and both end the call with the
	 * same message before any state is changed.
	 */
	public static void startChains(Player player) {
		if (player == null || player.level().isClientSide()) return;

		// Maintain animation
		PlayerAnimationUtils.playAnimation(player, "yellow_chains_maintain", true);
		
		CompoundTag nbt = player.getPersistentData();
		
		// Require at least one bound entity
		if (!nbt.contains(YellowChainsNbtKeys.BOUND_ENTITIES) || nbt.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10).isEmpty()) {
			player.sendSystemMessage(Component.literal("§eNo targets bound! Use PRIMARY ability first."));
			return;
		}
		
		// Activate the chains
		nbt.putBoolean(YellowChainsNbtKeys.ACTIVE, true);
		// The activation time is the level's game time in ticks; stopChains removes it again.
		nbt.putLong(YellowChainsNbtKeys.ACTIVATION_TIME, player.level().getGameTime());
		net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(player, "yellow_chains_maintain",
				net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.FIELD_TRAP,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.field(2.2D, 3.2D),
				java.util.Set.of(net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.FIELD,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.BIND,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.ANCHOR,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.ABSORB),
				6);
		
		if (player.level() instanceof ServerLevel level) {
			level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0F, 0.7F);
		}
		
		player.sendSystemMessage(Component.literal("§eMaintaining chains..."));
	}
	
	/**
	 * Called every tick while active; updates bound entities and applies the chain effects.
	 */
	public static void tickChains(Player player) {
		if (player == null || player.level().isClientSide()) return;
		
		CompoundTag nbt = player.getPersistentData();
		// getBoolean yields false when the key is absent, so a player who never started chains
		// returns here.
		if (!nbt.getBoolean(YellowChainsNbtKeys.ACTIVE)) return;
		
		// Update all bound entities
		YellowChainsBindingManager.updateBoundEntities(player);
		
		// Pull bound entities
		YellowChainsBindingManager.pullBoundEntities(player);
		net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(player, "yellow_chains_maintain",
				net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.FIELD_TRAP,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.field(2.6D, 3.6D),
				1.0F, 1.35F, 0.25F, 0.0F, 0.75F, 0.45F, 0.7F, 1.05F, 0.45F, 2, 0.8F,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.PIN_IMPACT,
				java.util.Set.of(net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.FIELD,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.BIND,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.ANCHOR,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.ABSORB),
				4);
		
		// Stop once nothing is bound anymore
		if (!nbt.contains(YellowChainsNbtKeys.BOUND_ENTITIES) || nbt.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10).isEmpty()) {
			// The check runs after the manager calls, so whatever they did to the list this tick
			// is seen. An emptied list ends the maintained state on the same tick, and later ticks
			// then return at the ACTIVE check.
			stopChains(player);
		}
	}
	
	/**
	 * This can be called whether or not chains are active. It sets ACTIVE to false rather than
	 * removing the key, and plays a break sound at the caster.
	 */
	public static void stopChains(Player player) {
		if (player == null || player.level().isClientSide()) return;
		
		CompoundTag nbt = player.getPersistentData();
		nbt.putBoolean(YellowChainsNbtKeys.ACTIVE, false);
		nbt.remove(YellowChainsNbtKeys.ACTIVATION_TIME);
		
		if (player.level() instanceof ServerLevel level) {
			level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.8F, 1.2F);
		}
	}
}
