/*
 * Marks the living entity nearest the player inside a box that reaches 12 blocks along the look
 * direction. Its UUID is stored in the player's persistent data for the teleport-to-entity
 * procedure.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.Comparator;
import java.util.Optional;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class ExecuteShibaTeleportationMarkEntityProcedure {
    public static void execute(Entity entity) {
        if (entity == null || !(entity instanceof Player player)) return;
        // This is a box, not a ray: the player's bounds are stretched 12 blocks along the look and
        // grown by 1 on every side, so entities to the side of the line qualify too.
        AABB checkZone = player.getBoundingBox().expandTowards(player.getLookAngle().scale(12.0)).inflate(1.0);
        Optional<LivingEntity> targetOptional = player.level().getEntitiesOfClass(LivingEntity.class, checkZone,
                        e -> e != player && e.isAlive()).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        // The search runs on both sides, but only the server plays the animation, stores the mark
        // and sends the message. A new mark replaces the old one.
        if (!player.level().isClientSide()) {
            PlayerAnimationUtils.playAnimation(player, "shiba_entity_mark", true);
            if (targetOptional.isPresent()) {
                Entity target = targetOptional.get();
                player.getPersistentData().putUUID(ShibaTeleportationSorcery.MARKED_ENTITY_UUID_KEY, target.getUUID());
                player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.shiba.mark_entity.success", target.getName()));
            } else {
                player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.shiba.mark_entity.none"));
            }
        }
    }
}
