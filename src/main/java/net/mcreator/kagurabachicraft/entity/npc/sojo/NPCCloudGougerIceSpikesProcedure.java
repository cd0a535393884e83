/*
 * Casts an ice-spike ability on the server around the target, or around the caster when there is
 * no target. It first records the ability slot and game tick in the caster's persistent data and
 * announces the cast through InteractionEngine. It then runs four steps in order: raising random
 * ice pillars on nearby ground, walling in each living entity in range with ice, damaging and
 * slowing those entities, and spawning burst particles and a sound. findSpikePositions picks
 * ground cells through findGroundLevel, and every ice block goes through canPlaceIce and
 * NPCCloudGougerIceTerrainHelper so it reverts after 400 ticks.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerIceSpikesProcedure {
	public static void execute(LivingEntity entity, LivingEntity target) {
		// Ice placement, entity queries and particles need a ServerLevel, so a null caster or a
		// client-side call stops here.
		if (entity == null || entity.level().isClientSide()) return;
		if (entity.level() instanceof ServerLevel serverLevel) {
			CompoundTag data = entity.getPersistentData();
			// Both keys are written at the start of every cast, before any world change.
			data.putString("kbc_npc_last_used_ability_slot", "SUPPORTIVE_2");
			data.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
			
			// The caster is still left out of both entity searches by their filters, even when the
			// ability is centred on it.
			Vec3 targetPos = target != null ? target.position() : entity.position();
			int radius = 32; // 32 ブロック範囲
			int spikeCount = 40; // 40 本の氷柱
			// The announced field shape is derived from the radius: max(1.5, 32*0.55) = 17.6 and
			// max(2.0, 32*1.25) = 40.
			InteractionEngine.publishCustomIntent(
					entity,
					"npc_cloud_gouger_ice_spikes_cast",
					InteractionProfileId.FIELD_TRAP,
					InteractionIntentShape.field(Math.max(1.5D, radius * 0.55D), Math.max(2.0D, radius * 1.25D)),
					EnumSet.of(InteractionVerb.FIELD, InteractionVerb.ANCHOR, InteractionVerb.BIND, InteractionVerb.STRUCTURE_SHEAR),
					16
			);
			
			// 1. 氷の柱を地面に生成
			List<BlockPos> spikePositions = findSpikePositions(serverLevel, targetPos, radius, spikeCount);
			// Pillars are placed before encaseEnemies runs, so cells they filled are no longer air
			// or replaceable when that step checks canPlaceIce.
			for (BlockPos pos : spikePositions) {
				generateIceSpike(serverLevel, pos);
			}
			
			// 2. 敵を氷に封じ込める (簡単な実装)
			encaseEnemies(serverLevel, entity, targetPos, radius);
			
			// 3. 範囲ダメージと効果を適用
			applyAreaEffects(serverLevel, entity, targetPos, radius);
			
			// 4. パーティクル演出
			createIceBurstEffect(serverLevel, targetPos, radius);
			// The sound plays at the block containing the centre, not at the caster.
			CombatSoundRouter.playIceGenerate(
					serverLevel,
					BlockPos.containing(targetPos),
					1.1f,
					0.8f,
					SoundSource.HOSTILE
			);
		}
	}
	
	/**
	 * 氷柱の配置場所を決定
	 */
	private static List<BlockPos> findSpikePositions(ServerLevel level, Vec3 center, int radius, int count) {
		List<BlockPos> positions = new ArrayList<>();
		BlockPos centerPos = BlockPos.containing(center);
		RandomSource random = level.getRandom();
		
		// At most count*2 candidates (80 for 40 spikes) are tried, and the loop stops once count
		// positions exist, so the result can hold fewer than count when ground is missing or
		// candidates repeat.
		for (int i = 0; i < count * 2 && positions.size() < count; i++) { // 候補を多めに試す
			double angle = random.nextDouble() * 2 * Math.PI;
			// Distance lies in [2, radius), which keeps pillars off the centre; with radius 32
			// that is 2 to just under 32 blocks.
			double distance = 2.0 + random.nextDouble() * (radius - 2); // 中心から少し離す
			// The int cast truncates toward zero, so 2.9 and -2.9 become 2 and -2, and different
			// angles can land in the same column.
			int x = centerPos.getX() + (int) (Math.cos(angle) * distance);
			int z = centerPos.getZ() + (int) (Math.sin(angle) * distance);
			
			// 地面の高さを取得
			BlockPos groundPos = findGroundLevel(level, x, centerPos.getY(), z);
			// BlockPos compares by coordinates, so a column already chosen is skipped instead of
			// getting a second pillar.
			if (groundPos != null && !positions.contains(groundPos)) { // 重複チェック
				positions.add(groundPos);
			}
		}
		return positions;
	}
	
	/**
	 * 指定した XZ 座標の地面の高さを探す (地面の真上の空気ブロックを返す)
	 */
	private static BlockPos findGroundLevel(ServerLevel level, int x, int startY, int z) {
		// Eleven levels are scanned from startY+5 down to startY-5, top first, so under an
		// overhang the highest solid block with air above it wins; terrain outside this window
		// gives null.
		for (int y = startY + 5; y >= startY - 5; y--) { // 中心の Y 座標の周辺を探す
			BlockPos pos = new BlockPos(x, y, z);
			BlockPos above = pos.above();
			if (!level.getBlockState(pos).isAir() && level.getBlockState(above).isAir()) {
				return above; // 地面の上 (空気ブロック) を返す
			}
		}
		return null; // 地面が見つからない
	}
	
	/**
	 * 1本の氷柱を生成
	 */
	private static void generateIceSpike(ServerLevel level, BlockPos basePos) {
		RandomSource random = level.getRandom();
		int maxHeight = 5; // 氷柱の最大高さ
		// nextInt(4) gives 0 to 3, so height ranges from 2 to 5 blocks.
		int height = 2 + random.nextInt(maxHeight - 1); // 最低2, 最大maxHeight
		boolean diagonal = random.nextFloat() < 0.4; // 40% の確率で斜めになる
		Direction sideDir = diagonal ? Direction.getRandom(random) : null; // 斜める方向
		
		BlockPos currentPos = basePos;
		for (int i = 0; i < height; i++) {
			// The top two layers are blue ice. For height 4, layers 0 and 1 are packed ice and
			// layers 2 and 3 are blue; a height-2 pillar is all blue.
			BlockState iceState = (i >= height - 2) ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState(); // 上部は青氷
			
			// A cell that fails the check is skipped but the column keeps climbing, so a pillar
			// can have gaps.
			if (canPlaceIce(level, currentPos)) {
				BlockState orig = level.getBlockState(currentPos);
				NPCCloudGougerIceTerrainHelper.placeTemporaryIce(level, currentPos, orig, iceState, 400);
				level.sendParticles(ParticleTypes.SNOWFLAKE, currentPos.getX() + 0.5, currentPos.getY() + 0.5, currentPos.getZ() + 0.5, 5, 0.2, 0.2, 0.2, 0.02);
			}
			
			currentPos = currentPos.above(); // 1つ上
			
			// 50% の確率で指定方向へズレる
			if (diagonal && sideDir != null && i > 0 && random.nextFloat() < 0.5) {
				// Because of i > 0, the two lowest blocks always stack straight up; after that,
				// each step shifts one block toward sideDir on a 50% roll.
				currentPos = currentPos.relative(sideDir);
			}
			
			// 途中で分岐氷や枝を生成
			if (i >= 2 && random.nextFloat() < 0.3) {
				// From the third layer on, a 30% roll adds one packed-ice block beside the next
				// cell to fill, since currentPos has already moved up.
				Direction branchDir = Direction.getRandom(random);
				// 下方向は除外
				if (branchDir != Direction.DOWN) {
					// Any direction except DOWN can be chosen, so a branch may also sit directly
					// above that next cell.
					BlockPos branchPos = currentPos.relative(branchDir);
					if (canPlaceIce(level, branchPos)) {
						BlockState orig = level.getBlockState(branchPos);
						NPCCloudGougerIceTerrainHelper.placeTemporaryIce(level, branchPos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
					}
				}
			}
		}
		
		// 先端に青い氷を追加（装飾）
		if (random.nextFloat() < 0.6 && canPlaceIce(level, currentPos)) {
			BlockState orig = level.getBlockState(currentPos);
			NPCCloudGougerIceTerrainHelper.placeTemporaryIce(level, currentPos, orig, Blocks.BLUE_ICE.defaultBlockState(), 400);
		}
	}
	
	/**
	 * 指定位置に氷ブロックを配置可能か判定
	 */
	private static boolean canPlaceIce(ServerLevel level, BlockPos pos) {
		// 空気、植物、液体などに設置可能とする
		BlockState state = level.getBlockState(pos);
		// Only air or states the game marks replaceable (such as tall grass or water) pass, so
		// solid blocks are never overwritten by this ability.
		return state.isAir() || state.canBeReplaced();
	}
	
	/**
	 * 敵を氷で封じ込める
	 */
	private static void encaseEnemies(ServerLevel level, LivingEntity caster, Vec3 center, int radius) {
		RandomSource random = level.getRandom();
		// 敵を検索 (キャスター以外)
		AABB searchArea = new AABB(center, center).inflate(radius, radius / 2, radius); // 縦横比を調整
		// The box reaches radius blocks horizontally but only radius/2 = 16 vertically, and the
		// filter catches every living entity except the caster, not only hostile ones.
		List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e != caster && e.isAlive());
		
		for (LivingEntity enemy : enemies) {
			// 敵の周囲に氷を配置
			BlockPos enemyPos = enemy.blockPosition();
			// 足元を除いて4方向にランダムに氷を配置
			for (Direction dir : new Direction[]{
					Direction.NORTH,
					Direction.SOUTH,
					Direction.EAST,
					Direction.WEST
			}) {
				// Each of the four foot-level neighbours gets its own 60% roll, so an entity ends
				// up with zero to four walls.
				if (random.nextFloat() < 0.6f) { // 60% の確率で配置
					BlockPos icePos = enemyPos.relative(dir);
					if (canPlaceIce(level, icePos)) {
						BlockState orig = level.getBlockState(icePos);
						NPCCloudGougerIceTerrainHelper.placeTemporaryIce(level, icePos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
						level.sendParticles(ParticleTypes.SNOWFLAKE, icePos.getX() + 0.5, icePos.getY() + 0.5, icePos.getZ() + 0.5, 5, 0.2, 0.2, 0.2, 0.03);
					}
				}
			}
			// 頭上にも可能性
			if (random.nextFloat() < 0.4f) {
				// The cell two above the feet sits over a two-block-tall entity's head; the
				// entity's own cells are never filled.
				BlockPos abovePos = enemyPos.above(2);
				if (canPlaceIce(level, abovePos)) {
					BlockState orig = level.getBlockState(abovePos);
					NPCCloudGougerIceTerrainHelper.placeTemporaryIce(level, abovePos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
				}
			}
		}
	}
	
	/**
	 * ダメージと凍結の蓄積を適用
	 */
	private static void applyAreaEffects(ServerLevel level, LivingEntity caster, Vec3 center, int radius) {
		// Same box and filter as encaseEnemies, queried again after the ice has been placed.
		AABB effectArea = new AABB(center, center).inflate(radius, radius / 2, radius); // 縦横比を調整
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, effectArea, e -> e != caster && e.isAlive());
		
		for (LivingEntity target : targets) {
			// ダメージ
			float damage = DamageHelper.calculate(caster, 5.6F, DamageHelper.DamageType.SORCERY) * 0.25F;
			// Each target takes a quarter of DamageHelper's sorcery value for base 5.6, tagged
			// cloud_gouger_ice_spikes.
			AttackData.dealDamage(caster, target, damage, "cloud_gouger_ice_spikes", null);
			
			// Adds 20 ticks to the existing frozen counter instead of replacing it, so repeated
			// casts accumulate.
			target.setTicksFrozen(target.getTicksFrozen() + 20); // 20 ティック分の凍結を付与
			
			// 追加効果 (弱体化と鈍足)
			target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20, 1, false, true, true)); // 1秒間 弱体化 II
			// Both effects last 20 ticks; amplifiers count from zero, so 1 is level II and 2 is
			// level III.
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 2, false, true, true)); // 1秒間 鈍足 III
		}
	}
	
	/**
	 * ビジュアルエフェクト
	 */
	private static void createIceBurstEffect(ServerLevel level, Vec3 center, int radius) {
		// 中心からのバースト
		for (int i = 0; i < radius * 15; i++) {
			// radius*15 = 480 points, each sending 2 ICE particles, spread over a disc of up to
			// radius blocks and 0 to 3 blocks above the centre.
			double angle = Math.random() * 2 * Math.PI;
			double distance = Math.random() * radius;
			double x = center.x + Math.cos(angle) * distance;
			double z = center.z + Math.sin(angle) * distance;
			double y = center.y + Math.random() * 3; // 少し高めまで
			level.sendParticles(KagurabachiCraftModParticleTypes.ICE.get(),
					x,
					y,
					z,
					2,
					0.2,
					0.2,
					0.2,
					0.1);
		}
		// 地面からの吹き出し
		level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 1, center.z, radius * 10, radius / 2, radius / 4, radius / 2, 0.1);
		// With int radius 32, the snowflake burst above uses integer-divided spreads of 16, 8 and
		// 16; these three zero-spread explosion particles mark the centre.
		level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 1, center.z, 3, 0, 0, 0, 0); // 白い煙風
	}
}
