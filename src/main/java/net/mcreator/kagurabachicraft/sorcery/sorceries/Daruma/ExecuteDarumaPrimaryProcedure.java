/*
 * Runs the three phases of the held-charge primary ability, using the player's persistent data as
 * the state shared between calls. PRESS sets the charging flag and stores the current game tick
 * under both the sorcery's charge-start key and a separate saved key. TICK draws a particle ring
 * that grows with the charge, and RELEASE turns the elapsed ticks into a launch speed.
 * launchDaruma then spawns the projectile through DarumaSorcery.addDaruma and plays the sounds,
 * animation and particles.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Primary Ability: Charged Projectiles
 * - Hold to charge (up to 2 seconds)
 * - Release to throw Daruma faster
 */
public class ExecuteDarumaPrimaryProcedure {

    /**
     * Worked speed values: 20 charged ticks give ratio 0.5 and speed 0.3 + 0.5 × 0.9 = 0.75, while
     * 40 or more ticks give the full 1.2. Client calls and a null player do nothing.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (player == null || player.level().isClientSide())
            return;

        CompoundTag nbt = player.getPersistentData();
        String chargeStartKey = sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY);
        String isChargingKey = sorcery.getIsChargingKey(AbilitySlot.PRIMARY);
        // RELEASE reads this key instead of chargeStartKey and removes it after launching, so each
        // press is consumed by one release.
        String savedChargeKey = "daruma_primary_saved_charge_tick";

        if (phase == Ability.ActivationPhase.PRESS) {
            // Start charging - record the start tick
            long startTick = player.level().getGameTime();
            nbt.putBoolean(isChargingKey, true);
            nbt.putLong(chargeStartKey, startTick);
            nbt.putLong(savedChargeKey, startTick); // Also save for RELEASE phase

            // Play charge sound
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.SHULKER_OPEN, SoundSource.PLAYERS, 0.5f, 1.0f);

        } else if (phase == Ability.ActivationPhase.TICK) {
            // Show charging particles
            if (nbt.getBoolean(isChargingKey)) {
                handleChargingEffects(player, sorcery);
            }
        } else if (phase == Ability.ActivationPhase.RELEASE) {
            // Get the charge duration from saved key
            long chargeStartTick = nbt.getLong(savedChargeKey);
            long currentTick = player.level().getGameTime();
            int chargeTicks = 0;
            // A missing key reads as 0, so a release with no stored press keeps chargeTicks at 0
            // here.
            if (chargeStartTick > 0) {
                chargeTicks = (int) (currentTick - chargeStartTick);
            }
            // The floor of 1 makes the weakest throw 1/40 charged, giving speed 0.3225 rather than
            // exactly the minimum.
            if (chargeTicks < 1)
                chargeTicks = 1;

            // Calculate charge percentage (0.0 to 1.0)
            int maxChargeTicks = DarumaConfig.PRIMARY_MAX_CHARGE_TICKS;
            // The cap at 1.0 means holding longer than PRIMARY_MAX_CHARGE_TICKS adds no further
            // speed.
            float chargeRatio = Math.min(1.0f, (float) chargeTicks / maxChargeTicks);

            // Calculate final speed based on charge level
            double speed = DarumaConfig.PRIMARY_MIN_SPEED
                    + (chargeRatio * (DarumaConfig.PRIMARY_MAX_SPEED - DarumaConfig.PRIMARY_MIN_SPEED));

            // Launch Daruma with calculated parameters
            launchDaruma(player, speed);

            // Clean up saved charge tick
            nbt.remove(savedChargeKey);
        }
    }

    /**
     * getLookAngle is a unit vector, so speed becomes the Daruma's starting distance per tick
     * along the player's gaze. addDaruma returns without spawning once MAX_ACTIVE_DARUMAS are
     * found, but the sounds, animation and particles below still play.
     */
    private static void launchDaruma(Player player, double speed) {
        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 velocity = lookVec.scale(speed);

        // Add Daruma to player's collection
        DarumaSorcery.addDaruma(player, startPos, velocity);

        // Play launch sounds
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS,
                0.8f, 1.2f);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.SHULKER_SHOOT, SoundSource.PLAYERS,
                0.6f, 1.5f);

        // Trigger the throw animation for all players in the dimension
        if (player instanceof ServerPlayer) {
            // The cast to ServerLevel holds because execute has already returned on the client
            // side.
            PacketDistributor.sendToPlayersInDimension(
                    (ServerLevel) player.level(),
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("daruma_launch", player.getId(),
                            false));
        }

        // Spawn red smoke effect
        if (player.level() instanceof ServerLevel server) {
            // The particles appear half a block in front of the eyes, along the look direction.
            Vec3 handPos = startPos.add(lookVec.scale(0.5));

            // Red dust particles for Daruma identification
            server.sendParticles(
                    new net.minecraft.core.particles.DustParticleOptions(
                            new org.joml.Vector3f(0.7f, 0.1f, 0.1f), 1.0f),
                    handPos.x, handPos.y, handPos.z,
                    15, 0.2, 0.2, 0.2, 0.1);

            // Normal smoke
            server.sendParticles(ParticleTypes.SMOKE,
                    handPos.x, handPos.y, handPos.z,
                    5, 0.1, 0.1, 0.1, 0.02);
        }
    }

    /**
     * Measures progress from chargeStartKey rather than the saved key, then scales particle count
     * and ring radius with it. At 20 ticks, progress 0.5 gives 2 + 4 = 6 particles on a radius of
     * 0.65. At full charge it gives 10 particles on a radius of 1.0.
     */
    private static void handleChargingEffects(Player player, AbstractSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel serverLevel))
            return;

        CompoundTag nbt = player.getPersistentData();
        String chargeStartKey = sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY);
        long chargeStartTick = nbt.getLong(chargeStartKey);
        long currentTick = player.level().getGameTime();
        int chargeTicks = (int) (currentTick - chargeStartTick);
        int maxChargeTicks = DarumaConfig.PRIMARY_MAX_CHARGE_TICKS;

        // Calculate charge ratio (0 to 1)
        float chargeProgress = Math.min(1.0f, (float) chargeTicks / maxChargeTicks);

        // Increase particle count based on charge
        int particleCount = 2 + (int) (chargeProgress * 8);

        // Spawn charging particles around the player
        double radius = 0.3 + (chargeProgress * 0.7);

        DustParticleOptions redDust = new DustParticleOptions(
                new Vector3f(0.7f, 0.1f, 0.1f), 1.0f);

        for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            // Each particle sits at a random angle on the ring and a random height within the
            // player's bounding box.
            double y = player.getY() + Math.random() * player.getBbHeight();

            serverLevel.sendParticles(redDust, x, y, z, 1, 0, 0, 0, 0);
        }
    }
}
