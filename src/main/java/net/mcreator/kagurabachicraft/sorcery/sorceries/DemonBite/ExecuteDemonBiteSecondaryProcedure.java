/*
 * Runs the Demon Bite secondary as a press, hold and release shot. PRESS stores the press tick in
 * persistent data, and TICK shows smoke while the button is held. RELEASE measures the hold: under
 * 10 ticks fires a small shot, 10 or more a big one. Each shot checks its own cooldown, consumes
 * SE and gauge through DemonBiteRuntime and spawns a DemonBiteShotEntity. Only then does it set
 * its cooldown, using the same keys and amounts DemonBiteSorcery's usability check reads.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteShotEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteDemonBiteSecondaryProcedure {
    private ExecuteDemonBiteSecondaryProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, DemonBiteSorcery sorcery) {
        // Casting and particles need the server player and level, so client-side calls do nothing.
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();

        if (phase == Ability.ActivationPhase.PRESS) {
            nbt.putLong(DemonBiteNbtKeys.SECONDARY_CHARGE_START, now);
            return;
        }

        if (phase == Ability.ActivationPhase.TICK) {
            level.sendParticles(
                    ParticleTypes.SMOKE,
                    player.getX(),
                    player.getY() + player.getBbHeight() * 0.65,
                    player.getZ(),
                    2,
                    0.12,
                    0.15,
                    0.12,
                    0.005);
            return;
        }

        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        // Falls back to the sorcery's generic charge-start key when the Demon Bite key was
        // cleared, for example by an interrupt. The own key is then removed so the next release
        // starts fresh.
        long startTick = nbt.contains(DemonBiteNbtKeys.SECONDARY_CHARGE_START)
                ? nbt.getLong(DemonBiteNbtKeys.SECONDARY_CHARGE_START)
                : nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
        nbt.remove(DemonBiteNbtKeys.SECONDARY_CHARGE_START);

        // Clamped at 0 in case the stored tick is ahead of now. A press at tick 1000 and a release
        // at 1012 give 12 ticks, so the big shot is tried.
        long heldTicks = Math.max(0L, now - startTick);
        boolean bigShot = heldTicks >= 10L;
        boolean casted = bigShot
                ? tryCastBigShot(serverPlayer, sorcery, now)
                : tryCastSmallShot(serverPlayer, sorcery, now);

        // A cast refused by cooldown, resources or spawning gets one generic message, not the
        // reason it failed.
        if (!casted) {
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
        }
    }

    private static boolean tryCastSmallShot(ServerPlayer player, DemonBiteSorcery sorcery, long now) {
        CompoundTag nbt = player.getPersistentData();
        if (now < nbt.getLong(sorcery.getTapCooldownKey(AbilitySlot.SECONDARY))) {
            return false;
        }
        if (!DemonBiteRuntime.consumeResources(player, sorcery, 450.0, 15.0f)) {
            return false;
        }
        if (!spawnShot(player, false)) {
            return false;
        }
        // 45 ticks is the 2.25s tap cooldown shown in the GUI.
        nbt.putLong(sorcery.getTapCooldownKey(AbilitySlot.SECONDARY), now + 45L);
        sorcery.showTapCooldownPreview(player, AbilitySlot.SECONDARY);
        return true;
    }

    private static boolean tryCastBigShot(ServerPlayer player, DemonBiteSorcery sorcery, long now) {
        CompoundTag nbt = player.getPersistentData();
        if (now < nbt.getLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY))) {
            return false;
        }
        if (!DemonBiteRuntime.consumeResources(player, sorcery, 900.0, 30.0f)) {
            return false;
        }
        if (!spawnShot(player, true)) {
            return false;
        }
        // 120 ticks is the 6.0s charge cooldown. The tap cooldown is left unchanged and only its
        // preview is cleared.
        nbt.putLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY), now + 120L);
        sorcery.clearTapCooldownPreview(player, AbilitySlot.SECONDARY);
        return true;
    }

    private static boolean spawnShot(ServerPlayer owner, boolean bigShot) {
        if (!(owner.level() instanceof ServerLevel level)) {
            return false;
        }

        DemonBiteShotEntity projectile = KagurabachiCraftModEntities.DEMON_BITE_SHOT.get().create(level);
        if (projectile == null) {
            return false;
        }

        projectile.setOwner(owner);
        projectile.setBigShot(bigShot);
        Vec3 look = owner.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6) {
            look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }

        Vec3 direction = look.normalize();
        // The big shot travels slightly slower: 1.25 against 1.4 blocks per tick.
        double speed = bigShot ? 1.25 : 1.4;
        // The shot spawns 0.35 above eye level and 1.15 blocks along the look, in front of the
        // caster's head.
        Vec3 spawn = owner.getEyePosition().add(0.0, 0.35, 0.0).add(direction.scale(1.15));
        // Pitch is set to 0. The flight direction comes from the velocity set on the next line.
        projectile.moveTo(spawn.x, spawn.y, spawn.z, owner.getYRot(), 0.0f);
        projectile.setDeltaMovement(direction.scale(speed));

        level.addFreshEntity(projectile);
        // Particle counts and sound scale with shot size: 20 and 10 particles with an explosion
        // sound for the big shot, 12 and 6 with a wither shot sound for the small one.
        level.sendParticles(
                ParticleTypes.SMOKE,
                spawn.x,
                spawn.y,
                spawn.z,
                bigShot ? 20 : 12,
                0.20,
                0.20,
                0.20,
                0.02);
        level.sendParticles(
                ParticleTypes.POOF,
                spawn.x,
                spawn.y,
                spawn.z,
                bigShot ? 10 : 6,
                0.12,
                0.12,
                0.12,
                0.01);
        level.playSound(
                null,
                owner.blockPosition(),
                bigShot ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.WITHER_SHOOT,
                SoundSource.PLAYERS,
                bigShot ? 0.95f : 0.75f,
                bigShot ? 0.75f : 1.05f);

        return true;
    }
}
