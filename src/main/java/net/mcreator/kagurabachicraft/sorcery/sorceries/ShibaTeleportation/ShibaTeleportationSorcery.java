/*
 * Defines the Shiba teleportation sorcery: six ability slots, HUD icons, a GUI entry, and
 * per-player state kept in persistent NBT under keys built by SorceryNbtKeys. The three click
 * attacks delegate to their procedures, with costs and cooldowns from ShibaTeleportationConfig.
 * SPECIAL flips a mass-teleport flag that the utility procedure reads. Each supportive slot
 * alternates between setting a mark and using it, and whether the mark is present in NBT decides
 * which happens. collectNearbyEnemies and teleportGroup are static helpers used by the utility
 * procedure, and the death hook clears stored marks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class ShibaTeleportationSorcery extends AbstractSorcery {

    public static final String ID = "ShibaTeleportation";

    /**
     * Shared with ExecuteShibaTeleportationUtilityProcedure, which reads it to decide whether
     * nearby entities join the jump.
     */
    public static final String MASS_TELEPORT_ACTIVE_KEY = SorceryNbtKeys.state(ID, "mass_teleport_active");
    /**
     * Whether this key is present alone selects between setting and using the return mark; the
     * dimension key is removed together with it in each place shown.
     */
    public static final String RETURN_MARK_POS_KEY = SorceryNbtKeys.state(ID, "return_mark_pos");
    public static final String RETURN_MARK_DIM_KEY = SorceryNbtKeys.state(ID, "return_mark_dim");
    public static final String MARKED_ENTITY_UUID_KEY = SorceryNbtKeys.state(ID, "marked_entity_uuid");

    public ShibaTeleportationSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK,
                ShibaTeleportationConfig.PRIMARY_COST, ShibaTeleportationConfig.PRIMARY_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    ExecuteShibaTeleportationPrimaryProcedure.execute(player);
                }));

        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK,
                ShibaTeleportationConfig.SECONDARY_COST, ShibaTeleportationConfig.SECONDARY_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    ExecuteShibaTeleportationSecondaryProcedure.execute(player);
                }));

        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK,
                ShibaTeleportationConfig.UTILITY_COST, ShibaTeleportationConfig.UTILITY_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    ExecuteShibaTeleportationUtilityProcedure.execute(player);
                }));

        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE,
                ShibaTeleportationConfig.SPECIAL_COST, ShibaTeleportationConfig.SPECIAL_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    // Acts only on the server for a live player. The NBT flag mirrors the toggle
                    // state, and something happens only when the two disagree, so a repeated call
                    // with an unchanged toggle does nothing. The animation plays only when
                    // switching on.
                    if (player == null || player.isRemoved() || !player.isAlive() || player.level().isClientSide())
                        return;
                    try {
                        var nbt = player.getPersistentData();
                        boolean isToggled = isToggled(player, AbilitySlot.SPECIAL);
                        boolean wasActive = nbt.getBoolean(MASS_TELEPORT_ACTIVE_KEY);

                        if (isToggled && !wasActive) {
                            PlayerAnimationUtils.playAnimation(player, "shiba_mass_toggle", true);
                            nbt.putBoolean(MASS_TELEPORT_ACTIVE_KEY, true);
                            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.shiba.mass_teleport.on"));
                            player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.8f);
                        } else if (!isToggled && wasActive) {
                            nbt.putBoolean(MASS_TELEPORT_ACTIVE_KEY, false);
                            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.shiba.mass_teleport.off"));
                            player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7f, 1.5f);
                        }
                    } catch (Exception e) {
                        // Failures are only logged to stderr, so they do not propagate out of the
                        // ability.
                        System.err.println("Error in ShibaTeleportationSorcery SPECIAL ability: " + e.getMessage());
                    }
                }));

        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK,
                0.0, 0,
                (player, phase, choice) -> {
                    if (player == null || player.isRemoved() || !player.isAlive()) return;
                    try {
                        var nbt = player.getPersistentData();
                        // A second press uses the mark. The keys are removed once the return
                        // procedure returns normally, whether or not it moved the player; an
                        // exception thrown by it skips the removal and leaves the mark in place.
                        if (nbt.contains(RETURN_MARK_POS_KEY)) {
                            ExecuteShibaTeleportationReturnProcedure.execute(player);
                            nbt.remove(RETURN_MARK_POS_KEY);
                            nbt.remove(RETURN_MARK_DIM_KEY);
                        } else {
                            ExecuteShibaTeleportationSetMarkProcedure.execute(player);
                        }
                    } catch (Exception e) {
                        System.err.println("Error in ShibaTeleportationSorcery SUPPORTIVE_1 ability: " + e.getMessage());
                    }
                }));

        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK,
                0.0, 0,
                (player, phase, choice) -> {
                    if (player == null || player.isRemoved() || !player.isAlive()) return;
                    try {
                        var nbt = player.getPersistentData();
                        // Same two-press pattern for the marked entity: if a UUID is stored,
                        // travel to it and forget it; otherwise mark one.
                        if (nbt.contains(MARKED_ENTITY_UUID_KEY)) {
                            ExecuteShibaTeleportationToEntityProcedure.execute(player);
                            nbt.remove(MARKED_ENTITY_UUID_KEY);
                        } else {
                            ExecuteShibaTeleportationMarkEntityProcedure.execute(player);
                        }
                    } catch (Exception e) {
                        System.err.println("Error in ShibaTeleportationSorcery SUPPORTIVE_2 ability: " + e.getMessage());
                    }
                }));
    }

    public static List<Entity> collectNearbyEnemies(Player player) {
        // Returns a fresh mutable list, empty for a missing or dead player, so callers can add to
        // it.
        if (player == null || player.isRemoved() || !player.isAlive()) return new ArrayList<>();
        // Takes every living entity not allied to the player within 5 blocks of its hitbox on each
        // side, not only hostile mobs; the player itself is excluded by getEntities.
        AABB grabBox = player.getBoundingBox().inflate(5.0);
        return new ArrayList<>(player.level().getEntities(player, grabBox,
                entity -> entity != null && entity instanceof LivingEntity && !entity.isRemoved()
                        && entity.isAlive() && !player.isAlliedTo(entity)));
    }

    public static void teleportGroup(ServerLevel world, List<Entity> group, Vec3 targetPos) {
        if (world == null || group == null || targetPos == null) return;
        // Each member is moved inside its own try, so one failure does not stop the rest; null,
        // removed or dead members are skipped.
        for (Entity member : group) {
            if (member != null && !member.isRemoved() && member.isAlive()) {
                try {
                    if (member instanceof ServerPlayer sp) {
                        if (!sp.isRemoved()) {
                            sp.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                            // Fall distance is cleared so that height gained before the jump does
                            // not turn into fall damage after landing.
                            sp.fallDistance = 0;
                        }
                    } else {
                        member.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                        member.fallDistance = 0;
                    }
                } catch (Exception e) {
                    System.err.println("Error teleporting entity: " + e.getMessage());
                }
            }
        }
        // The arrival sound (higher pitched than the departure) and 100 portal particles play once
        // at the target, even when every member was skipped.
        world.playSound(null, BlockPos.containing(targetPos), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                1.0f, 1.4f);
        world.sendParticles(ParticleTypes.PORTAL, targetPos.x, targetPos.y, targetPos.z, 100, 1.5, 1.5, 1.5, 0.5);
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // The GUI reads these icons back through getHudInfo()'s per-slot getters.
        return new SorceryHudInfo(
                new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.CHORUS_FRUIT),
                new ItemStack(Items.ENDER_EYE),
                new ItemStack(Items.NETHER_STAR),
                new ItemStack(Items.COMPASS),
                new ItemStack(Items.RECOVERY_COMPASS));
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return ShibaTeleportationSorceryGui.createGuiInfo(this);
    }

    @Override
    public void onLivingDeath(Player player, LivingDeathEvent event) {
        if (player.isRemoved()) {
            return;
        }
        try {
            // Only players whose stored SorceryType is this sorcery lose their return mark, its
            // dimension and the marked entity. The mass-teleport flag is left as it is.
            var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            String sorceryId = vars.SorceryType;
            if (ID.equals(sorceryId)) {
                var nbt = player.getPersistentData();
                nbt.remove(RETURN_MARK_POS_KEY);
                nbt.remove(RETURN_MARK_DIM_KEY);
                nbt.remove(MARKED_ENTITY_UUID_KEY);
            }
        } catch (Exception e) {
            System.err.println("Error in ShibaTeleportationSorcery.onPlayerDeath: " + e.getMessage());
        }
    }
}
