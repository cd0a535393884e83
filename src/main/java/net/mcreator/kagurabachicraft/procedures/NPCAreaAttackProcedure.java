/*
 * Performs one step of an NPC melee combo. On a server level it first draws particle trails for
 * the swing, then it damages each living, non-allied entity inside a box ahead of the attacker. A
 * SwordItem in the main hand selects a jittered Bezier slash drawn in the attacker's local frame,
 * a longer and wider box, and the sword damage table; anything else selects a curved strike line,
 * a smaller box and the unarmed table. DamageHelper scales the damage once per call, and
 * knockback, sound and hit particles follow only for targets whose hurt call succeeds.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCAreaAttackProcedure {

    public static void execute(LevelAccessor world, LivingEntity attacker, int comboStep) {
        boolean isSwordAttack = attacker.getMainHandItem().getItem() instanceof SwordItem;

        if (world instanceof ServerLevel serverLevel) {
            RandomSource random = serverLevel.getRandom();
            if (isSwordAttack) {
                Vec3 start = null, control = null, end = null;
                // Points are in local coordinates: x to the attacker's right, y up and z forward
                // from just below the eyes. Any step outside 1 to 5, including 0, uses the default
                // shallow horizontal arc.
                switch (comboStep) {
                    case 1: start = new Vec3(1.8, 0.2, 3.5); control = new Vec3(0, 1.2, 4.5); end = new Vec3(-1.8, 0.2, 3.5); break;
                    case 2: start = new Vec3(0.2, 2.0, 3.8); control = new Vec3(0, 0.5, 4.5); end = new Vec3(-0.2, -1.0, 3.8); break;
                    case 3: start = new Vec3(-1.8, 1.8, 3.5); control = new Vec3(0, 0.5, 4.5); end = new Vec3(1.8, -0.8, 3.5); break;
                    case 4: start = new Vec3(1.8, 1.8, 3.5); control = new Vec3(0, 0.5, 4.5); end = new Vec3(-1.8, -0.8, 3.5); break;
                    case 5:
                        // Combo 5 draws two crossing diagonal slashes
                        Vec3 startA = new Vec3(-1.8, 1.8, 3.5), controlA = new Vec3(0, 0.6, 4.8), endA = new Vec3(1.8, -0.8, 3.5);
                        // The first diagonal is drawn here with 20 particles; the crossing one is
                        // drawn with 25 by the shared call below.
                        drawRandomizedSlash(serverLevel, attacker, startA, controlA, endA, 20, false, random);

                        start = new Vec3(1.8, 1.8, 3.5);
                        control = new Vec3(0, 0.6, 4.8);
                        end = new Vec3(-1.8, -0.8, 3.5);
                        break;
                    default: start = new Vec3(1.5, 0.2, 3.5); control = new Vec3(0, 0.8, 4.5); end = new Vec3(-1.5, 0.2, 3.5); break;
                }
                if (start != null) {
                    drawRandomizedSlash(serverLevel, attacker, start, control, end, 25, false, random);
                }
            } else {
                drawUnarmedStrikeLines(serverLevel, attacker, comboStep, false);
            }
        }

        double distance = isSwordAttack ? 4.5 : 3.5;
        double size = isSwordAttack ? 1.0 : 0.8;
        Vec3 lookVec = attacker.getLookAngle();
        Vec3 startPos = attacker.getEyePosition(1.0F);
        // The box runs from the eyes to the point distance blocks along the look vector, then
        // grows by size on every side. Looking straight along an axis, a sword box reaches 5.5
        // blocks ahead and 1.0 behind the eyes. Because the box is axis-aligned, a diagonal look
        // also makes it wider sideways.
        AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(size);

        // Passing the attacker leaves it out of the results. The filter then drops spectators,
        // non-living entities and the attacker's allies.
        List<Entity> entitiesInArea = world.getEntities(attacker, attackBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));

        if (!entitiesInArea.isEmpty()) {
            double baseDamage;
            if (isSwordAttack) {
                // Sword damage rises to 4.0 on step 5. Unarmed damage peaks at 3.0 on step 4, and
                // step 5 falls back to the default 1.0.
                switch (comboStep) {
                    case 1: case 2: baseDamage = 1.5; break;
                    case 3: baseDamage = 2.0; break;
                    case 4: baseDamage = 2.5; break;
                    case 5: baseDamage = 4.0; break;
                    default: baseDamage = 1.5; break;
                }
            } else {
                switch (comboStep) {
                    case 1: baseDamage = 1.0; break;
                    case 2: case 3: baseDamage = 1.5; break;
                    case 4: baseDamage = 3.0; break;
                    default: baseDamage = 1.0; break;
                }
            }

            // Computed once before the loop, so every target in the box takes the same amount.
            float finalDamage = DamageHelper.calculate(attacker, baseDamage, isSwordAttack ? DamageHelper.DamageType.SWORD : DamageHelper.DamageType.UNARMED);
            DamageSource damageSource = attacker.level().damageSources().mobAttack(attacker);

            for (Entity target : entitiesInArea) {
                // Effects follow only when hurt returns true, so a target that takes no damage
                // gets no knockback, sound or particles.
                if (target instanceof LivingEntity livingTarget && livingTarget.hurt(damageSource, finalDamage)) {
                    if (isSwordAttack) {
                        // Knockback follows the attacker's horizontal look direction. Unarmed hits
                        // push twice as far sideways (0.2 against 0.1), and both lift the target
                        // by 0.1.
                        livingTarget.push(lookVec.x * 0.1, 0.1, lookVec.z * 0.1);
                        world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 1.2F);
                        if (world instanceof ServerLevel serverLevel) {
                            playSwordHitEffect(serverLevel, livingTarget, false);
                        }
                    } else {
                        livingTarget.push(lookVec.x * 0.2, 0.1, lookVec.z * 0.2);
                        world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0F, 1.0F);
                        if (world instanceof ServerLevel serverLevel) {
                            Vec3 hitPos = livingTarget.position().add(0, livingTarget.getBbHeight() / 2, 0);
                            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, hitPos.x, hitPos.y, hitPos.z, 1, 0, 0, 0, 0);
                            serverLevel.sendParticles(ParticleTypes.POOF, hitPos.x, hitPos.y, hitPos.z, 25, 0.3, 0.3, 0.3, 0.1);
                        }
                    }
                }
            }
        } else if (isSwordAttack) {
            // A sword swing that hits nothing still plays a quieter, higher-pitched sweep; an
            // unarmed miss makes no sound.
            world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.5F);
        }
    }

    /**
     * Each of the three points moves by less than 0.25 on each axis, so repeated swings of the
     * same step look slightly different.
     */
    private static void drawRandomizedSlash(ServerLevel level, LivingEntity attacker, Vec3 start, Vec3 control, Vec3 end, int particleCount, boolean isFiery, RandomSource random) {
        float jitter = 0.5F;
        Vec3 startOffset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);
        Vec3 controlOffset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);
        Vec3 endOffset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);

        Vec3 finalStart = start.add(startOffset);
        Vec3 finalControl = control.add(controlOffset);
        Vec3 finalEnd = end.add(endOffset);

        drawSlashWithBezierCurve(level, attacker, finalStart, finalControl, finalEnd, particleCount, isFiery);
    }

    private static void drawSlashWithBezierCurve(ServerLevel level, LivingEntity attacker, Vec3 start, Vec3 control, Vec3 end, int particleCount, boolean isFiery) {
        // The anchor sits 0.2 below the eyes, and the right vector is look × up, normalised; each
        // local point is mapped along these three axes.
        Vec3 anchor = attacker.getEyePosition(0.0F).subtract(0.0, 0.2, 0.0);
        Vec3 lookVec = attacker.getLookAngle();
        Vec3 upVec = new Vec3(0, 1, 0);
        Vec3 rightVec = lookVec.cross(upVec).normalize();

        // Draws particleCount + 1 points, with t running from 0 to 1 inclusive. For step 1 without
        // jitter, t = 0.5 gives local (0, 0.7, 4.0), which is 4 blocks ahead and 0.7 above the
        // anchor.
        for (int i = 0; i <= particleCount; i++) {
            float t = (float) i / particleCount;
            double x = Math.pow(1 - t, 2) * start.x + 2 * (1 - t) * t * control.x + Math.pow(t, 2) * end.x;
            double y = Math.pow(1 - t, 2) * start.y + 2 * (1 - t) * t * control.y + Math.pow(t, 2) * end.y;
            double z = Math.pow(1 - t, 2) * start.z + 2 * (1 - t) * t * control.z + Math.pow(t, 2) * end.z;

            Vec3 localPos = new Vec3(x, y, z);
            Vec3 worldPos = anchor.add(rightVec.scale(localPos.x)).add(upVec.scale(localPos.y)).add(lookVec.scale(localPos.z));

            if (isFiery) {
                level.sendParticles(ParticleTypes.FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
                if (i % 5 == 0) {
                    level.sendParticles(ParticleTypes.LAVA, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.0);
                }
            } else {
                level.sendParticles(ParticleTypes.END_ROD, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.0);
                // With 25 as the count, i runs from 0 to 25, giving 26 END_ROD and 7 FIREWORK
                // particles (i = 0, 4, … 24).
                if (i % 4 == 0) {
                    level.sendParticles(ParticleTypes.FIREWORK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
                }
            }
        }
    }

    private static void playSwordHitEffect(ServerLevel level, LivingEntity target, boolean isFiery) {
        RandomSource random = level.getRandom();
        float angle = random.nextFloat() * 180.0F;
        Vec3 axis = new Vec3(0, 1, 0).yRot((float) Math.toRadians(angle));

        // Places five particles at offsets -0.4 to 0.4, in steps of 0.2, along axis, centred at
        // the target's mid-height.
        for (int i = -2; i <= 2; i++) {
            double offset = i * 0.2;
            Vec3 particlePos = target.position().add(0, target.getBbHeight() / 2, 0).add(axis.scale(offset));
            level.sendParticles(isFiery ? ParticleTypes.FLAME : ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0.0);
        }
    }

    private static void drawUnarmedStrikeLines(ServerLevel level, LivingEntity attacker, int comboStep, boolean isFiery) {
        Vec3 anchor = attacker.getEyePosition(0.0F).subtract(0.0, 0.4, 0.0);
        Vec3 lookVec = attacker.getLookAngle();
        Vec3 upVec = new Vec3(0, 1, 0);
        Vec3 rightVec = lookVec.cross(upVec).normalize();
        RandomSource random = level.getRandom();

        int side = (comboStep % 2 == 0) ? 1 : -1;

        Vec3 start = anchor.add(rightVec.scale(1.2 * side));
        // The control point sits 1.5 blocks ahead with a random sideways and vertical shift of up
        // to 0.75, so each strike bends differently; the line ends 3 blocks ahead.
        Vec3 control = anchor.add(lookVec.scale(1.5))
                .add(rightVec.scale((random.nextFloat() - 0.5) * 1.5 * side))
                .add(0, (random.nextFloat() - 0.5) * 1.5, 0);
        Vec3 end = anchor.add(lookVec.scale(3.0));

        // Unlike the slash, these curve points are already world positions, and 16 particles are
        // drawn along them.
        for (int i = 0; i <= 15; i++) {
            float t = (float) i / 15;
            double x = Math.pow(1 - t, 2) * start.x + 2 * (1 - t) * t * control.x + Math.pow(t, 2) * end.x;
            double y = Math.pow(1 - t, 2) * start.y + 2 * (1 - t) * t * control.y + Math.pow(t, 2) * end.y;
            double z = Math.pow(1 - t, 2) * start.z + 2 * (1 - t) * t * control.z + Math.pow(t, 2) * end.z;

            level.sendParticles(isFiery ? ParticleTypes.FLAME : ParticleTypes.END_ROD, x, y, z, 1, 0, 0, 0, 0.0);
        }
    }
}
