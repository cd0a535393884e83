/*
 * Manages a timed illusion that can cancel one lethal hit. PRESS arms a 300-tick window in the
 * player's persistent data, defers the cooldown, marks nearby enemies with Banquet stacks, and
 * starts the banquet animation. TICK plays a faint chime every 10 ticks, and RELEASE deletes the
 * keys PRESS wrote. tryInterceptDamage is given a pre-damage event. While the utility is
 * timed-active and unused, it turns a killing blow into a revive: it applies Banquet to the
 * attacker, sends curtain-call visuals, and teleports the player. It then heals the player,
 * broadcasts staged death messages, ends the timed state, and starts the cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.List;
import java.util.Optional;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class ExecuteKumeyuriUtilityProcedure {
    /**
     * Afterimage settings for the trail drawn between the old and new position when the curtain
     * call teleports the player.
     */
    private static final AfterImageConfig CURTAIN_CALL_AFTERIMAGE =
            new AfterImageConfig(16, 1, new Vec3(1.0D, 0.85D, 0.95D), 0.55F, 6);

    private ExecuteKumeyuriUtilityProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, KumeyuriSorcery sorcery) {
        if (player.level().isClientSide()) {
            return;
        }

        switch (phase) {
            case PRESS -> {
                // PRESS needs a ServerLevel for the game time and the entity search.
                if (!(player.level() instanceof ServerLevel level)) {
                    return;
                }
                long now = level.getGameTime();
                // Resets the triggered and revive flags so that each press opens a fresh window in
                // which one revive is possible.
                player.getPersistentData().putBoolean(KumeyuriSorcery.CURTAIN_CALL_TRIGGERED_KEY, false);
                player.getPersistentData().putBoolean(KumeyuriSorcery.ILLUSION_ACTIVE_KEY, true);
                // The decoy and the utility window both end 300 ticks after the press.
                player.getPersistentData().putLong(KumeyuriSorcery.DECOY_ACTIVE_UNTIL_KEY, now + 300L);
                player.getPersistentData().putLong(KumeyuriNbtKeys.UTILITY_WINDOW_END, now + 300L);
                player.getPersistentData().putBoolean(KumeyuriNbtKeys.UTILITY_REVIVE_USED, false);
                // Marks the cooldown as deferred, and tryInterceptDamage removes this flag when it
                // starts the cooldown itself.
                player.getPersistentData().putBoolean(KumeyuriNbtKeys.UTILITY_COOLDOWN_DEFERRED, true);
                applyUtilityBanquetPulse(player, level);
                PlayerAnimationUtils.playAnimation(player, "kumeyuri_banquet", true);
            }
            case TICK -> {
                // Only every tenth game tick plays the quiet ambient step sound.
                if (!(player.level() instanceof ServerLevel level) || (level.getGameTime() % 10L) != 0L) {
                    return;
                }
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_STEP, SoundSource.PLAYERS, 0.2F, 1.8F);
            }
            case RELEASE -> clearState(player);
            default -> {
            }
        }
    }

    public static void tryInterceptDamage(Player player, LivingDamageEvent.Pre event, KumeyuriSorcery sorcery) {
        if (player.level().isClientSide()) {
            return;
        }
        // Acts only while the utility slot's timed-active flag is true and no revive has been
        // spent in this window.
        if (!player.getPersistentData().getBoolean(sorcery.getIsTimedActiveKey(AbilitySlot.UTILITY))) {
            return;
        }
        if (player.getPersistentData().getBoolean(KumeyuriNbtKeys.UTILITY_REVIVE_USED)) {
            return;
        }
        // Zero or negative damage cannot kill, so it passes through untouched.
        if (event.getNewDamage() <= 0.0F) {
            return;
        }

        // Absorption counts toward survival. Example: 6 health plus 4 absorption against 10 damage
        // leaves 0, so the hit is intercepted. Against 9.5 damage, 0.5 is left and the hit goes
        // through.
        float targetHealth = player.getHealth() + player.getAbsorptionAmount();
        float remaining = targetHealth - event.getNewDamage();
        if (remaining > 0.0F) {
            return;
        }

        long now = player.level().getGameTime();
        LivingEntity source = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
        // A missing or non-living damage source gets no Banquet stacks, so the count stays 0.
        int stacksApplied = source == null ? 0 : KumeyuriBanquetHelper.applyBanquet(player, source, 2, now);
        // The full false scene needs a player attacker, a stack count of at least 6 after applying
        // 2 more, and canShowFalseScene to allow that pair.
        boolean fullScene = source instanceof ServerPlayer && stacksApplied >= 6
                && KumeyuriBanquetHelper.canShowFalseScene(source, player, now);

        if (fullScene && source instanceof ServerPlayer sourcePlayer) {
            // Records the false-scene cooldown for this attacker and victim pair before sending
            // the full visual.
            KumeyuriBanquetHelper.putFalseSceneCooldown(source, player, now);
            KumeyuriBanquetHelper.sendCurtainCallVisual(sourcePlayer, true);
        } else if (source instanceof ServerPlayer sourcePlayer) {
            KumeyuriBanquetHelper.sendCurtainCallVisual(sourcePlayer, false);
        }
        // The defending player sees the same full or partial visual that was decided for the
        // attacker.
        if (player instanceof ServerPlayer owner) {
            KumeyuriBanquetHelper.sendCurtainCallVisual(owner, fullScene);
        }

        Vec3 oldPos = player.position();
        Vec3 safeDestination = chooseDestination(player, source);
        // Teleports only when a destination was found and lies more than 0.2 blocks away (0.04
        // squared). The afterimage is created first, while the old position is still current.
        if (safeDestination != null && safeDestination.distanceToSqr(oldPos) > 0.04D) {
            AfterImageEffects.createTeleport(player, oldPos, safeDestination, CURTAIN_CALL_AFTERIMAGE);
            player.teleportTo(safeDestination.x, safeDestination.y, safeDestination.z);
        }

        // Example: 20 max health revives at 6, while 2 max health gives 0.6, which is raised to 1.
        float revivedHealth = Math.max(1.0F, player.getMaxHealth() * 0.30F);
        player.setHealth(revivedHealth);
        player.setRemainingFireTicks(0);
        // Grants at least 12 ticks of invulnerability without shortening a longer existing window.
        player.invulnerableTime = Math.max(player.invulnerableTime, 12);
        // Setting the damage to zero lets the intercepted hit land without harm.
        event.setNewDamage(0.0F);
        player.getPersistentData().putBoolean(KumeyuriNbtKeys.UTILITY_REVIVE_USED, true);
        player.getPersistentData().putBoolean(KumeyuriSorcery.CURTAIN_CALL_TRIGGERED_KEY, true);
        player.getPersistentData().putBoolean(KumeyuriSorcery.DECOY_DEATH_FLAG, fullScene);
        // The decoy now lasts only 24 more ticks, replacing the 300-tick end set on press.
        player.getPersistentData().putLong(KumeyuriSorcery.DECOY_ACTIVE_UNTIL_KEY, now + 24L);
        PlayerAnimationUtils.stopAnimation(player);
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.15F);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.35F, 1.85F);
            // Broadcast a staged death message to sell the illusion
            if (source instanceof LivingEntity livingSource) {
                // Uses the standard player-kill death message with the victim's and attacker's
                // display names.
                level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("death.attack.player", player.getDisplayName(), livingSource.getDisplayName()), false);
            } else {
                level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("death.attack.generic", player.getDisplayName()), false);
            }
            level.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString() + " collapsed in Banquet and returned to the stage."),
                    false
            );
        }

        // Clearing the timed keys makes any later lethal hit fail the first guard, so only one
        // revive happens per activation.
        player.getPersistentData().remove(sorcery.getIsTimedActiveKey(AbilitySlot.UTILITY));
        player.getPersistentData().remove(sorcery.getTimedStartTickKey(AbilitySlot.UTILITY));
        player.getPersistentData().remove(KumeyuriNbtKeys.UTILITY_WINDOW_END);
        player.getPersistentData().remove(KumeyuriNbtKeys.UTILITY_COOLDOWN_DEFERRED);
        Optional<Ability> utility = sorcery.getAbility(AbilitySlot.UTILITY);
        // The cooldown starts here only if the sorcery has a utility ability registered.
        utility.ifPresent(ability -> sorcery.setCooldown(player, ability));
    }

    private static void applyUtilityBanquetPulse(Player player, ServerLevel level) {
        long now = level.getGameTime();
        // Selects living, non-allied entities other than the player within 7.5 blocks of the
        // bounding box, and each receives 2 Banquet stacks.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7.5D),
                entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity));
        for (LivingEntity entity : nearby) {
            KumeyuriBanquetHelper.applyBanquet(player, entity, 2, now);
        }
    }

    /**
     * Tries the active geisha's position first, then a point 2.5 blocks behind the view direction,
     * then one 2 blocks to the side. It returns null when no safe spot is found.
     */
    private static Vec3 chooseDestination(Player player, LivingEntity source) {
        Vec3 bestAnchor = geishaDestination(player);
        if (bestAnchor != null) {
            return bestAnchor;
        }

        Vec3 backward = player.position().subtract(player.getLookAngle().normalize().scale(2.5D));
        Vec3 safe = KumeyuriBanquetHelper.findSafeTeleportDestination(player, backward);
        if (safe != null) {
            return safe;
        }

        // Rotating the look vector to (-z, 0, x) gives a horizontal perpendicular, so this
        // candidate lies to the player's right at the same height.
        Vec3 right = player.position().add(new Vec3(-player.getLookAngle().z, 0.0D, player.getLookAngle().x).normalize().scale(2.0D));
        return KumeyuriBanquetHelper.findSafeTeleportDestination(player, right);
    }

    private static Vec3 geishaDestination(Player player) {
        // A null result means there is no active geisha, and the caller falls back to positions
        // around the player.
        Entity geisha = KumeyuriBanquetHelper.getActiveGeisha(player);
        if (geisha == null) {
            return null;
        }
        return KumeyuriBanquetHelper.findSafeTeleportDestination(player, geisha.position());
    }

    private static void clearState(Player player) {
        // Removes all six keys written on PRESS, including the revive flag, so nothing carries
        // over to the next activation.
        player.getPersistentData().remove(KumeyuriSorcery.CURTAIN_CALL_TRIGGERED_KEY);
        player.getPersistentData().remove(KumeyuriSorcery.ILLUSION_ACTIVE_KEY);
        player.getPersistentData().remove(KumeyuriSorcery.DECOY_ACTIVE_UNTIL_KEY);
        player.getPersistentData().remove(KumeyuriNbtKeys.UTILITY_WINDOW_END);
        player.getPersistentData().remove(KumeyuriNbtKeys.UTILITY_REVIVE_USED);
        player.getPersistentData().remove(KumeyuriNbtKeys.UTILITY_COOLDOWN_DEFERRED);
    }
}
