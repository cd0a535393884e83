package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Daruma sorcery implementation.
 * <p>
 * The Daruma sorcerer can launch, control and detonate Daruma projectiles.
 */
public class DarumaSorcery extends AbstractSorcery {

    public static final String ID = "Daruma";
    /**
     * This is the persistent-data key under which the owner's Daruma UUIDs are stored.
     */
    private static final String DARUMA_ENTITIES_KEY = SorceryNbtKeys.state(ID, "entities");

    public DarumaSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        // Primary: Throw Daruma with charge mechanic for speed
        registerAbility(new Ability(
                AbilitySlot.PRIMARY,
                ActivationType.CHARGE,
                DarumaConfig.PRIMARY_COST_PER_TICK,
                DarumaConfig.PRIMARY_COOLDOWN_TICKS,
                (player, phase, choice) -> ExecuteDarumaPrimaryProcedure.execute(player, phase, this)));

        // Secondary: Detonate nearest Daruma
        registerAbility(new Ability(
                AbilitySlot.SECONDARY,
                ActivationType.CLICK,
                DarumaConfig.SECONDARY_COST,
                DarumaConfig.SECONDARY_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    // CLICK abilities act only on PRESS. Other phases passed to the handler are
                    // ignored.
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteDarumaSecondaryProcedure.execute(player);
                    }
                }));

        // Utility: Telekinesis control
        // Player can channel to pull Daruma towards a target location
        registerAbility(new Ability(
                AbilitySlot.UTILITY,
                ActivationType.CHANNEL,
                DarumaConfig.UTILITY_COST_PER_TICK,
                DarumaConfig.UTILITY_COOLDOWN_TICKS,
                (player, phase, choice) -> ExecuteDarumaUtilityProcedure.execute(player, phase)));

        // Special: Detonate all Darumas
        registerAbility(new Ability(
                AbilitySlot.SPECIAL,
                ActivationType.CLICK,
                DarumaConfig.SPECIAL_COST,
                DarumaConfig.SPECIAL_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteDarumaSpecialProcedure.execute(player);
                    }
                }));

        // Supportive 1: Summon 5 Darumas
        registerAbility(new Ability(
                AbilitySlot.SUPPORTIVE_1,
                ActivationType.CLICK,
                DarumaConfig.SUPPORTIVE_1_COST,
                DarumaConfig.SUPPORTIVE_1_COOLDOWN_TICKS,
                (player, phase, choice) -> {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteDarumaSupportive1Procedure.execute(player);
                    }
                }));
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // This must match DarumaConfig.PRIMARY_MAX_CHARGE_TICKS, which the procedure uses to
        // compute the charge ratio. Other slots report 0.
        if (slot == AbilitySlot.PRIMARY)
            return 40; // 2 seconds max charge
        return 0;
    }

    /**
     * Override to also block the Special and Secondary abilities if no Daruma entities are active.
     */
    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // Enten bypass: copied abilities are always usable
        CompoundTag pdata = player.getPersistentData();
        // A copied-ability use bypasses the base checks and the Daruma-presence check.
        if (pdata.getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY))
            return true;

        // The base-class checks run first, so a failure there blocks the slot before any entity
        // search.
        if (!super.isAbilityUsable(player, slot))
            return false;

        // Check if Darumas exist for certain abilities
        List<DarumaEntity> darumas = getPlayerDarumas(player);
        return switch (slot) {
            // Detonation abilities need at least one live Daruma within 64 blocks. Other slots
            // need none.
            case SPECIAL, SECONDARY -> !darumas.isEmpty();
            default -> true;
        };
    }

    @Override
    public void onTick(Player player) {
        // The base tick runs before telekinesis so that its channel state is current when it is
        // read.
        super.onTick(player);

        // Update Telekinesis effects if Utility is active
        updateTelekinesis(player);
    }

    // ========== Shared Helper Methods (used by procedure classes) ==========

    /**
     * Adds a new Daruma to the player's collection.
     */
    public static void addDaruma(Player player, Vec3 pos, Vec3 velocity) {
        // Spawning is server-only. A client call creates nothing and records nothing.
        if (player.level().isClientSide())
            return;
        // Enforce maximum active Daruma limit
        int activeCount = getPlayerDarumas(player).size();
        // The count only covers owned Darumas within 64 blocks, so distant ones do not count
        // toward the cap. A throw at the cap does nothing silently, though callers still play
        // sounds.
        if (activeCount >= DarumaConfig.MAX_ACTIVE_DARUMAS) {
            return; // Max active Darumas reached
        }

        DarumaEntity daruma = new DarumaEntity(player.level(), pos, velocity, player);
        player.level().addFreshEntity(daruma);

        // Store the entity UUID in persistent data
        CompoundTag nbt = player.getPersistentData();
        // getCompound gives an empty tag when the key is absent. Either way the tag is written
        // back below.
        CompoundTag darumasTag = nbt.getCompound(DARUMA_ENTITIES_KEY);
        if (darumasTag.isEmpty()) {
            darumasTag = new CompoundTag();
        }
        // Each entry is keyed by its own UUID string, so storing the same Daruma again just
        // overwrites its entry.
        darumasTag.putUUID("daruma_" + daruma.getUUID().toString(), daruma.getUUID());
        nbt.put(DARUMA_ENTITIES_KEY, darumasTag);
    }

    /**
     * Gets all Daruma entities belonging to a player.
     */
    public static List<DarumaEntity> getPlayerDarumas(Player player) {
        // If Enten is using a copied ability, do NOT return any Daruma entities
        CompoundTag pdata = player.getPersistentData();
        // While a copied ability is in use, the player is treated as owning no Darumas.
        if (pdata.getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
            return new ArrayList<>();
        }

        List<DarumaEntity> darumas = new ArrayList<>();

        if (player.level().isClientSide()) {
            return darumas; // Return empty on client side
        }

        Level level = player.level();
        UUID playerUUID = player.getUUID();

        // Find all Daruma entities and filter by owner
        AABB searchBox = player.getBoundingBox().inflate(64);
        List<DarumaEntity> allDarumas = level.getEntitiesOfClass(DarumaEntity.class, searchBox);

        for (DarumaEntity daruma : allDarumas) {
            // Darumas with no owner UUID are skipped, as are dead ones that are still listed.
            if (daruma.getOwnerUUID() != null && daruma.getOwnerUUID().equals(playerUUID) && daruma.isAlive()) {
                darumas.add(daruma);
            }
        }

        return darumas;
    }

    /**
     * Clears all Daruma entities for a player.
     */
    public static void clearAllDarumas(Player player) {
        if (player.level().isClientSide())
            return;

        List<DarumaEntity> darumas = getPlayerDarumas(player);
        for (DarumaEntity daruma : darumas) {
            daruma.discard();
        }

        // Clear persistent data
        CompoundTag nbt = player.getPersistentData();
        // The whole UUID tag is removed, even for Darumas outside the search box that were not
        // discarded.
        nbt.remove(DARUMA_ENTITIES_KEY);
    }

    /**
     * Updates Telekinesis effects on all Daruma entities.
     */
    private void updateTelekinesis(Player player) {
        if (player.level().isClientSide())
            return;

        CompoundTag nbt = player.getPersistentData();
        // The channel flag comes from the base class under the UTILITY channeling key.
        boolean telekinesisActive = nbt.getBoolean(getIsChannelingKey(AbilitySlot.UTILITY));

        if (!telekinesisActive)
            return;

        List<DarumaEntity> darumas = getPlayerDarumas(player);
        Vec3 targetPos = ExecuteDarumaUtilityProcedure.getTelekinesisTarget(player);

        // With no target, Darumas keep their current velocity and are not stopped.
        if (targetPos == null)
            return;

        // Pull all Darumas towards the target position
        for (DarumaEntity daruma : darumas) {
            Vec3 darumaPos = daruma.position();
            // The direction is computed before the distance check. For a Daruma exactly on the
            // target it is meaningless, but that case falls into the else branch.
            Vec3 direction = targetPos.subtract(darumaPos).normalize();
            double distance = darumaPos.distanceTo(targetPos);

            // The 0.5 dead zone matches the step of 0.5 blocks per tick (UTILITY_PULL_SPEED).
            // Without it a Daruma would overshoot and oscillate around the target.
            if (distance > 0.5) {
                Vec3 newVelocity = direction.scale(0.5);
                ActorMovementRuntime.setVelocity(daruma, newVelocity);
                daruma.setIsMoving(true);
            } else {
                // Stop at target
                daruma.setIsMoving(false);
                ActorMovementRuntime.zeroVelocity(daruma);
            }
        }
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Slot order is primary, secondary, utility, special, supportive 1, then an empty sixth
        // slot.
        return new SorceryHudInfo(new ItemStack(Items.REDSTONE), // Primary: Throw
                new ItemStack(Items.FIRE_CHARGE), // Secondary: Detonate
                new ItemStack(Items.ENDER_EYE), // Utility: Telekinesis
                new ItemStack(Items.TNT), // Special: Detonate All
                new ItemStack(Items.GUNPOWDER), // Supportive 1: Summon 5
                new ItemStack(Items.AIR));
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return DarumaSorceryGui.createGuiInfo(this);
    }
}
