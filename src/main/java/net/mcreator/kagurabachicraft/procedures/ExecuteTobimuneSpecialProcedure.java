/*
 * Runs once per call for a server-side player: it deducts 20 SE (creative players are exempt),
 * keeps Regeneration applied, and emits flames on every fifth tick. When SE is below 20 for a
 * non-creative player, it instead queues the Tobimune sorcery's handleSpecial on the server thread
 * and returns without any effect.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class ExecuteTobimuneSpecialProcedure {

	public static void tick(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

		// For example, 19.5 SE charges nothing and schedules handleSpecial instead.
		if (vars.currentSE < 20.0 && !player.isCreative()) {
			// SE不足時はサーバースレッドでhandleSpecialを呼び出す
			if (player.getServer() != null)
				player.getServer().execute(() -> SorceryRegistry.getSorcery("Tobimune").ifPresent(s -> s.handleSpecial(player)));
			return;
		}

		if (!player.isCreative()) {
			vars.currentSE -= 20.0;
			// Syncing after the deduction sends the reduced SE to the client.
			vars.syncPlayerVariables(player);
		}

		// エフェクト: 再生と発火
		if (!player.hasEffect(MobEffects.REGENERATION)) {
			// Amplifier 3 is Regeneration IV for 40 ticks, with no ambient flag, no particles, and
			// a visible icon. It is added only while no Regeneration of any level is active.
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 3, false, false, true));
		}

		if (player.level() instanceof ServerLevel level) {
			// Every fifth tick, 5 flames appear around the body's midpoint.
			if (player.tickCount % 5 == 0) {
				level.sendParticles(ParticleTypes.FLAME, player.getRandomX(0.5), player.getY(0.5), player.getRandomZ(0.5), 5, 0.1, 0.5, 0.1, 0.0);
			}
		}
	}
}
