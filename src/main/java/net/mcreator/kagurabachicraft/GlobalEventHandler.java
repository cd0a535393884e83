package net.mcreator.kagurabachicraft;

import net.mcreator.kagurabachicraft.procedures.ExecuteParryProcedure;
import net.mcreator.kagurabachicraft.procedures.HandleImpactProcedureProcedure;
import net.mcreator.kagurabachicraft.procedures.SetupAnimationsProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class GlobalEventHandler {

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (event.getEntity() instanceof LivingEntity entity) {
			CompoundTag nbt = entity.getPersistentData();
			if (nbt.getBoolean("isWallSlappable")) {
				long currentTime = entity.level().getLevelData().getGameTime();
				long checkUntil = nbt.getLong("wallSlamCheckUntilTick");

				// Stop checking if timer expires or we touch the ground
				if (currentTime > checkUntil || entity.onGround()) {
					nbt.remove("isWallSlappable");
					nbt.remove("wallSlamCheckUntilTick");
					return;
				}

				// If the entity has collided horizontally with a block, trigger impact for it
				if (entity.horizontalCollision) {
					HandleImpactProcedureProcedure.execute(entity.level(), entity);
					// Clean up NBT after the impact.
					nbt.remove("isWallSlappable");
					nbt.remove("wallSlamCheckUntilTick");
				}
			}
		}
	}

	/**
	 * This single event handler manages all damage interactions.
	 * It prioritizes Parry, then handles Guard damage reduction.
	 */
	@SubscribeEvent
	public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
		// Only apply effects to Players.
		if (event.getEntity() instanceof Player player) {
			CompoundTag nbt = player.getPersistentData();
			long currentTime = player.level().getGameTime();

			// --- Parry Logic (Highest Priority) ---
			if (currentTime <= nbt.getLong("parryWindowUntilTick")) {
				// Cancel the incoming damage.
				event.setNewDamage(0);
				// Cause the player to parry.
				ExecuteParryProcedure.execute(player, event.getSource().getEntity());
				// Consume the parry token.
				nbt.remove("parryWindowUntilTick");
				return; // Stop here, parry takes precedence.
			}

			// --- Guard Logic ---
			if (nbt.getBoolean("isBlocking")) {
				// Play the guard animation on the clients
				if (player.level().isClientSide()) {
					SetupAnimationsProcedure.setAnimationClientside(player, "guard", true);
				} else if (player.level() instanceof ServerLevel server) {
					PacketDistributor.sendToPlayersInDimension(server, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("guard", player.getId(), true), new CustomPacketPayload[0]);
				}

				// Reduce the incoming damage.
				event.setNewDamage(event.getNewDamage() * 0.5f); // 50% damage reduction
			}
		}
	}
}
