/*
 * Defines a teleportation sorcery that registers six abilities, each bound to a slot with a cost
 * and a cooldown in ticks, and hands most of the work to procedure classes. The special slot and
 * the two supportive slots keep their state in the player's persistent NBT: a mass-teleport flag,
 * a return-mark position and dimension, and a marked-entity UUID. Each supportive slot alternates
 * between setting its mark and using it, removing the key after use. Static helpers gather living,
 * non-allied entities around a player and move a whole group to one point. A death listener clears
 * the marks of players who have this sorcery.
 */
package net.mcreator.kagurabachicraft.sorcery.types;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationMarkEntityProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationPrimaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationReturnProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationSecondaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationSetMarkProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationToEntityProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteShibaTeleportationUtilityProcedure;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public class ShibaTeleportationSorcery extends AbstractSorcery {

    /**
     * The ID is passed to the superclass, and the same text appears as a literal in onPlayerDeath,
     * so renaming one means renaming the other.
     */
    public static final String ID = "ShibaTeleportation";

    public ShibaTeleportationSorcery() {
        super(ID);
    }

    private static final double PRIMARY_COST = 250.0;
    /**
     * Cooldowns are seconds times 20 ticks, cast to int: 1.5 * 20 = 30 ticks, 10.0 * 20 = 200, and
     * 15.0 * 20 = 300. The GUI shows seconds as separate literals, so both must be changed
     * together.
     */
    private static final int PRIMARY_COOLDOWN_TICKS = (int) (1.5 * 20);
    private static final double SECONDARY_COST = 500.0;
    private static final int SECONDARY_COOLDOWN_TICKS = (int) (10.0 * 20);
    private static final double UTILITY_COST = 1000.0;
    private static final int UTILITY_COOLDOWN_TICKS = (int) (15.0 * 20);
    /**
     * With zero cost and zero cooldown, the toggle can be flipped as often as the player likes.
     */
    private static final double SPECIAL_COST = 0.0;
    private static final int SPECIAL_COOLDOWN_TICKS = 0;

    @Override
    protected void defineAbilities() {
        // The phase argument is ignored, and each click runs the primary procedure once.
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, PRIMARY_COST, PRIMARY_COOLDOWN_TICKS, (player, phase) -> {
            ExecuteShibaTeleportationPrimaryProcedure.execute(player);
        }));

        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, SECONDARY_COST, SECONDARY_COOLDOWN_TICKS, (player, phase) -> {
            ExecuteShibaTeleportationSecondaryProcedure.execute(player);
        }));

        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, UTILITY_COST, UTILITY_COOLDOWN_TICKS, (player, phase) -> {
            ExecuteShibaTeleportationUtilityProcedure.execute(player);
        }));

        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, SPECIAL_COST, SPECIAL_COOLDOWN_TICKS, (player, phase) -> {
            // On the client this returns early, so the flag is only read and flipped on the
            // server.
            if (player.level().isClientSide()) return;
            CompoundTag nbt = player.getPersistentData();
            // getBoolean returns false when the key is absent, so the very first press switches
            // the mode ON.
            boolean isActive = nbt.getBoolean("shiba_mass_teleport_active");
            if (isActive) {
                nbt.putBoolean("shiba_mass_teleport_active", false);
                player.sendSystemMessage(Component.literal("§bMass Teleport Mode: §cOFF"));
                // A null player argument makes the sound play for every nearby player, the caster
                // included.
                player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7f, 1.5f);
            } else {
                nbt.putBoolean("shiba_mass_teleport_active", true);
                player.sendSystemMessage(Component.literal("§bMass Teleport Mode: §aON"));
                player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7f, 2.0f);
            }
        }));

        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
            CompoundTag nbt = player.getPersistentData();
            // The position key decides the branch. With no mark stored, the press sets one. With a
            // mark stored, the press runs the return procedure and then removes both position and
            // dimension, so the next press sets a fresh mark.
            if (nbt.contains("shiba_return_mark_pos")) {
                ExecuteShibaTeleportationReturnProcedure.execute(player);
                nbt.remove("shiba_return_mark_pos");
                nbt.remove("shiba_return_mark_dim");
            } else {
                ExecuteShibaTeleportationSetMarkProcedure.execute(player);
            }
        }));

        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
            CompoundTag nbt = player.getPersistentData();
            // This follows the same set-then-use pattern as the return mark. The UUID is removed
            // after the teleport procedure runs, whatever that procedure did.
            if (nbt.contains("shiba_marked_entity_uuid")) {
                ExecuteShibaTeleportationToEntityProcedure.execute(player);
                nbt.remove("shiba_marked_entity_uuid");
            } else {
                ExecuteShibaTeleportationMarkEntityProcedure.execute(player);
            }
        }));
    }

    /**
     * The search box is the player's bounding box grown by 5 blocks on every side. Passing the
     * player as the excluded entity leaves the caster out. The filter keeps only living entities
     * the player is not allied with, and the result is returned as a new ArrayList.
     */
    public static List<Entity> collectNearbyEnemies(Player player) {
        AABB grabBox = player.getBoundingBox().inflate(5.0);
        return new ArrayList<>(player.level().getEntities(player, grabBox,
                entity -> entity instanceof LivingEntity && !player.isAlliedTo(entity)));
    }

    /**
     * Every member lands on exactly the same point. Fall distance is reset to zero so height built
     * up before the jump causes no fall damage after it. The sound and the 100 portal particles
     * (spread 1.5 on each axis, speed 0.5) play once at the target, even when the group is empty.
     */
    public static void teleportGroup(ServerLevel world, List<Entity> group, Vec3 targetPos) {
        for (Entity member : group) {
            if (member instanceof ServerPlayer sp) {
                sp.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                sp.fallDistance = 0;
            } else {
                member.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                member.fallDistance = 0;
            }
        }
        world.playSound(null, BlockPos.containing(targetPos), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.4f);
        world.sendParticles(ParticleTypes.PORTAL, targetPos.x, targetPos.y, targetPos.z, 100, 1.5, 1.5, 1.5, 0.5);
    }

    /**
     * createGuiInfo reads these icons back through the per-slot getters of getHudInfo.
     */
    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.CHORUS_FRUIT),
                new ItemStack(Items.ENDER_EYE),
                new ItemStack(Items.NETHER_STAR),
                new ItemStack(Items.COMPASS),
                new ItemStack(Items.RECOVERY_COMPASS)
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // The cost text is built by joining a double with " SE", so 250.0 gives "250.0 SE". The
        // supportive entries use the literal "0 SE", and every cooldown label is a hand-written
        // string.
        return new SorceryGuiInfo(
                "§bShiba Teleportation",
                new ItemStack(Items.ENDER_CHEST),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getPrimaryIcon(), "Tactical Shift", "R + LMB",
                                "Instantly teleports you forward. If aimed at an entity, teleports you behind them.",
                                PRIMARY_COST + " SE", "1.5s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSecondaryIcon(), "High-Altitude Drop", "R + RMB",
                                "Grabs a nearby entity, teleports both of you high into the sky.",
                                SECONDARY_COST + " SE", "10.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getUtilityIcon(), "Rescue Evacuation", "R + Shift",
                                "Teleports you and a targeted ally to a safe location away from enemies.",
                                UTILITY_COST + " SE", "15.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSpecialIcon(), "Mass Teleport", "G",
                                "Toggle mode. When ON, your next teleport ability will take nearby enemies with you.",
                                SPECIAL_COST + " SE", "Toggle"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSupportive1Icon(), "Set/Use Return Mark", "Z",
                                "First press sets a return point. Second press teleports you to it.",
                                "0 SE", "None"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSupportive2Icon(), "Mark/Pursue Entity", "X",
                                "First press marks a nearby entity. Second press teleports you to the marked entity.",
                                "0 SE", "None")
                )
        );
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only players are handled. Calling equals on the literal means a null SorceryType simply
        // fails the check.
        if (event.getEntity() instanceof Player player) {
            String sorceryId = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
            if ("ShibaTeleportation".equals(sorceryId)) {
                // Both marks are dropped so they do not carry over past death. The mass-teleport
                // flag is left unchanged.
                CompoundTag nbt = player.getPersistentData();
                nbt.remove("shiba_return_mark_pos");
                nbt.remove("shiba_return_mark_dim");
                nbt.remove("shiba_marked_entity_uuid");
            }
        }
    }
}
