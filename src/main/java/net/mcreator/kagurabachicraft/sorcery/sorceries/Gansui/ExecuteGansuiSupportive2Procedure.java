/*
 * Starts a ground-slam shockwave for a grounded player. It writes the origin, a zero starting
 * radius, the start tick and the owner UUID into persistent NBT under GansuiNbtKeys names, then
 * publishes an interaction intent to InteractionEngine and plays slam effects. The keys are fixed,
 * so a new cast replaces any stored shockwave.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.Set;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ExecuteGansuiSupportive2Procedure {

    /**
     * The animation plays before the ground check, so an airborne cast still animates but stores
     * no state, publishes nothing and only sends the red message.
     */
    public static void execute(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel))
            return;

        PlayerAnimationUtils.playAnimation(player, "punch_overhead", true);

        Vec3 playerPos = player.position();

        // Must be standing on the ground
        if (!player.onGround()) {
            player.sendSystemMessage(
                    Component.literal("You must be on the ground to use Seismic Slam!").withStyle(ChatFormatting.RED));
            return;
        }

        // Start shockwave - store state in NBT
        CompoundTag nbt = player.getPersistentData();
        nbt.putDouble(GansuiNbtKeys.SHOCKWAVE_X, playerPos.x);
        nbt.putDouble(GansuiNbtKeys.SHOCKWAVE_Y, playerPos.y);
        nbt.putDouble(GansuiNbtKeys.SHOCKWAVE_Z, playerPos.z);
        nbt.putDouble(GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS, 0.0);
        nbt.putLong(GansuiNbtKeys.SHOCKWAVE_START_TICK, serverLevel.getGameTime());
        nbt.putUUID(GansuiNbtKeys.SHOCKWAVE_OWNER, player.getUUID());

        // Published only after the shockwave state is written, with the sorcery-impact profile, a
        // field shape, the BREACH_LANE scene and four verbs.
        InteractionEngine.publishCustomIntent(
                player,
                "gansui_supportive_2_shockwave",
                InteractionProfileId.SORCERY_IMPACT,
                InteractionIntentShape.field(2.0D, 3.6D),
                1.35F,
                1.25F,
                0.45F,
                0.10F,
                0.30F,
                0.45F,
                1.40F,
                1.20F,
                1.25F,
                2,
                0.95F,
                InteractionSceneType.BREACH_LANE,
                Set.of(
                        InteractionVerb.FIELD,
                        InteractionVerb.CARRY,
                        InteractionVerb.HEAVY_COMMIT,
                        InteractionVerb.STRUCTURE_SHEAR),
                8);

        BlockPos playerBlockPos = player.blockPosition();

        // Play ground slam effects
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, playerPos.x, playerPos.y, playerPos.z, 5, 0.3, 0.3, 0.3, 0);
        serverLevel.playSound(null, playerBlockPos,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.6f);
        serverLevel.playSound(null, playerBlockPos,
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.0f, 0.5f);
    }
}
