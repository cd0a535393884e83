package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Рисует щупальца заклинания Jobaku от колышков к центру фигуры и захваченным существам
 */
public class JobakuTendrilsRendererProcedure {

	/**
	 * Настраиваемые параметры
	 */
	private static final double WAVE_AMPLITUDE = 0.4;     // Амплитуда волн (как далеко отклоняются частицы)
	/**
	 * With 4.0 the sine argument covers 4π along the tendril, which is two full waves.
	 */
	private static final double WAVE_FREQUENCY = 4.0;     // Частота волн (сколько волн на щупальце)

	/**
	 * Рисует щупальца Jobaku
	 * Вызывается каждый тик
	 */
	public static void tick(Player sourcePlayer) {
		// Runs only on the server so that the ServerLevel cast below is valid.
		if (sourcePlayer == null || sourcePlayer.level().isClientSide()) {
			return;
		}

		// Загружаем NBT данные
		CompoundTag nbt = sourcePlayer.getPersistentData();
		ServerLevel serverLevel = (ServerLevel) sourcePlayer.level();
		long gameTime = sourcePlayer.level().getGameTime();

		// Получаем позиции всех колышков
		Vec3[] pegPositions = JobakuGeometryHelper.getAllPegPositions(nbt);
		// Without pegs there is neither a source nor a center to draw toward.
		if (pegPositions == null || pegPositions.length == 0) {
			return;
		}

		// Получаем центр фигуры (верхушка конуса)
		Vec3 center = JobakuGeometryHelper.calculateCenter(pegPositions);
		if (center == null) {
			return;
		}

		// Получаем захваченные сущности
		ListTag trappedEntities = nbt.getList(JobakuNbtKeys.TRAPPED_ENTITIES, 10); // 10 = CompoundTag type

		// Рисуем щупальца от каждого колышка
		for (int pegIdx = 0; pegIdx < pegPositions.length; pegIdx++) {
			// The helper array may contain null entries for missing pegs, so these are skipped
			// individually.
			Vec3 pegPos = pegPositions[pegIdx];
			if (pegPos == null) continue;

			// Рисуем щупальце от колышка к каждой захваченной сущности
			for (int i = 0; i < trappedEntities.size(); i++) {
				CompoundTag entityTag = trappedEntities.getCompound(i);
				// Each entry is expected to hold a "uuid" tag.
				UUID entityUUID = entityTag.getUUID("uuid");

				// Находим сущность по UUID
				Entity entity = serverLevel.getEntity(entityUUID);
				// An entity in another dimension, unloaded or dead is not found or is skipped, so
				// only the center tendril is drawn for it.
				if (entity != null && entity.isAlive()) {
					// Рисуем волнистое щупальце к центру сущности (не к ногам)
					Vec3 entityCenter = entity.position().add(0, entity.getBbHeight() / 2, 0);
					// Drawn once per peg per trapped entity, so particle count grows as pegs times
					// entities.
					drawTendril(serverLevel, pegPos, entityCenter, gameTime);
				}
			}

			// Также рисуем от каждого колышка к центру фигуры
			drawTendril(serverLevel, pegPos, center, gameTime);
		}
	}

	/**
	 * Рисует волнистое щупальце от from к to
	 */
	private static void drawTendril(ServerLevel level, Vec3 from, Vec3 to, long gameTime) {
		// Вычисляем направление и дистанцию
		Vec3 direction = to.subtract(from);
		double distance = direction.length();

		// Below 0.1 blocks the direction is close to zero and normalize would be unreliable, so
		// nothing is drawn.
		if (distance < 0.1) {
			return; // Слишком близко
		}

		direction = direction.normalize();

		// Получаем перпендикулярный вектор для смещения
		Vec3 perpendicular = JobakuGeometryHelper.getPerpendicular(direction);

		// Количество частиц зависит от длины щупальца
		// ~1 частица на 0.15 блока для тонкого эффекта дыма
		int steps = (int) Math.max(10, distance / 0.15);
		// At least 10 steps; an example: a 3-block tendril gives 3 / 0.15 = 20 steps of 0.05 each.
		double stepSize = 1.0 / steps;

		// Рисуем синусоидальные волны с помощью 1 частицы на позицию
		for (double t = 0; t <= 1.0; t += stepSize) {
			// Основная позиция на линии
			Vec3 basePos = from.lerp(to, t);

			// Вычисляем синусоидальное смещение
			double waveOffset = Math.sin(t * Math.PI * WAVE_FREQUENCY + gameTime * 0.1) * WAVE_AMPLITUDE;

			// Добавляем смещение перпендикулярно направлению
			// Вращаем перпендикулярный вектор для создания спирального эффекта
			double spiralAngle = t * Math.PI * 6 + gameTime * 0.05; // 3 полных оборота на длину
			// yRot rotates only about the Y axis; the phase goes through 6π (3 turns) along the
			// length and moves over time via gameTime.
			Vec3 perpRotated = perpendicular.yRot((float) spiralAngle);

			// The offset is the sine value scaled by 0.4, so particles stray at most 0.4 blocks
			// from the line.
			Vec3 particlePos = basePos.add(perpRotated.scale(waveOffset));

			// Рисуем тёмную частицу (1 частица на позицию)
			level.sendParticles(
				new DustParticleOptions(
					new Vector3f(0.0f, 0.0f, 0.0f),  // Чёрный цвет
					0.3f     // Меньший размер
				),
				particlePos.x,
				particlePos.y,
				particlePos.z,
				1,      // Только 1 частица на позицию
				0.01, 0.01, 0.01,  // Минимальное разбросание
				0.0     // Скорость 0
			);
		}
	}
}
