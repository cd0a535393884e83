/*
 * Dashes the player forward by an amount scaled by the fish count, damaging living entities and
 * collecting tagged blocks along a straight line traced from the eyes. Clients first receive a
 * dodge effect packet, a dark afterimage trigger and a sound. Then the velocity is set, and a loop
 * sweeps one box per block of dash distance. Hit entities go into a set so each is damaged once,
 * and tagged blocks into a set so each gets one falling-block effect after the sweep.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.client.AfterImageConfig;
import net.mcreator.kagurabachicraft.network.PlayEffectPacket;
import net.mcreator.kagurabachicraft.network.TriggerAfterImagePacket;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteEntenSecondaryProcedure {
	public static void execute(Player player, int fishConsumed) {
		// A fish count of zero or less does nothing: no effect, no sound and no movement.
		if (player == null || player.level().isClientSide() || fishConsumed <= 0)
			return;
		LevelAccessor world = player.level();

		if (player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new PlayEffectPacket("dodge"));
		}

		// Imagen residual oscura
		AfterImageConfig entenConfig = new AfterImageConfig(
				15,
				1,
				new Vec3(0.1, 0.1, 0.1),
				0.6f,
				0
		);
		TriggerAfterImagePacket packet = new TriggerAfterImagePacket(player.getId(), entenConfig, 20);

		PacketDistributor.sendToPlayersInDimension((ServerLevel) world, packet);
		world.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH,
				SoundSource.PLAYERS, 1.2f, 1.5f);
		// Every term grows with fishConsumed. With 4 fish the horizontal speed multiplier is 4.0,
		// the sweep covers 25 blocks and the base damage is 8 before enchantment scaling.
		double dashMultiplier = 3.0 + (fishConsumed * 0.25);
		double dashDistance = 15.0 + (fishConsumed * 2.5);
		float baseDamage = fishConsumed * 2.0f;
		float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage);

		Vec3 lookVec = player.getLookAngle(); // Este vector se usará para el efecto
		// Only the horizontal look components drive the velocity, and vertical speed is
		// overwritten with 0.25. The sweep below follows the full look vector, pitch included.
		player.setDeltaMovement(lookVec.x * dashMultiplier, 0.25, lookVec.z * dashMultiplier);
		player.hurtMarked = true;

		final Set<BlockPos> blocksToBreak = new HashSet<>();
		final Set<Entity> hitEntities = new HashSet<>();
		final ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
				"breakable_by_impact");

		// The sweep runs from the eye position at the moment of the call, not along the path the
		// player later travels. The distance is cast to int, so one fish gives 17.5 and therefore
		// 17 boxes.
		for (int i = 0; i < (int) dashDistance; i++) {
			Vec3 currentPos = player.getEyePosition().add(lookVec.scale(i));
			// Each box spans 5 blocks across and 4 high, so boxes at consecutive one-block steps
			// overlap heavily.
			AABB area = new AABB(currentPos, currentPos).inflate(2.5, 2.0, 2.5);
			// A hit list keeps an entity within overlapping boxes from being damaged more than
			// once per dash.
			List<Entity> targets = world.getEntities(player, area, e -> e instanceof LivingEntity && !e.is(player));
			for (Entity target : targets) {
				if (!hitEntities.add(target))
					continue;
				// A fresh tag per target carries the fish count into the damage call.
				CompoundTag params = new CompoundTag();
				params.putInt("fishConsumed", fishConsumed);
				AttackData.dealDamage(player, target, damage, "enten_secondary", params);
			}

			// Recoger bloques con la etiqueta
			BlockPos.betweenClosedStream(area).forEach(blockPos -> {
				BlockState blockState = world.getBlockState(blockPos);
				// Comprueba si el bloque tiene la etiqueta
				if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
					blocksToBreak.add(blockPos.immutable());
				}
			});
		}

		// Efecto de caída de bloques
		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.0, 0.8, 1.0, 0.4, 1.0f,
					40, player);
		}
	}
}
