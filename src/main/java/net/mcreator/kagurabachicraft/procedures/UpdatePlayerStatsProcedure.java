package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public class UpdatePlayerStatsProcedure {
	/**
	 * Sets maxSE from mastery level 0 to 10; the double is truncated, so 2.9 counts as level 2,
	 * and any value outside 0 to 10 gives 0.
	 */
	public static void execute(Entity entity) {
		if (entity instanceof Player player) {
			// Datos adjuntos del jugador
			KagurabachiCraftModVariables.PlayerVariables data = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

			double se = data.seMastery;

			// Lógica de asignación directa basada en el nivel SE
			// Se convierte a int porque 'seMastery' es un double
			switch ((int) se) {
				case 0:
					data.maxSE = 0;
					break;
				case 1:
					data.maxSE = 1000;
					break;
				case 2:
					data.maxSE = 2000;
					break;
				case 3:
					data.maxSE = 3000;
					break;
				case 4:
					data.maxSE = 4000;
					break;
				case 5:
					// From level 5 on, each level adds 2000 or more: 6000, 8000, 10000, 12500,
					// 15000, then 20000.
					data.maxSE = 6000;
					break;
				case 6:
					data.maxSE = 8000;
					break;
				case 7:
					data.maxSE = 10000;
					break;
				case 8:
					data.maxSE = 12500;
					break;
				case 9:
					data.maxSE = 15000;
					break;
				case 10:
					data.maxSE = 20000;
					break;
				default:
					data.maxSE = 0;
					break;
			}

			// Clampear el SE actual si el nuevo max es menor
			if (data.currentSE > data.maxSE) {
				data.currentSE = data.maxSE;
			}

			// Sincronizar las variables del jugador
			data.syncPlayerVariables(player);
		}
	}

	// Suscriptores por separado
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Runs on login and respawn so maxSE always matches mastery before the first sync.
		execute(event.getEntity());
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		execute(event.getEntity());
	}
}
