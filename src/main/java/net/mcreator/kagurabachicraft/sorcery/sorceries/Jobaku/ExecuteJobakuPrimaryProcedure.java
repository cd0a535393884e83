package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Jobaku Primary Ability: Place Peg
 *
 * Player raycasts to ground/block and places a peg at that location.
 * 4 pegs must be placed to activate secondary.
 * Each peg stores its position (X, Y, Z) and HP in player NBT.
 */
public class ExecuteJobakuPrimaryProcedure {

    /**
     * Placement stops once the stored count reaches this, so peg indices run from 1 to 4.
     */
    private static final int MAX_PEGS = 4;
    private static final int PEG_RAYCAST_DISTANCE = 64;
    private static final int PEG_HP = 50;

    /**
     * Server only; client calls return before any animation, NBT or effect so pegs are written
     * once.
     */
    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) return;

        PlayerAnimationUtils.playAnimation(player, "jobaku_place_peg", true);

        // ============ GET CURRENT PEG COUNT ============
        CompoundTag nbt = player.getPersistentData();
        // A missing key reads as 0, so a player with no pegs starts at slot 1.
        int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);

        // ============ CHECK IF ALL PEGS ALREADY PLACED ============
        if (pegCount >= MAX_PEGS) {
            player.sendSystemMessage(Component.literal("All pegs already placed!")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // ============ RAYCAST TO FIND PLACEMENT LOCATION ============
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // The ray ends 64 blocks out; only blocks with collision stop it, and fluids are ignored.
        Vec3 targetPos = eyePos.add(lookVec.scale(PEG_RAYCAST_DISTANCE));

        BlockHitResult hitResult = player.level().clip(new ClipContext(
                eyePos, targetPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        Vec3 pegPosition;
        // On a miss the peg still gets placed, mid-air 20 blocks along the look direction, nearer
        // than the ray length.
        if (hitResult.getType() != HitResult.Type.MISS) {
            // Hit a block - place peg slightly above the hit point
            pegPosition = hitResult.getLocation().add(0, 0.1, 0);
        } else {
            // Missed - place peg 20 blocks along the look direction
            pegPosition = eyePos.add(lookVec.scale(20.0));
        }

        // ============ STORE PEG POSITION IN NBT ============
        pegCount++;
        // The count is raised before the coordinates are written, so peg slots are 1-based: the
        // first peg goes to index 1, the fourth to index 4.
        nbt.putInt(JobakuNbtKeys.PEG_COUNT, pegCount);
        nbt.putDouble(JobakuNbtKeys.pegX(pegCount), pegPosition.x);
        nbt.putDouble(JobakuNbtKeys.pegY(pegCount), pegPosition.y);
        nbt.putDouble(JobakuNbtKeys.pegZ(pegCount), pegPosition.z);
        nbt.putInt(JobakuNbtKeys.pegHp(pegCount), PEG_HP); // Initialize peg HP

        // ============ VISUAL EFFECTS ============
        if (player.level() instanceof ServerLevel serverLevel) {
            // Smoke burst at peg location
            serverLevel.sendParticles(ParticleTypes.SMOKE,
                    pegPosition.x, pegPosition.y, pegPosition.z,
                    15, 0.3, 0.3, 0.3, 0.05);

            serverLevel.sendParticles(ParticleTypes.ASH,
                    pegPosition.x, pegPosition.y, pegPosition.z,
                    10, 0.2, 0.2, 0.2, 0.04);

            // Red dust ring around the peg
            for (int i = 0; i < 360; i += 45) {
                // Eight points 45 degrees apart; at i = 90 the point sits at (x, z + 1.0) on the
                // unit circle.
                double angle = Math.toRadians(i);
                double radius = 1.0;
                double x = pegPosition.x + Math.cos(angle) * radius;
                double z = pegPosition.z + Math.sin(angle) * radius;

                serverLevel.sendParticles(new DustParticleOptions(new Vector3f(0.8f, 0.1f, 0.1f), 1.2f),
                        x, pegPosition.y + 0.5, z,
                        3, 0.0, 0.1, 0.0, 0.05);
            }
        }

        // ============ SOUND EFFECTS ============
        player.level().playSound(
                null,
                pegPosition.x, pegPosition.y, pegPosition.z,
                SoundEvents.ENDER_EYE_DEATH,
                SoundSource.PLAYERS,
                0.7f, 1.2f
        );

        player.level().playSound(
                null,
                pegPosition.x, pegPosition.y, pegPosition.z,
                SoundEvents.PORTAL_AMBIENT,
                SoundSource.PLAYERS,
                0.5f, 0.8f
        );

        // Shows the new count, e.g. "Peg 3/4 placed" after the third peg.
        player.sendSystemMessage(Component.literal("Peg " + pegCount + "/" + MAX_PEGS + " placed")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
