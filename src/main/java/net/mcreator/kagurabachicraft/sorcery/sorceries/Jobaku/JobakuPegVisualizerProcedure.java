package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Отображает визуализацию колышков Jobaku
 * Показывает тёмные столбы дыма над колышками
 */
public class JobakuPegVisualizerProcedure {

	/**
	 * Рисует визуализацию колышков Jobaku, вызывается каждый тик
	 */
	public static void tick(Player player) {
		// Particles must be spawned from the server; on the client the level cannot be cast to
		// ServerLevel, so this tick is skipped there.
		if (player == null || player.level().isClientSide()) {
			return;
		}

		// Загружаем NBT данные
		CompoundTag nbt = player.getPersistentData();

		// Проверяем количество колышков
		int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
		// A missing count reads as 0, so players who never placed a peg exit here.
		if (pegCount == 0) {
			// Нет колышков, ничего не делаем
			return;
		}

		// The cast holds because the client-side case returned above.
		ServerLevel serverLevel = (ServerLevel) player.level();

		// Рисуем столбы дыма над каждым колышком
		for (int pegIndex = 1; pegIndex <= pegCount; pegIndex++) {
			// Peg indices are 1-based, matching the keys cleared by the utility ability (1 to 4).
			Vec3 pegPos = getPegPosition(nbt, pegIndex);
			// A count larger than the stored pegs leaves gaps; those indices are skipped rather
			// than drawn at the origin.
			if (pegPos == null) {
				continue;
			}

			// Создаём столб дыма над колышком
			// Используем несколько частиц вдоль вертикальной линии над колышком
			// Локальная высота: от 0 до 0.35 блока над колышком
			for (double y = 0; y <= 0.35; y += 0.1) {
				// Создаём чёрные частицы пыли для дыма
				serverLevel.sendParticles(
						new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 0.3f),
						pegPos.x + (Math.random() - 0.5) * 0.08,
						pegPos.y + y,
						pegPos.z + (Math.random() - 0.5) * 0.08,
						1, 0.01, 0.01, 0.01, 0.0
				);
			}
		}
	}

	/**
	 * Получает позицию колышка из NBT
	 */
	private static Vec3 getPegPosition(CompoundTag nbt, int pegIndex) {
		// Only the X key is checked; a missing Y or Z would read as 0.0.
		if (!nbt.contains(JobakuNbtKeys.pegX(pegIndex))) {
			return null;
		}

		double x = nbt.getDouble(JobakuNbtKeys.pegX(pegIndex));
		double y = nbt.getDouble(JobakuNbtKeys.pegY(pegIndex));
		double z = nbt.getDouble(JobakuNbtKeys.pegZ(pegIndex));

		return new Vec3(x, y, z);
	}
}
