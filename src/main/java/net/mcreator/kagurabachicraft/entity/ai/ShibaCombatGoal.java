/*
 * Runs the Shiba's fight on every tick while its target lives. It always faces the target and
 * moves by distance: a direct chase when far or close, and circling at middle range. It then
 * releases a scheduled heavy attack and tries a light attack up to 4 blocks, a teleport between 6
 * and 32 blocks and a heavy attack up to 8 blocks. Cooldowns are absolute game ticks in persistent
 * NBT, scaled through NpcFatigueRuntime. The heavy attack has its own cooldown key, and the strafe
 * state lives in fields of this goal instance.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.ally.ShibaEntity;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.shiba.NPCShibaTeleportPrimaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.shiba.NPCShibaTeleportSecondaryProcedure;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI de combate do Shiba Jinta.
 *
 * - Ate 4 blocos: ataque basico
 * - 6-32 blocos: teleporte
 * - Ate 8 blocos: golpe pesado
 */
public class ShibaCombatGoal extends Goal {
    private final ShibaEntity shiba;

    /**
     * This is the sign of the sideways offset, flipped between 1 and -1 by the strafe timer.
     */
    private int strafeDirection = 1;
    /**
     * This counts middle-range movement ticks. It is reset on each direction flip but not when the
     * Shiba leaves that range.
     */
    private int strafeTimer = 0;

    public ShibaCombatGoal(ShibaEntity shiba) {
        this.shiba = shiba;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.shiba.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.shiba.getTarget();
        if (target == null || !target.isAlive()) return;

        double distance = this.shiba.distanceTo(target);
        long gameTime = this.shiba.level().getGameTime();
        CompoundTag nbt = this.shiba.getPersistentData();

        // Looking and movement run before any attack check, and they keep running while a heavy
        // attack is charging.
        this.shiba.getLookControl().setLookAt(target, 35.0F, 35.0F);

        // ===== MOVIMENTACAO =====
        this.handleMovement(target, distance);

        // ===== GOLPE PESADO =====
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")
                && gameTime >= nbt.getLong("kbc_combat_heavy_attack_scheduled_tick")) {
            NPCHeavyAttackProcedure.performHeavyAttack(this.shiba.level(), this.shiba);
        }

        // ===== PRIORIDADE 1: ATAQUE BASICO (ATE 4 BLOCOS) =====
        if (distance <= 4.0) {
            // From just over 4 up to 6 blocks, neither the light attack nor the teleport can fire;
            // only the heavy attack, which reaches 8 blocks, covers that gap.
            this.tryLightAttack(gameTime, target);
        }

        // ===== PRIORIDADE 2: TELEPORTE (6-32 BLOCOS) =====
        if (distance > 6.0 && distance <= 32.0) {
            this.tryTeleport(gameTime, target);
        }

        this.trySpecialAction(gameTime, distance);
    }

    /**
     * Above 20 blocks the Shiba chases at 1.6, at 6 blocks or closer it chases at 1.45, and in
     * between it circles the target.
     */
    private void handleMovement(LivingEntity target, double distance) {
        if (distance > 20.0) {
            this.shiba.getNavigation().moveTo(target, 1.6);
        } else if (distance <= 6.0) {
            this.shiba.getNavigation().moveTo(target, 1.45);
        } else {
            // strafing
            this.strafeTimer++;
            // The direction flips when the timer passes 40, so each side lasts 41 ticks of
            // middle-range movement.
            if (this.strafeTimer > 40) {
                this.strafeTimer = 0;
                this.strafeDirection *= -1;
            }

            double dx = target.getX() - this.shiba.getX();
            double dz = target.getZ() - this.shiba.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // This normalises the horizontal direction to the target. The guard avoids dividing by
            // zero when both stand at the same x and z; the offset then stays zero, so the target
            // itself becomes the destination.
            if (len > 1.0E-6) {
                dx /= len;
                dz /= len;
            }

            // This rotates the direction by 90 degrees. For a target straight along +x (dx 1, dz
            // 0) with direction 1, the offset is (0, 1), which gives a point 4 blocks to the side
            // of the target along z.
            double strafeX = -dz * this.strafeDirection;
            double strafeZ = dx * this.strafeDirection;

            this.shiba.getNavigation().moveTo(
                target.getX() + strafeX * 4.0,
                target.getY(),
                target.getZ() + strafeZ * 4.0,
                1.5
            );
        }
    }

    /**
     * The base gap is 15 ticks, scaled for fatigue, and it is only rewritten when a hit is made.
     */
    private void tryLightAttack(long gameTime, LivingEntity target) {
        CompoundTag nbt = this.shiba.getPersistentData();
        if (gameTime < nbt.getLong("kbc_npc_next_light_attack_tick")) return;
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) return;

        NPCLightAttackProcedure.execute(this.shiba.level(), this.shiba, target);
        nbt.putLong("kbc_npc_next_light_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.shiba, 15));
    }

    private void tryTeleport(long gameTime, LivingEntity target) {
        CompoundTag nbt = this.shiba.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) return;
        if (gameTime < nbt.getLong("kbc_npc_next_teleport_tick")) return;

        // This is a fatigue gate: a failed roll delays the next try by 20 ticks instead of
        // casting.
        if (this.shiba.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(this.shiba, 1.0D)) {
            nbt.putLong("kbc_npc_next_teleport_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.shiba, 20L));
            return;
        }

        // Chance base de 30% para o teleporte secundario, senao o primario
        if (this.shiba.getRandom().nextDouble() < NpcFatigueRuntime.scaleChance(this.shiba, 0.30D)) {
            // The secondary teleport has a 120-tick base cooldown, three times the primary's 40;
            // both add special fatigue.
            NPCShibaTeleportSecondaryProcedure.execute(this.shiba, target);
            NpcFatigueRuntime.addSpecialFatigue(this.shiba, gameTime);
            nbt.putLong("kbc_npc_next_teleport_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.shiba, 120));
        } else {
            NPCShibaTeleportPrimaryProcedure.execute(this.shiba, target);
            NpcFatigueRuntime.addSpecialFatigue(this.shiba, gameTime);
            nbt.putLong("kbc_npc_next_teleport_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.shiba, 40));
        }
    }

    /**
     * Golpe pesado ate 8 blocos, com chance base de 30%; ate 4 blocos vira slam.
     */
    private void trySpecialAction(long gameTime, double distance) {
        CompoundTag nbt = this.shiba.getPersistentData();
        if (gameTime < nbt.getLong("kbc_npc_next_heavy_attack_tick")) return;
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) return;
        // The 30% chance is rolled every tick, and a failed roll writes no cooldown. At an
        // unscaled 30%, the chance of no heavy attack over 5 ticks within 8 blocks is 0.7^5, about
        // 17%.
        if (distance > 8.0 || this.shiba.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(this.shiba, 0.30D)) return;

        // At 4 blocks or closer this is the slam variant; between 4 and 8 blocks it is the
        // non-slam heavy attack.
        boolean slam = distance <= 4.0;
        NPCHeavyAttackProcedure.execute(this.shiba.level(), this.shiba, slam);
        nbt.putLong("kbc_npc_next_heavy_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.shiba, 60));
    }
}
