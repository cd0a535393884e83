/*
 * Drives the slam attack and the hard-landing shockwaves for players, using flags in the player's
 * persistent data as shared state. A server-side tick handler runs execute every tick. Outside
 * combat mode it clears the slam flags, and during an accelerated fall it adds trail particles.
 * While isSlammingDown is set it waits for the rise to end and gives one dash along the look
 * direction; on the first collision it clears the flags, damages and knocks back nearby living
 * entities, and breaks tagged blocks around the impact. doLandingEffect is a separate entry point
 * that scales crater size, damage and knockback from a fall distance.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class HandleSlamImpactProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Client ticks are skipped so that damage, block breaking and particles come only from the
        // server.
        if (player == null || player.level().isClientSide()) return;

        execute(player);
    }

    // 通常の叩きつけ処理を担当する
    public static void execute(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Leaving combat mode cancels any slam in progress, so a later slam starts with a fresh
        // dash.
        if (!nbt.getBoolean("CombatMode")) {
            nbt.remove("isSlammingDown");
            nbt.remove("hasSlamDashed");
            return;
        }
        
        // When accelerated falling happens without an active slam, it only adds trail particles;
        // the SonicBoom is limited to game ticks divisible by 5, about four per second.
        if (nbt.getBoolean("is_accelerated_fall") && !nbt.getBoolean("isSlammingDown")) {
			if (player.level() instanceof ServerLevel _level) {
				double centerX = player.getX();
				double centerY = player.getY() + 0.5;
				double centerZ = player.getZ();

				// 雲パーティクルを出して、衝撃の余韻を表現
				_level.sendParticles(ParticleTypes.CLOUD, centerX, centerY, centerZ, 3, 0.2, 0.05, 0.2, 0.02);
				
				
				// 5tickごとに1回、SonicBoomのパーティクルを1個だけ出す
				if (player.level().getGameTime() % 5 == 0) {
					_level.sendParticles(ParticleTypes.SONIC_BOOM, centerX, centerY, centerZ, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        if (nbt.getBoolean("isSlammingDown")) {
            // While the player is airborne and moving upward the slam stays pending; the dash and
            // impact checks start on the first tick the player is level, falling or grounded.
            if (!player.onGround() && player.getDeltaMovement().y > 0) return;

            // hasSlamDashed makes the dash a one-time step per slam; it is cleared together with
            // isSlammingDown on impact.
            if (!nbt.getBoolean("hasSlamDashed")) {
                nbt.putBoolean("hasSlamDashed", true);
                Vec3 slamDashForce = player.getLookAngle().scale(2.5);
                player.setDeltaMovement(slamDashForce);
                // Resetting fallDistance restarts vanilla fall-damage accounting from the dash
                // point, and hurtMarked makes the server send the overwritten velocity to the
                // client.
                player.fallDistance = 0;
                player.hurtMarked = true;
                
				if (player.level() instanceof ServerLevel _level) {
					_level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1, player.getZ(), 10, 0.5, 0.2, 0.5, 0.1);
				}
			}

            // 落下中のパーティクル
			boolean isAccelerated = nbt.getBoolean("is_accelerated_fall");
			if (player.level() instanceof ServerLevel _level) {
				// 落下中のソニックブームを追加
				// 加速落下中は派手に（多め、大きめ）、通常時は抑えめ（少なめ、小さめ）に発生させる
				int particleCount = isAccelerated ? 3 : 1;
				double spread = isAccelerated ? 0.1 : 0.05;
                
				_level.sendParticles(ParticleTypes.SONIC_BOOM, 
					player.getX(), 
					player.getY(0.5),
					player.getZ(), 
					particleCount, 0, 0, 0, spread);

				// 加速落下時のみ、追加で炎を足元付近に発生
				if (isAccelerated) {
					_level.sendParticles(ParticleTypes.FLAME,
						player.getX(),
						player.getY(0.2),
						player.getZ(),
						5, 0.1, 0.01, 0.1, 0.01);
				}
			}

            // Any collision ends the slam, including hitting a wall mid-dash, so the flags are
            // cleared first and the impact runs only once.
            if (player.horizontalCollision || player.verticalCollision || player.onGround()) {
                nbt.remove("isSlammingDown");
                nbt.remove("hasSlamDashed");
                PlayerAnimationUtils.playAnimation(player, "fall1", true);

                LevelAccessor world = player.level();
                Vec3 startVec = player.getEyePosition(1.0f);
                // The impact point comes from a 3-block ray cast from the eyes along the current
                // motion; if nothing is hit, the result still carries the block at the ray's end,
                // so the effects land there.
                Vec3 endVec = startVec.add(player.getDeltaMovement().normalize().scale(3.0));
                ClipContext context = new ClipContext(startVec, endVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
                BlockHitResult rayTraceResult = world.clip(context);
                BlockPos impactPos = rayTraceResult.getBlockPos();
                RandomSource random = world.getRandom();
                ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

                world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);
                
				if (world instanceof ServerLevel _level) {
					_level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 1, impactPos.getZ() + 0.5, 2, 0.0, 0.0, 0.0, 0.0);
					// 150 block particles are scattered over a 10 by 10 area centred on the
					// impact, using the state of the impact block.
					for (int i = 0; i < 150; i++) {
						_level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, world.getBlockState(impactPos)), impactPos.getX() + 0.5 + (random.nextDouble() - 0.5) * 10, impactPos.getY() + 1, impactPos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 10, 1, 0, 0, 0, 0.1);
                    }
                }
                
                int radius = 5;
                // Entities are searched in a box that reaches 5 blocks horizontally and 3
                // vertically from the impact block, excluding the player and spectators.
                AABB effectBox = new AABB(impactPos).inflate(radius, 3, radius);
                List<Entity> entitiesInArea = world.getEntities(player, effectBox, e -> !e.isSpectator() && e instanceof LivingEntity);
                if (!entitiesInArea.isEmpty()) {
					// 1. プレイヤーの各スキル習熟度を取得する
					double handToHandMastery = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).HandToHandMastery;
					double seMastery = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery;
					
					// 2. 基礎威力「10」を基準に、各習熟度を加算して最終的なダメージを計算する
					//    HandToHandSkillの上昇による武器ダメージの伸びを考慮
					double baseDamage = 10.0; 
					// Worked example: HandToHandMastery 2 and seMastery 4 give 10 × 1.5 + 4 × 0.5
					// = 17 damage, or 25.5 during an accelerated fall.
					double handToHandBonus = baseDamage * (1.0 + handToHandMastery * 0.25); // HandToHandSkill Lv.2(2.0)でダメージ1.5倍, Lv.3(3.0)で1.75倍...の強化倍率
					double spiritualEnergyBonus = seMastery * 0.5; // seMasteryが上がると追加ダメージ
					float damageAmount = (float)(handToHandBonus + spiritualEnergyBonus);

                    // 加速落下による追加ダメージ
                    if (nbt.getBoolean("is_accelerated_fall")) {
						damageAmount *= 1.5f;
                    }
                
                    DamageSource damageSource = player.level().damageSources().playerAttack(player);
                    for (Entity target : entitiesInArea) {
                        target.hurt(damageSource, damageAmount);
                        // Knockback points horizontally away from the impact block's centre, with
                        // a fixed 1.0 upward; setDeltaMovement replaces the target's current
                        // motion instead of adding to it.
                        Vec3 center = Vec3.atCenterOf(impactPos);
                        Vec3 knockbackDirection = target.position().subtract(center).normalize();
                        float knockbackStrength = nbt.getBoolean("is_accelerated_fall") ? 1.2f : 0.8f;
                        target.setDeltaMovement(knockbackDirection.x * knockbackStrength, 1.0, knockbackDirection.z * knockbackStrength);
                        target.hurtMarked = true;
                    }
                }
                
                // Blocks are scanned in an 11×11×3 box running from two layers below the impact up
                // to its level. Only blocks within 5 blocks in straight-line distance and in the
                // breakable_by_impact tag are destroyed, with drops.
                BlockPos.betweenClosedStream(impactPos.offset(-radius, -2, -radius), impactPos.offset(radius, 0, radius)).forEach(p -> {
					if (p.distSqr(impactPos) <= radius * radius && world.getBlockState(p).is(BlockTags.create(breakableTag))) {
						world.destroyBlock(p, true, player);
					}
				});
            }
        }
    }

    public static void doLandingEffect(Player player, float fallDistance) {
        // All three values grow from a fall distance of 5. A fall of 15 gives radius 8, depth 3
        // and damage 5; below 5 the radius drops under 3 and the damage goes negative.
        double radius = Math.min(3.0 + (fallDistance - 5.0f) / 2.0, 10.0);
        int depth = (int) Math.min(1 + (fallDistance - 5.0f) / 5.0f, 3);
        float damage = (fallDistance - 5.0f) * 0.5f;

        CompoundTag nbt = player.getPersistentData();
        boolean isAccelerated = nbt.getBoolean("is_accelerated_fall");
        // An accelerated fall turns the same example into radius 10.4, depth 4 and damage 7.5; the
        // 1.3 factor can push the radius past the earlier cap of 10.
        if (isAccelerated) {
            radius *= 1.3;
            depth = Math.min(depth + 1, 4);
            damage *= 1.5f;
        }

        PlayerAnimationUtils.playAnimation(player, "fall1", true);
        
        LevelAccessor world = player.level();
        BlockPos impactPos = player.blockPosition();
		world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, isAccelerated ? 2.0f : 1.5f, isAccelerated ? 0.9f : 1.0f);
		if (world instanceof ServerLevel _level) {
			_level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 1, impactPos.getZ() + 0.5, (isAccelerated ? 4 : 2), 0.0, 0.0, 0.0, 0.0);
		}

        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
        
        RandomSource random = world.getRandom();
        // The loop bounds truncate the radius while the circle test uses the full value, so a
        // radius of 10.4 scans columns from -10 to 10.
        for (int x = -(int) radius; x <= (int) radius; x++) {
            for (int z = -(int) radius; z <= (int) radius; z++) {
                if (x * x + z * z <= radius * radius) {
                    // Each column is scanned from the landing block's layer down to depth layers
                    // below it, so depth 3 covers four layers.
                    for (int y = 0; y >= -depth; y--) {
                        BlockPos breakPos = impactPos.offset(x, y, z);
                        BlockState brokenState = world.getBlockState(breakPos);
                        if (brokenState.is(BlockTags.create(breakableTag))) {
                            world.destroyBlock(breakPos, true, player);
							// 破壊前のブロック状態でパーティクルを出す
							if (world instanceof ServerLevel _level) {
								_level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, brokenState), breakPos.getX() + 0.5, breakPos.getY() + 0.5, breakPos.getZ() + 0.5, (isAccelerated ? 10 : 5), (random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.5, 0.1);
                            }
                        }
                    }
                }
            }
        }

        // Targets are searched in a box inflated by the scaled radius horizontally and by 2 blocks
        // vertically, excluding the player and spectators.
        AABB effectBox = new AABB(impactPos).inflate(radius, 2.0, radius);
        List<Entity> entitiesInArea = world.getEntities(player, effectBox, e -> !e.isSpectator() && e instanceof LivingEntity);
        DamageSource damageSource = player.level().damageSources().playerAttack(player);
        for (Entity target : entitiesInArea) {
            target.hurt(damageSource, damage);
            Vec3 center = new Vec3(impactPos.getX() + 0.5, impactPos.getY() + 0.5, impactPos.getZ() + 0.5);
            Vec3 knockbackDirection = target.position().subtract(center).normalize();
            // Knockback strength grows by 0.05 for each block of fall beyond 5; the 15-block fall
            // gives 1.2, or 1.8 when accelerated, with a fixed 0.5 upward.
            double strength = 0.7 + (fallDistance - 5.0f) * 0.05;
            if (isAccelerated) strength *= 1.5;
            target.setDeltaMovement(knockbackDirection.x * strength, 0.5, knockbackDirection.z * strength);
            target.hurtMarked = true;
        }
    }
}
