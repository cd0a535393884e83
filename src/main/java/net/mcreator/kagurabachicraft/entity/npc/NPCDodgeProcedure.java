/*
 * Makes an NPC dash aside from an attack when SojoReactionSystem picks DODGE, at most once every
 * 40 ticks. The dash replaces horizontal velocity with the reaction direction scaled by 0.9 and
 * adds to vertical velocity. It then records the dodge tick and a 15-tick dash window in
 * persistent NBT, which isDodging reads.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.entity.ai.SojoReactionSystem;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class NPCDodgeProcedure {

    public static boolean execute(LivingEntity npc, Player attacker) {
        if (npc == null || attacker == null) return false;
        if (npc.level().isClientSide()) return false;
        var reaction = SojoReactionSystem.analyzeIncomingAttack(npc, attacker);
        if (reaction.type != SojoReactionSystem.ReactionType.DODGE) return false;
        CompoundTag nbt = npc.getPersistentData();
        long currentTick = npc.level().getGameTime();
        long lastDodgeTick = nbt.getLong("npc_last_dodge_tick");
        // A missing key reads as 0; after a dodge at tick 500, the next one is allowed from tick
        // 540.
        if (currentTick - lastDodgeTick < 40) return false;
        Vec3 dodgeDirection = reaction.direction;
        double dodgeSpeed = 0.9;
        Vec3 currentVelocity = npc.getDeltaMovement();
        // With direction (1, 0.5, 0) and a current y of -0.08, the new velocity is (0.9, 0.27, 0);
        // horizontal motion is replaced, vertical is added to.
        Vec3 newVelocity = new Vec3(
            dodgeDirection.x * dodgeSpeed,
            currentVelocity.y + dodgeDirection.y * 0.7,
            dodgeDirection.z * dodgeSpeed
        );
        ActorMovementRuntime.setVelocity(npc, newVelocity);
        // hurtMarked makes the server send the changed velocity to clients.
        npc.hurtMarked = true;
        nbt.putLong("npc_last_dodge_tick", currentTick);
        // isDodging uses a strict <, so a dash from tick 500 counts through tick 514.
        nbt.putLong("npc_is_dashing_until_tick", currentTick + 15);
        if (npc.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF,
                npc.getX(), npc.getY(0.5), npc.getZ(), 20, 0.3, 0.3, 0.3, 0.1);
        }
        // With a null player argument, the sound goes to every nearby listener, the NPC's target
        // included.
        npc.level().playSound(null, npc.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.5f, 1.5f);
        return true;
    }

    public static boolean isDodging(LivingEntity npc) {
        if (npc == null || npc.level().isClientSide()) return false;
        CompoundTag nbt = npc.getPersistentData();
        long currentTick = npc.level().getGameTime();
        return currentTick < nbt.getLong("npc_is_dashing_until_tick");
    }
}
