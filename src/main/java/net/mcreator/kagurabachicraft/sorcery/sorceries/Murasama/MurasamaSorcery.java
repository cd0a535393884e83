/*
 * Runs the Murasama sorcery. Its abilities depend on whether a Murasama item in either hand is
 * sheathed, and its four registered abilities hand their work to procedure classes. Per-player
 * state lives in the player's persistent NBT under keys built from the sorcery ID. Each server
 * tick moves forward a flurry of paired slashes on a stored target and a paced queue of untargeted
 * slashes, then passes the tick to three procedure tick handlers. The damage hook zeroes the first
 * hit from a living attacker inside the taunt window, triggers a counter and clears the taunt
 * keys.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Murasama sorcery.
 * 
 * - PRIMARY: charged slashing attack
 * - SECONDARY: charged flurry of slashes on a target
 * - SUPPORTIVE_1: Taunt - nullifies the next incoming blow from a living attacker and counters
 */
public class MurasamaSorcery extends AbstractSorcery {

    public static final String ID = "Murasama";
    /**
     * onLivingDamagePre reads this flag first. A taunt counters only while it is true and the game
     * time has not gone past the tick stored under TAUNT_END_TICK_KEY.
     */
    public static final String TAUNT_ACTIVE_KEY = SorceryNbtKeys.state(ID, "taunt_active");
    public static final String TAUNT_END_TICK_KEY = SorceryNbtKeys.state(ID, "taunt_end_tick");

    public MurasamaSorcery() {
        super(ID);
    }

    // Slash and flurry state NBT keys
    public static final String SLASHES_PENDING_KEY = SorceryNbtKeys.state(ID, "slashes_pending");
    /**
     * Countdown between queued slashes. It is set to 1 after each slash, so slashes come out every
     * second tick.
     */
    public static final String SLASH_TIMER_KEY = SorceryNbtKeys.state(ID, "slash_timer");
    /**
     * Remaining flurry ticks. Each tick that the target is valid spawns two slashes and takes one
     * off this count.
     */
    public static final String SECONDARY_FLURRY_TICKS_KEY = SorceryNbtKeys.state(ID, "secondary_flurry_ticks");
    /**
     * Entity ID looked up again every tick with level().getEntity. If that entity is gone, dead or
     * not living, the flurry ends.
     */
    public static final String SECONDARY_FLURRY_TARGET_ID_KEY = SorceryNbtKeys.state(ID, "secondary_flurry_target_id");

