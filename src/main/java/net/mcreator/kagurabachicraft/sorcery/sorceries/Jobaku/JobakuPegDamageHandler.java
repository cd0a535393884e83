package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Handles damage to pegs
 * Pegs are damaged by damage dealt to players standing near them and by explosions
 * When peg destroyed: remaining pegs shift positions to fill gaps
 */
public class JobakuPegDamageHandler {

    /** Detection radius for damage to affect pegs */
    private static final double PEG_DAMAGE_DETECTION_RADIUS = 2.0;
    /** Damage multiplier for pegs (5x damage) */
    private static final int PEG_DAMAGE_MULTIPLIER = 5;
    /** Explosion damage radius */
    private static final double EXPLOSION_DAMAGE_RADIUS = 5.0;

    /**
     * Only damage to players moves peg HP. The player's position, not the damage source, is
     * measured against every caster's pegs within 2 blocks.
     */
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        Vec3 damageLocation = player.position();
        float damageAmount = event.getNewDamage();

        // Check all players with active pegs
        ServerLevel serverLevel = (ServerLevel) player.level();
        for (Player potentialOwner : serverLevel.players()) {
            if (potentialOwner.level().isClientSide()) continue;

            CompoundTag nbt = potentialOwner.getPersistentData();
            int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
            if (pegCount == 0) continue;

            // Check each peg for damage
            for (int i = 1; i <= pegCount; i++) {
                Vec3 pegPos = JobakuGeometryHelper.getPegPosition(nbt, i);
                if (pegPos == null) continue;

                double distance = damageLocation.distanceTo(pegPos);
                if (distance <= PEG_DAMAGE_DETECTION_RADIUS) {
                    // Apply damage (damage amount * multiplier)
                    int currentHP = nbt.getInt(JobakuNbtKeys.pegHp(i));
                    // Damage is multiplied by 5 and truncated. A 4.5 hit costs a peg 22 HP, and a
                    // 50-HP peg falls to 10 hits of 1.0.
                    int damage = (int)(damageAmount * PEG_DAMAGE_MULTIPLIER);
                    int newHP = currentHP - damage;

                    // destroyPeg compacts the slots, so after a removal this loop re-reads
                    // pegCount and steps the index back to check the peg shifted into this slot.
                    // A missing slot is skipped by the null check.
                    if (newHP <= 0) {
                        // Peg destroyed!
                        destroyPeg(potentialOwner, i, pegPos, serverLevel);
                        pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
                        i--;
                    } else {
                        // Peg damaged
                        nbt.putInt(JobakuNbtKeys.pegHp(i), newHP);
                        damagePegEffects(pegPos, serverLevel, newHP);
                    }
                }
            }
        }
    }

    /**
     * Handle explosion damage to pegs
     */
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) return;

        Explosion explosion = event.getExplosion();
        Vec3 explosionPos = explosion.center();
        ServerLevel serverLevel = (ServerLevel) event.getLevel();

        // Check all players with active pegs
        for (Player player : serverLevel.players()) {
            CompoundTag nbt = player.getPersistentData();
            int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
            if (pegCount == 0) continue;

            // Check each peg for damage
            for (int i = 1; i <= pegCount; i++) {
                Vec3 pegPos = JobakuGeometryHelper.getPegPosition(nbt, i);
                if (pegPos == null) continue;

                double distance = explosionPos.distanceTo(pegPos);
                if (distance <= EXPLOSION_DAMAGE_RADIUS) {
                    // Apply explosion damage
                    int currentHP = nbt.getInt(JobakuNbtKeys.pegHp(i));
                    // Damage falls off linearly to zero at 5 blocks. At 2 blocks it is (1 - 0.4) *
                    // 30 * 5 = 90, enough to destroy a fresh 50-HP peg in one blast.
                    int damage = (int)((1.0 - (distance / EXPLOSION_DAMAGE_RADIUS)) * 30 * PEG_DAMAGE_MULTIPLIER);
                    int newHP = currentHP - damage;

                    if (newHP <= 0) {
                        destroyPeg(player, i, pegPos, serverLevel);
                        pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
                        i--;
                    } else {
                        nbt.putInt(JobakuNbtKeys.pegHp(i), newHP);
                        damagePegEffects(pegPos, serverLevel, newHP);
                    }
                }
            }
        }
    }

    /**
     * Destroy a peg and shift positions to fill the gap
     */
    private static void destroyPeg(Player owner, int pegIndex, Vec3 pegPos, ServerLevel serverLevel) {
        // The count is read before anything is removed, so the compacting loop below still reaches
        // every original slot.
        CompoundTag nbt = owner.getPersistentData();
        int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);

        // Play destruction effects
        serverLevel.playSound(null, pegPos.x, pegPos.y, pegPos.z,
                net.minecraft.sounds.SoundEvents.GLASS_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);

        serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                pegPos.x, pegPos.y + 0.5, pegPos.z,
                5, 0.3, 0.3, 0.3, 0.05);

        serverLevel.sendParticles(ParticleTypes.SMOKE,
                pegPos.x, pegPos.y, pegPos.z,
                20, 0.5, 0.5, 0.5, 0.1);

        // Remove the destroyed peg
        nbt.remove(JobakuNbtKeys.pegX(pegIndex));
        nbt.remove(JobakuNbtKeys.pegY(pegIndex));
        nbt.remove(JobakuNbtKeys.pegZ(pegIndex));
        nbt.remove(JobakuNbtKeys.pegHp(pegIndex));

        // Shift remaining pegs down
        List<PegData> remainingPegs = new ArrayList<>();
        // Survivors are collected in slot order and their slots cleared, then rewritten as 1..n
        // below. The list order is kept, so with peg 2 gone, slots 1,3,4 become 1,2,3.
        for (int i = 1; i <= pegCount; i++) {
            if (i == pegIndex) continue;

            Vec3 pos = JobakuGeometryHelper.getPegPosition(nbt, i);
            if (pos != null) {
                int hp = nbt.getInt(JobakuNbtKeys.pegHp(i));
                remainingPegs.add(new PegData(pos, hp));

                // Remove old slot
                nbt.remove(JobakuNbtKeys.pegX(i));
                nbt.remove(JobakuNbtKeys.pegY(i));
                nbt.remove(JobakuNbtKeys.pegZ(i));
                nbt.remove(JobakuNbtKeys.pegHp(i));
            }
        }

        // Re-write remaining pegs in new positions
        for (int i = 0; i < remainingPegs.size(); i++) {
            PegData peg = remainingPegs.get(i);
            int newIndex = i + 1;
            nbt.putDouble(JobakuNbtKeys.pegX(newIndex), peg.pos.x);
            nbt.putDouble(JobakuNbtKeys.pegY(newIndex), peg.pos.y);
            nbt.putDouble(JobakuNbtKeys.pegZ(newIndex), peg.pos.z);
            nbt.putInt(JobakuNbtKeys.pegHp(newIndex), peg.hp);
        }

        // The stored count shrinks to match the compacted slots.
        nbt.putInt(JobakuNbtKeys.PEG_COUNT, remainingPegs.size());

        owner.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "§cPeg " + pegIndex + " destroyed! " + remainingPegs.size() + " remaining."));

        // If The Execute is active and below 4 pegs, it collapses
        if (nbt.getBoolean(JobakuNbtKeys.ACTIVE) && remainingPegs.size() < 4) {
            ExecuteJobakuSecondaryProcedure.stopTendrils(owner);
            owner.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§cTendrils collapsed! Not enough pegs remaining."));
        }
    }

    /**
     * Play per-hit damage effects on a surviving peg.
     */
    private static void damagePegEffects(Vec3 pegPos, ServerLevel serverLevel,
                                         int remainingHP) {
        // Particles indicating damage
        if (remainingHP < 15) {
            // Critical condition
            serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    pegPos.x, pegPos.y + 0.5, pegPos.z,
                    3, 0.2, 0.2, 0.2, 0.05);
            serverLevel.playSound(null, pegPos.x, pegPos.y, pegPos.z,
                    net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.3f, 1.5f);
        } else if (remainingHP < 35) {
            serverLevel.sendParticles(ParticleTypes.FLAME,
                    pegPos.x, pegPos.y + 0.5, pegPos.z,
                    2, 0.1, 0.1, 0.1, 0.02);
            serverLevel.playSound(null, pegPos.x, pegPos.y, pegPos.z,
                    net.minecraft.sounds.SoundEvents.WOOD_HIT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.2f);
        } else {
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    pegPos.x, pegPos.y + 0.5, pegPos.z,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * Helper class to temporarily store peg data during shifting
     */
    private static class PegData {
        Vec3 pos;
        int hp;

        PegData(Vec3 pos, int hp) {
            this.pos = pos;
            this.hp = hp;
        }
    }
}