    /**
     * && binds tighter than ||, so each hand is checked as its own pair. A Murasama with no
     * sheathed component defaults to 0 and counts as unsheathed.
     */
    private boolean isMurasamaUnsheathed(Player player) {
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) return true;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        return mainHand.is(KagurabachiCraftModItems.MURASAMA.get())
                && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0
                || offHand.is(KagurabachiCraftModItems.MURASAMA.get())
                && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0;
    }

    /**
     * Here a missing component defaults to 1, so a Murasama with no component passes both this
     * check and isMurasamaUnsheathed.
     */
    private boolean isMurasamaSheathed(Player player) {
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) return true;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        return mainHand.is(KagurabachiCraftModItems.MURASAMA.get())
                && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1) == 1
                || offHand.is(KagurabachiCraftModItems.MURASAMA.get())
                && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1) == 1;
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Values are in ticks at 20 ticks per second, so 60 is 3s. Slots other than PRIMARY and
        // SECONDARY have no charge.
        if (slot == AbilitySlot.PRIMARY) return 60; // 3s
        if (slot == AbilitySlot.SECONDARY) return 40; // 2s
        return 0;
    }

    /**
     * Slots whose max charge is 0 drain nothing during charging.
     */
    @Override
    public long getChargeDrainTicks(Player player, AbilitySlot slot) {
        // SE is drained only up to the max charge. After that, holding the key costs nothing and
        // the charge stays capped.
        return getMaxChargeTime(slot);
    }

    /**
     * Only SUPPORTIVE_1 has a timed window: 400 ticks, or 20s.
     */
    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        if (slot == AbilitySlot.SUPPORTIVE_1) {
            return 400; // 20 seconds
        }
        return 0;
    }

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // The copied-ability flag skips every sheath rule before any other check runs.
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) return true;

        // An active Enten steal bypasses Murasama restrictions
        CompoundTag nbt = player.getPersistentData();
        // Both keys must be present. An expired steal falls through to the normal sheath rules.
        if (nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID)
                && nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK)) {
            long stolenEndTime = nbt.getLong(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);
            // The comparison is strict, so on the end tick itself the steal no longer bypasses the
            // rules.
            if (player.level().getGameTime() < stolenEndTime) return true;
        }

        // SECONDARY needs a sheathed blade and the other listed slots need an unsheathed one. Any
        // slot not listed is always usable.
        return switch (slot) {
            case PRIMARY, UTILITY, SUPPORTIVE_1, SUPPORTIVE_2, SPECIAL -> isMurasamaUnsheathed(player);
            case SECONDARY -> isMurasamaSheathed(player);
            default -> true;
        };
    }

    /**
     * The integer arguments equal the cooldowns in MurasamaSorceryGui at 20 ticks per second (160
     * = 8.0s, 300 = 15.0s, 200 = 10.0s, 600 = 30.0s). The doubles also line up with its SE text:
     * 500.0 and 1500.0 directly, and 20.0 and 30.0 times 20 give 400.0 and 600.0 SE/s. Change both
     * files together.
     */
    @Override
    protected void defineAbilities() {
        // PRIMARY: charged slash attack
        registerAbility(new Ability(
                AbilitySlot.PRIMARY,
                ActivationType.DYNAMIC_CHARGE,
                20.0,
                160,
                (player, phase, choice) -> ExecuteMurasamaPrimaryProcedure.execute(player, phase, this)));

        // SECONDARY: charged flurry of slashes
        registerAbility(new Ability(
                AbilitySlot.SECONDARY,
                ActivationType.DYNAMIC_CHARGE,
                30.0,
                300,
                (player, phase, choice) -> ExecuteMurasamaSecondaryProcedure.execute(player, phase, this)));

        // UTILITY: click ability
        registerAbility(new Ability(
                AbilitySlot.UTILITY,
                ActivationType.CLICK,
                500.0,
                200,
                (player, phase, choice) -> ExecuteMurasamaUtilityProcedure.execute(player, this)));

        // SUPPORTIVE_1: Murasama Taunt (active counter window)
        registerAbility(new Ability(
                AbilitySlot.SUPPORTIVE_1,
                ActivationType.TIMED_ACTIVATION,
                1500.0,
                600,
                (player, phase, choice) -> ExecuteMurasamaSupportive1Procedure.execute(player, phase, this)));
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // The icon stacks are positional, and two positions are ItemStack.EMPTY.
        // MurasamaSorceryGui reads these icons back through getHudInfo.
        return new SorceryHudInfo(
                new ItemStack(Items.REDSTONE),
                new ItemStack(Items.NETHERITE_SCRAP),
                new ItemStack(Items.NETHER_STAR),
                ItemStack.EMPTY,
                new ItemStack(Items.RED_DYE),
                ItemStack.EMPTY);
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return MurasamaSorceryGui.createGuiInfo(this);
    }

    @Override
    public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
        // Limits slash spawning and the NBT countdowns to the server side.
        if (player.level().isClientSide()) return;

        // 1. Process Secondary Flurry targeting a specific victim
        if (player.getPersistentData().contains(SECONDARY_FLURRY_TICKS_KEY)) {
            int ticksLeft = player.getPersistentData().getInt(SECONDARY_FLURRY_TICKS_KEY);
            // getInt returns 0 for a missing key, and an ID with no matching entity gives null,
            // which fails the instanceof check below.
            int targetId = player.getPersistentData().getInt(SECONDARY_FLURRY_TARGET_ID_KEY);
            Entity target = player.level().getEntity(targetId);

            // Example: ticksLeft 3 spawns six slashes over three ticks. On the fourth tick
            // ticksLeft is 0, so both keys are removed.
            if (ticksLeft > 0 && target instanceof LivingEntity && target.isAlive()) {
                // Spawn 2 slashes per tick to simulate flurry
                ExecuteMurasamaPrimaryProcedure.spawnSlash(player, target, 4.0f);
                ExecuteMurasamaPrimaryProcedure.spawnSlash(player, target, 4.0f);
                player.getPersistentData().putInt(SECONDARY_FLURRY_TICKS_KEY, ticksLeft - 1);
            } else {
                player.getPersistentData().remove(SECONDARY_FLURRY_TICKS_KEY);
                player.getPersistentData().remove(SECONDARY_FLURRY_TARGET_ID_KEY);
            }
        }

        // 2. Process pending slashes
        if (player.getPersistentData().contains(SLASHES_PENDING_KEY)) {
            // A missing timer reads as 0, so the first queued slash fires on the first tick.
            int timer = player.getPersistentData().getInt(SLASH_TIMER_KEY);
            if (timer > 0) {
                player.getPersistentData().putInt(SLASH_TIMER_KEY, timer - 1);
            } else {
                int slashesLeft = player.getPersistentData().getInt(SLASHES_PENDING_KEY);
                if (slashesLeft > 0) {
                    // Spawn next projectile
                    ExecuteMurasamaPrimaryProcedure.spawnSlash(player, null, 8.0f);

                    player.getPersistentData().putInt(SLASHES_PENDING_KEY, slashesLeft - 1);
                    player.getPersistentData().putInt(SLASH_TIMER_KEY, 1); // 1 tick delay
                }

                // End sequence
                if (slashesLeft - 1 <= 0) {
                    player.getPersistentData().remove(SLASHES_PENDING_KEY);
                    player.getPersistentData().remove(SLASH_TIMER_KEY);
                }
            }
        }

        // Delegate other behaviors
        ExecuteMurasamaPrimaryProcedure.onPlayerTick(event);
        ExecuteMurasamaSecondaryProcedure.onPlayerTick(event);
        ExecuteMurasamaUtilityProcedure.onPlayerTick(event);
    }

    @Override
    public void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
        if (!player.getPersistentData().getBoolean(TAUNT_ACTIVE_KEY))
            return;

        long tauntEndTime = player.getPersistentData().getLong(TAUNT_END_TICK_KEY);
        // The check is strictly greater, so the stored end tick is still inside the window.
        if (player.level().getGameTime() > tauntEndTime)
            return;

        Entity sourceEntity = event.getSource().getEntity();

        // A null or non-living source entity leaves the damage unchanged and keeps the taunt
        // active for a later blow.
        if (sourceEntity instanceof LivingEntity attacker) {
            // Counter-attack logic
            event.setNewDamage(0f);
            // Removing both keys after the counter means each activation cancels at most one blow.
            ExecuteMurasamaSupportive1Procedure.onTauntCounter(player, attacker);

            // Break taunt
            player.getPersistentData().remove(TAUNT_ACTIVE_KEY);
            player.getPersistentData().remove(TAUNT_END_TICK_KEY);
        }
    }
}
