/*
 * Runs the server-side state of the Adaptation sorcery for one player. A bound wheel on the head
 * slot stores per-phenomenon and per-status-family turn counters in its custom data. The player's
 * persistent NBT holds short-lived state: the last contact, the locked target, the focus window,
 * status exposures, the drawn-sword flag and the stashed head and main-hand items. Ability code
 * locks a phenomenon, then adds turns by rotating or through focus; once a counter reaches its
 * required turns, matching incoming damage shrinks and bound-sword hits can disable that
 * phenomenon on the target. tick expires timed state and re-equips the items, and syncState sends
 * a packet only when a hash of the client-visible state changes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIntoxicationRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneSuzakuRepairRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class AdaptationRuntime {

    /**
     * Attribute modifier ids stripped from a target when its mode is disabled; removeModifier
     * tries each id on movement speed, attack damage and armor, so one id works whichever of those
     * attributes carries it.
     */
    private static final ResourceLocation ENTEN_NISHIKI_SPEED_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_speed");
    private static final ResourceLocation ENTEN_NISHIKI_DAMAGE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_damage");
    private static final ResourceLocation ENTEN_NISHIKI_ARMOR_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "nishiki_armor");
    private static final ResourceLocation CLOUD_GOUGER_SPECIAL_SPEED_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "cloud_gouger_special_speed");

    private AdaptationRuntime() {
    }

    /**
     * True only for a Player whose synced sorcery type is exactly "Adaptation"; null and every
     * non-player entity give false, which lets the status helpers below accept any LivingEntity.
     */
    public static boolean isAdaptationSelected(@Nullable LivingEntity entity) {
        return entity instanceof Player player
                && "Adaptation".equals(
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);
    }

    /**
     * Runs only on the server. The catalog is built before migration because migration caps
     * counters through catalog lookups, and migration writes onto the wheel before that wheel is
     * placed on the head. The sync comes last so the client sees the equipped result.
     */
    public static void onSelected(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        AdaptationPhenomenonCatalog.ensureBuilt();
        migrateLegacyProgressToWheel(serverPlayer);
        // With false, the current head item is saved into STORED_HEAD_SLOT if none is stored yet,
        // instead of being pushed into the inventory.
        equipWheelHelmet(serverPlayer, false);
        syncState(serverPlayer);
    }

    public static void cleanup(Player player) {
        cleanup(player, true);
    }

    /**
     * Undoes what the sorcery put on the player: it restores the stashed main-hand and head items
     * and drops the contact, lock, focus, status and sync-hash entries. Wheel progress lives on
     * the wheel stack, and unequipWheelHelmet snapshots that stack before removing it, so turns
     * survive cleanup; only onDeath with the reset game rule wipes them.
     */
    public static void cleanup(Player player, boolean sync) {
        if (player == null) {
            return;
        }

        sheatheSword(player);
        unequipWheelHelmet(player);
        clearLastContact(player.getPersistentData());
        clearLockedState(player.getPersistentData());
        player.getPersistentData().remove(AdaptationNbtKeys.FOCUS_UNTIL_TICK);
        player.getPersistentData().remove(AdaptationNbtKeys.FOCUS_BONUS_CONSUMED);
        player.getPersistentData().remove(AdaptationNbtKeys.STATUS_TURNS);
        player.getPersistentData().remove(AdaptationNbtKeys.STATUS_EXPOSURES);
        // Dropping the stored hash means the next syncState compares against the default value
        // rather than a hash from before the cleanup.
        player.getPersistentData().remove(AdaptationNbtKeys.LAST_SYNC_HASH);

        // With sync false no clear packet is sent, and non-server players never receive one.
        if (sync && player instanceof ServerPlayer serverPlayer) {
            UpdateAdaptationStatePacket.clear(serverPlayer);
        }
    }

    /**
     * cleanup runs first so that the worn wheel is snapshotted into STORED_WHEEL_STACK and taken
     * off; clearStoredAdaptations then reads it back from there and strips WHEEL_PROGRESS.
     */
    public static void onDeath(ServerPlayer player) {
        if (player == null) {
            return;
        }

        cleanup(player, true);
        if (shouldResetAdaptationsOnDeath(player)) {
            clearStoredAdaptations(player);
        }
    }

    /**
     * Housekeeping driven by the current game time: it expires disables, contact, focus and status
     * exposures, then puts the wheel and sword into line with the stored flags.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        AdaptationPhenomenonTracker.clearExpiredDisables(player, now);

        // A missing key reads as 0, so with no contact stored this only removes keys that are
        // already absent; a contact stays valid through the tick equal to its expiry.
        if (now > nbt.getLong(AdaptationNbtKeys.LAST_CONTACT_EXPIRES_AT)) {
            clearLastContact(nbt);
        }
        // Focus ends once its end tick is reached (<=), one tick earlier than a contact expires. A
        // missing key reads 0, which also removes a leftover FOCUS_BONUS_CONSUMED.
        if (nbt.getLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK) <= now) {
            nbt.remove(AdaptationNbtKeys.FOCUS_UNTIL_TICK);
            nbt.remove(AdaptationNbtKeys.FOCUS_BONUS_CONSUMED);
        }
        clearExpiredStatusExposures(nbt, now);

        // With true, if a saved head item already exists and something else was put on the head,
        // that new item goes into the inventory or is dropped, not lost.
        equipWheelHelmet(player, true);
        // Keeps the main hand in line with SWORD_DRAWN. A drawn sword that was moved or swapped
        // away is recreated, and the item now in its place is stashed. A sheathed state removes
        // any stray bound sword from every slot.
        if (nbt.getBoolean(AdaptationNbtKeys.SWORD_DRAWN) && !hasBoundSwordEquipped(player)) {
            equipBoundSword(player, true);
        } else if (!nbt.getBoolean(AdaptationNbtKeys.SWORD_DRAWN)) {
            removeBoundSwords(player);
        }

        // Syncs every fifth game tick. syncState skips unchanged state, so this mainly sends
        // expiries such as the focus window ending, which no action triggered.
        if (now % 5L == 0L) {
            syncState(player);
        }
    }

    public static void scheduleSync(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            syncState(serverPlayer);
        }
    }

    /**
     * Locks onto the phenomenon of the player's last contact while that contact is still valid and
     * its id is in the catalog. Switching to a different id clears the old lock's cooldown and
     * timestamps. Relocking the same id keeps NEXT_TURN_READY_TICK, so a relock cannot skip the
     * rotate cooldown.
     */
    public static boolean lockCurrentPhenomenon(ServerPlayer player) {
        long now = player.level().getGameTime();
        String phenomenonId = AdaptationPhenomenonTracker.getValidLastContactId(player, now);
        if (StringUtil.isNullOrEmpty(phenomenonId)) {
            return false;
        }

        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(phenomenonId);
        if (phenomenon == null) {
            return false;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!phenomenonId.equals(nbt.getString(AdaptationNbtKeys.LOCKED_ID))) {
            clearLockedState(nbt);
        }

        int savedTurns = getStoredProgressTurns(player, phenomenon.id());
        nbt.putString(AdaptationNbtKeys.LOCKED_ID, phenomenon.id());
        nbt.putString(AdaptationNbtKeys.LOCKED_SORCERY_ID, phenomenon.sourceSorceryId());
        nbt.putInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS, phenomenon.requiredTurns());
        // LOCKED_TURNS copies the progress already on the wheel, so a phenomenon locked before
        // resumes from its earlier count.
        nbt.putInt(AdaptationNbtKeys.LOCKED_TURNS, Math.max(0, savedTurns));
        scheduleSync(player);
        return true;
    }

    /**
     * Adds one turn to the locked phenomenon, at most once per 100 ticks. Progress is read from
     * and written to the wheel; LOCKED_TURNS and LOCKED_REQUIRED_TURNS are copies for the client.
     * Example with requiredTurns 3 and stored 2: turns becomes 3, LAST_ADAPTED_TICK is set, the
     * player heals 10% of max health, and rotation is refused until now+100.
     */
    public static boolean rotateWheel(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        String lockedId = nbt.getString(AdaptationNbtKeys.LOCKED_ID);
        if (StringUtil.isNullOrEmpty(lockedId)) {
            return false;
        }

        // Cooldown gate. A missing NEXT_TURN_READY_TICK reads 0, so the first turn after a fresh
        // lock is immediate.
        if (now < nbt.getLong(AdaptationNbtKeys.NEXT_TURN_READY_TICK)) {
            return false;
        }

        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(lockedId);
        if (phenomenon == null) {
            return false;
        }

        int current = Math.max(0, getStoredProgressTurns(player, lockedId));
        // Already at the requirement: only the client copies are refreshed, no cooldown starts and
        // false is returned.
        if (current >= phenomenon.requiredTurns()) {
            nbt.putInt(AdaptationNbtKeys.LOCKED_TURNS, phenomenon.requiredTurns());
            nbt.putInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS, phenomenon.requiredTurns());
            scheduleSync(player);
            return false;
        }

        int turns = current + 1;
        setStoredProgressTurns(player, lockedId, turns);
        nbt.putInt(AdaptationNbtKeys.LOCKED_TURNS, Math.min(turns, phenomenon.requiredTurns()));
        nbt.putInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS, phenomenon.requiredTurns());
        // 100 game ticks, five seconds at the normal 20 ticks per second.
        nbt.putLong(AdaptationNbtKeys.NEXT_TURN_READY_TICK, now + 100L);
        nbt.putLong(AdaptationNbtKeys.LAST_TURN_TICK, now);
        // Holds only on the turn that reaches the requirement, so LAST_ADAPTED_TICK records when
        // adaptation happened, not each later call.
        if (current < phenomenon.requiredTurns() && turns >= phenomenon.requiredTurns()) {
            nbt.putLong(AdaptationNbtKeys.LAST_ADAPTED_TICK, now);
        }
        healFromWheelTurn(player);
        CombatSoundRouter.playWheelTurn(player.level(), player.blockPosition());
        scheduleSync(player);
        return true;
    }

    /**
     * Opens a 60-tick focus window, re-arms the one-time taunt bonus, and gives a turn to every
     * status family whose exposure is still running. While the window lasts,
     * handleIncomingSorceryDamage cuts damage from the locked phenomenon and tryAwardTauntTurn may
     * add one locked turn. The sound plays only if at least one family got a turn, and true is
     * returned on every path.
     */
    public static boolean activateFocus(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        nbt.putLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK, now + 60L);
        nbt.putBoolean(AdaptationNbtKeys.FOCUS_BONUS_CONSUMED, false);
        int awarded = awardActiveStatusTurns(player, now);
        if (awarded > 0) {
            CombatSoundRouter.playWheelTurn(player.level(), player.blockPosition());
        }
        scheduleSync(player);
        return true;
    }

    /**
     * Drops only the lock with its cooldown and timestamps. Turns stored on the wheel remain, so
     * locking the same phenomenon again continues from them.
     */
    public static boolean resetAdaptation(ServerPlayer player) {
        clearLockedState(player.getPersistentData());

        scheduleSync(player);
        return true;
    }

    /**
     * Drawing saves a copy of the current main-hand item into STORED_MAIN_HAND before the bound
     * sword replaces it, and sheatheSword puts it back. An empty hand removes any older stored
     * item, so sheathing then leaves the hand empty.
     */
    public static boolean toggleSword(ServerPlayer player) {
        if (player.getPersistentData().getBoolean(AdaptationNbtKeys.SWORD_DRAWN)) {
            sheatheSword(player);
            scheduleSync(player);
            return true;
        }

        CompoundTag nbt = player.getPersistentData();
        ItemStack currentMain = player.getMainHandItem().copy();
        if (!currentMain.isEmpty()) {
            nbt.put(AdaptationNbtKeys.STORED_MAIN_HAND, currentMain.save(player.registryAccess()));
        } else {
            nbt.remove(AdaptationNbtKeys.STORED_MAIN_HAND);
        }

        // false, because the main-hand item was just saved to NBT; stashing it into the inventory
        // as well would duplicate it.
        equipBoundSword(player, false);
        nbt.putBoolean(AdaptationNbtKeys.SWORD_DRAWN, true);
        scheduleSync(player);
        return true;
    }

    /**
     * Returns early only when there is nothing to undo: not drawn, nothing stored and no bound
     * sword in hand. Otherwise every bound sword is removed and the stored item goes back into the
     * main hand.
     */
    public static void sheatheSword(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(AdaptationNbtKeys.SWORD_DRAWN)
                && !nbt.contains(AdaptationNbtKeys.STORED_MAIN_HAND, Tag.TAG_COMPOUND)
                && !isBoundSword(player.getMainHandItem(), player)) {
            return;
        }

        ItemStack restore = ItemStack.EMPTY;
        if (nbt.contains(AdaptationNbtKeys.STORED_MAIN_HAND, Tag.TAG_COMPOUND)) {
            restore = ItemStack.parseOptional(player.registryAccess(),
                    nbt.getCompound(AdaptationNbtKeys.STORED_MAIN_HAND));
        }
        // A stored item that is itself this player's bound sword is replaced with empty, so a
        // sword never survives sheathing.
        if (isBoundSword(restore, player)) {
            restore = ItemStack.EMPTY;
        }
        removeBoundSwords(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, restore);

        nbt.putBoolean(AdaptationNbtKeys.SWORD_DRAWN, false);
        nbt.remove(AdaptationNbtKeys.STORED_MAIN_HAND);
    }

    /**
     * Both the flag and the real main-hand item must agree; tick uses a false result while drawn
     * to recreate the sword.
     */
    public static boolean hasBoundSwordEquipped(Player player) {
        return player != null
                && player.getPersistentData().getBoolean(AdaptationNbtKeys.SWORD_DRAWN)
                && isBoundSword(player.getMainHandItem(), player);
    }

    public static boolean hasLockedTarget(Player player) {
        return player != null
                && !StringUtil.isNullOrEmpty(player.getPersistentData().getString(AdaptationNbtKeys.LOCKED_ID));
    }

    /**
     * Same conditions that rotateWheel checks before it adds a turn, evaluated without changing
     * any state, so callers can ask whether a rotation would currently succeed.
     */
    public static boolean canRotate(Player player) {
        if (player == null) {
            return false;
        }

        CompoundTag nbt = player.getPersistentData();
        String lockedId = nbt.getString(AdaptationNbtKeys.LOCKED_ID);
        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(lockedId);
        return hasLockedTarget(player)
                && phenomenon != null
                && getStoredProgressTurns(player, lockedId) < phenomenon.requiredTurns()
                && player.level().getGameTime() >= nbt.getLong(AdaptationNbtKeys.NEXT_TURN_READY_TICK);
    }

    public static boolean hasValidLastContact(Player player) {
        return player != null
                && !StringUtil.isNullOrEmpty(AdaptationPhenomenonTracker.getValidLastContactId(player, player.level().getGameTime()));
    }

    /**
     * Uses the wheel counter for the locked id, not LOCKED_TURNS, so turns earned in earlier locks
     * of the same phenomenon count.
     */
    public static boolean hasProgress(Player player) {
        if (player == null) {
            return false;
        }

        String lockedId = player.getPersistentData().getString(AdaptationNbtKeys.LOCKED_ID);
        return !StringUtil.isNullOrEmpty(lockedId) && getStoredProgressTurns(player, lockedId) > 0;
    }

    /**
     * Adapted means the wheel counter has reached the catalog's requiredTurns. The counter is
     * clamped to that cap, so only equality satisfies the check. Ids missing from the catalog are
     * never adapted.
     */
    public static boolean isAdaptedTo(Player player, @Nullable String phenomenonId) {
        if (player == null || StringUtil.isNullOrEmpty(phenomenonId)) {
            return false;
        }

        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(phenomenonId);
        return phenomenon != null && getStoredProgressTurns(player, phenomenonId) >= phenomenon.requiredTurns();
    }

    /**
     * Status families use a fixed threshold of 4, the same cap resolveProgressCap gives ids in
     * AdaptationStatusFamilies.ALL. Unlike isAdaptedTo, this also requires the Adaptation sorcery
     * to be selected.
     */
    public static boolean isStatusFamilyAdapted(@Nullable LivingEntity entity, @Nullable String familyId) {
        if (!(entity instanceof Player player) || !isAdaptationSelected(player) || StringUtil.isNullOrEmpty(familyId)) {
            return false;
        }

        return getStoredProgressTurns(player, familyId) >= 4;
    }

    /**
     * Overload with no phenomenon ids, so only the family counter decides.
     */
    public static boolean shouldIgnoreStatusApplication(@Nullable LivingEntity entity, @Nullable String familyId) {
        return shouldIgnoreStatusApplication(entity, familyId, new String[0]);
    }

    /**
     * True when an Adaptation player has either a family counter at 4 or any listed phenomenon
     * adapted. Null or empty entries in phenomenonIds count as not adapted, and other entities are
     * never exempt.
     */
    public static boolean shouldIgnoreStatusApplication(@Nullable LivingEntity entity, @Nullable String familyId,
                                                        String... phenomenonIds) {
        if (!(entity instanceof Player player) || !isAdaptationSelected(player)) {
            return false;
        }

        if (isStatusFamilyAdapted(player, familyId)) {
            return true;
        }

        if (phenomenonIds == null) {
            return false;
        }

        for (String phenomenonId : phenomenonIds) {
            if (isAdaptedTo(player, phenomenonId)) {
                return true;
            }
        }
        return isStatusFamilyAdapted(entity, familyId);
    }

    /**
     * Records the tick until which a status family affects the player. Only a later end tick
     * replaces the stored one, so overlapping applications can extend an exposure but never
     * shorten it. activateFocus awards a family turn only while this tick is still in the future.
     */
    public static void markStatusExposure(@Nullable LivingEntity entity, @Nullable String familyId, long untilTick) {
        if (!(entity instanceof Player player) || !isAdaptationSelected(player) || StringUtil.isNullOrEmpty(familyId)) {
            return;
        }

        CompoundTag exposures = player.getPersistentData().getCompound(AdaptationNbtKeys.STATUS_EXPOSURES);
        long existing = exposures.getLong(familyId);
        if (untilTick > existing) {
            exposures.putLong(familyId, untilTick);
            // getCompound hands back a fresh tag when the key is absent, so this put is what
            // stores a newly created map.
            player.getPersistentData().put(AdaptationNbtKeys.STATUS_EXPOSURES, exposures);
        }
    }

    /**
     * Works out which phenomenon the hit belongs to from the attacker and the attack id in the
     * damage source. An adapted phenomenon lets 15% through: 10 becomes 1.5. Otherwise, during
     * focus and only for the locked phenomenon, 65% gets through (10 becomes 6.5) and
     * LOCKED_LAST_READ_TICK is stamped. The else keeps the two cuts from stacking.
     */
    public static void handleIncomingSorceryDamage(Player player, LivingDamageEvent.Pre event) {
        // Damage already at zero or below is ignored and leaves adaptation state alone.
        if (player == null || event == null || event.getNewDamage() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        // A missing or non-living source entity is passed as null.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity living ? living : null;
        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonTracker.resolvePhenomenon(
                attacker,
                AttackData.getAttackId(source),
                player.level().getGameTime()
        );
        if (phenomenon == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        if (isAdaptedTo(player, phenomenon.id())) {
            event.setNewDamage(event.getNewDamage() * 0.15F);
        } else if (nbt.getLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK) > now
                && phenomenon.id().equals(nbt.getString(AdaptationNbtKeys.LOCKED_ID))) {
            event.setNewDamage(event.getNewDamage() * 0.65F);
            nbt.putLong(AdaptationNbtKeys.LOCKED_LAST_READ_TICK, now);
        }

        // Sync is requested whenever a phenomenon resolves, whether or not the damage changed.
        scheduleSync(player);
    }

    /**
     * Counter effects of a bound-sword hit, driven by what the attacker has adapted to. If the
     * target is in a mode the attacker has adapted to, the mode is disabled for its catalog
     * duration and its flags and buffs are stripped. Then the phenomenon the tracker resolves for
     * the target without an attack id is disabled and its ability interrupted, but only if it is
     * not a mode and comes from the sorcery the target currently has.
     */
    public static void onSwordDamageResolved(Player attacker, LivingEntity target) {
        if (attacker == null || target == null || !hasBoundSwordEquipped(attacker)) {
            return;
        }

        long now = target.level().getGameTime();
        AdaptationPhenomenonCatalog.Phenomenon activeMode =
                AdaptationPhenomenonTracker.resolveActiveModePhenomenon(target);
        if (activeMode != null && isAdaptedTo(attacker, activeMode.id())) {
            AdaptationPhenomenonTracker.applyDisable(
                    target,
                    activeMode.id(),
                    now + activeMode.disableDurationTicks()
            );
            // The tracker records the disable, and this call also clears the mode's own flags,
            // buffs and modifiers on the target.
            disableModePhenomenon(target, activeMode);
        }

        AdaptationPhenomenonCatalog.Phenomenon recentPhenomenon = AdaptationPhenomenonTracker.resolvePhenomenon(target, null, now);
        // MODE phenomena are skipped here because the first branch handles them through
        // disableModePhenomenon.
        if (recentPhenomenon != null
                && recentPhenomenon.kind() != AdaptationPhenomenonCatalog.PhenomenonKind.MODE
                && isAdaptedTo(attacker, recentPhenomenon.id())
                && recentPhenomenon.sourceSorceryId().equals(resolveCurrentSorceryId(target))) {
            AdaptationPhenomenonTracker.applyDisable(
                    target,
                    recentPhenomenon.id(),
                    now + recentPhenomenon.disableDurationTicks()
            );
            cancelActivePhenomenon(target, recentPhenomenon);
        }
    }

    /**
     * When an Adaptation player on the server lands a hit on a target in an active mode, that mode
     * is recorded through the tracker as a contact for the attacker.
     */
    public static void recordModeContactOnConfirmedHit(Player attacker, LivingEntity target) {
        if (!(attacker instanceof ServerPlayer) || target == null || !isAdaptationSelected(attacker)) {
            return;
        }

        AdaptationPhenomenonCatalog.Phenomenon activeMode =
                AdaptationPhenomenonTracker.resolveActiveModePhenomenon(target);
        if (activeMode != null) {
            AdaptationPhenomenonTracker.recordModeContact(attacker, activeMode.id());
        }
    }

    /**
     * Grants at most one extra locked turn per focus window. It needs an open window, an unspent
     * bonus and a lock. The bonus is marked spent only when a turn was actually added, so a
     * refused award, for example at the requirement, leaves it available. Unlike rotateWheel, this
     * neither checks nor sets the 100-tick cooldown.
     */
    public static void tryAwardTauntTurn(Player player, AdaptationPhenomenonCatalog.Phenomenon phenomenon, long now) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        CompoundTag nbt = serverPlayer.getPersistentData();
        if (nbt.getLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK) <= now
                || nbt.getBoolean(AdaptationNbtKeys.FOCUS_BONUS_CONSUMED)
                || StringUtil.isNullOrEmpty(nbt.getString(AdaptationNbtKeys.LOCKED_ID))) {
            return;
        }

        if (awardLockedTurn(serverPlayer, now)) {
            nbt.putBoolean(AdaptationNbtKeys.FOCUS_BONUS_CONSUMED, true);
            CombatSoundRouter.playWheelTurn(serverPlayer.level(), serverPlayer.blockPosition());
            scheduleSync(serverPlayer);
        }
    }

    /**
     * Sends UpdateAdaptationStatePacket only when computeStateHash differs from the stored
     * LAST_SYNC_HASH, so callers may request a sync as often as they like.
     */
    public static void syncState(ServerPlayer player) {
        if (player == null) {
            return;
        }

        long hash = computeStateHash(player);
        if (player.getPersistentData().getLong(AdaptationNbtKeys.LAST_SYNC_HASH) == hash) {
            return;
        }

        player.getPersistentData().putLong(AdaptationNbtKeys.LAST_SYNC_HASH, hash);
        UpdateAdaptationStatePacket.sync(player);
    }

    /**
     * Hashes the selection flag and the NBT values whose change should reach the client. Locked
     * turns come from the wheel rather than LOCKED_TURNS, so turns added by focus or taunt are
     * seen. Keys not listed, such as status exposures or FOCUS_BONUS_CONSUMED, never cause a
     * packet on their own.
     */
    private static long computeStateHash(Player player) {
        CompoundTag nbt = player.getPersistentData();
        int lockedTurns = getStoredProgressTurns(player, nbt.getString(AdaptationNbtKeys.LOCKED_ID));
        return Objects.hash(
                isAdaptationSelected(player),
                nbt.getString(AdaptationNbtKeys.LAST_CONTACT_ID),
                nbt.getString(AdaptationNbtKeys.LOCKED_ID),
                lockedTurns,
                nbt.getInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS),
                nbt.getLong(AdaptationNbtKeys.NEXT_TURN_READY_TICK),
                nbt.getBoolean(AdaptationNbtKeys.SWORD_DRAWN),
                nbt.getLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK),
                nbt.getLong(AdaptationNbtKeys.LAST_TURN_TICK),
                nbt.getLong(AdaptationNbtKeys.LAST_ADAPTED_TICK)
        );
    }

    /**
     * Removes the three contact keys together, so a contact's sorcery id and expiry never outlive
     * its id.
     */
    private static void clearLastContact(CompoundTag nbt) {
        nbt.remove(AdaptationNbtKeys.LAST_CONTACT_ID);
        nbt.remove(AdaptationNbtKeys.LAST_CONTACT_SORCERY_ID);
        nbt.remove(AdaptationNbtKeys.LAST_CONTACT_EXPIRES_AT);
    }

    /**
     * Clears the lock along with its cooldown and timestamps; wheel progress is untouched.
     */
    private static void clearLockedState(CompoundTag nbt) {
        nbt.remove(AdaptationNbtKeys.LOCKED_ID);
        nbt.remove(AdaptationNbtKeys.LOCKED_SORCERY_ID);
        nbt.remove(AdaptationNbtKeys.LOCKED_TURNS);
        nbt.remove(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS);
        nbt.remove(AdaptationNbtKeys.LOCKED_READ_READY);
        nbt.remove(AdaptationNbtKeys.LOCKED_LAST_READ_TICK);
        nbt.remove(AdaptationNbtKeys.NEXT_TURN_READY_TICK);
        nbt.remove(AdaptationNbtKeys.LAST_TURN_TICK);
        nbt.remove(AdaptationNbtKeys.LAST_ADAPTED_TICK);
    }

    /**
     * Reads the mod's game rule from the player's server level; with it off, wheel progress
     * survives death.
     */
    private static boolean shouldResetAdaptationsOnDeath(ServerPlayer player) {
        return player != null
                && player.serverLevel().getGameRules().getBoolean(
                KagurabachiCraftModGameRules.KBC_RESET_ADAPTATION_ON_DEATH);
    }

    /**
     * Reads a counter from the wheel's WHEEL_PROGRESS map, taking the wheel from the head slot or
     * the stored stack. The clamp keeps values within 0..cap, so a stored 7 for a phenomenon
     * needing 3 reads as 3. With no wheel anywhere, every counter is 0.
     */
    private static int getStoredProgressTurns(Player player, @Nullable String progressId) {
        if (player == null || StringUtil.isNullOrEmpty(progressId)) {
            return 0;
        }

        CompoundTag wheelData = readWheelData(player);
        CompoundTag progress = wheelData.getCompound(AdaptationNbtKeys.WHEEL_PROGRESS);
        return Mth.clamp(progress.getInt(progressId), 0, resolveProgressCap(progressId));
    }

    /**
     * Writes a clamped counter onto the wheel. Zero removes the entry, and an emptied map removes
     * WHEEL_PROGRESS, so the wheel never carries an empty map. writeWheelData creates a wheel if
     * none exists.
     */
    private static void setStoredProgressTurns(Player player, String progressId, int turns) {
        if (player == null || StringUtil.isNullOrEmpty(progressId)) {
            return;
        }

        int clampedTurns = Mth.clamp(turns, 0, resolveProgressCap(progressId));
        writeWheelData(player, tag -> {
            CompoundTag progress = tag.getCompound(AdaptationNbtKeys.WHEEL_PROGRESS);
            if (clampedTurns <= 0) {
                progress.remove(progressId);
            } else {
                progress.putInt(progressId, clampedTurns);
            }

            if (progress.isEmpty()) {
                tag.remove(AdaptationNbtKeys.WHEEL_PROGRESS);
            } else {
                tag.put(AdaptationNbtKeys.WHEEL_PROGRESS, progress);
            }
        });
    }

    /**
     * Catalog phenomena cap at their requiredTurns and listed status families at 4; any other id
     * has no practical cap. A catalog id takes priority if it also appears in the family list.
     */
    private static int resolveProgressCap(String progressId) {
        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(progressId);
        if (phenomenon != null) {
            return phenomenon.requiredTurns();
        }

        for (String familyId : AdaptationStatusFamilies.ALL) {
            if (familyId.equals(progressId)) {
                return 4;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Returns a copy of the wheel's custom data, so edits to it never reach the item; writes must
     * go through writeWheelData.
     */
    private static CompoundTag readWheelData(Player player) {
        ItemStack wheel = loadPersistentWheel(player, false);
        if (wheel.isEmpty()) {
            return new CompoundTag();
        }

        CustomData customData = wheel.get(DataComponents.CUSTOM_DATA);
        return customData == null ? new CompoundTag() : customData.copyTag();
    }

    /**
     * Read-modify-write on the wheel: load or create it, copy its custom data, reassert the
     * binding marker and owner, let the mutator edit the copy, then store it back.
     * savePersistentWheel updates STORED_WHEEL_STACK and, when the head holds this player's wheel,
     * the head item too, so the two copies stay equal.
     */
    private static void writeWheelData(Player player, Consumer<CompoundTag> mutator) {
        if (player == null || mutator == null) {
            return;
        }

        ItemStack wheel = loadPersistentWheel(player, true);
        if (wheel.isEmpty()) {
            wheel = AdaptationSorcery.createBoundWheel(player);
        }

        CompoundTag tag = wheel.has(DataComponents.CUSTOM_DATA)
                ? Objects.requireNonNullElse(
                wheel.get(DataComponents.CUSTOM_DATA),
                CustomData.EMPTY).copyTag()
                : new CompoundTag();
        // Marker and owner are rewritten on every write, because isBoundWheel needs both to
        // recognise the item afterwards.
        tag.putBoolean(AdaptationNbtKeys.BOUND_WHEEL_MARKER, true);
        tag.putUUID(AdaptationNbtKeys.BOUND_OWNER_UUID, player.getUUID());
        mutator.accept(tag);
        wheel.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        savePersistentWheel(player, wheel);
    }

    /**
     * Does nothing when no wheel exists, since there is then no progress to wipe; otherwise it
     * keeps the binding and drops every counter.
     */
    private static void clearStoredAdaptations(Player player) {
        if (player == null) {
            return;
        }

        ItemStack wheel = loadPersistentWheel(player, false);
        if (wheel.isEmpty()) {
            return;
        }

        CompoundTag tag = wheel.has(DataComponents.CUSTOM_DATA)
                ? Objects.requireNonNullElse(
                wheel.get(DataComponents.CUSTOM_DATA),
                CustomData.EMPTY).copyTag()
                : new CompoundTag();
        tag.putBoolean(AdaptationNbtKeys.BOUND_WHEEL_MARKER, true);
        tag.putUUID(AdaptationNbtKeys.BOUND_OWNER_UUID, player.getUUID());
        tag.remove(AdaptationNbtKeys.WHEEL_PROGRESS);
        wheel.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        savePersistentWheel(player, wheel);
    }

    /**
     * With preserveOccupiedItem true, the current main-hand item is moved into the inventory
     * first. All older bound swords are removed before a new one is placed, so the player ends up
     * holding only the fresh sword.
     */
    private static void equipBoundSword(Player player, boolean preserveOccupiedItem) {
        if (preserveOccupiedItem) {
            stashItemIfNeeded(player, player.getMainHandItem(), true);
        }

        removeBoundSwords(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, AdaptationSorcery.createBoundSword(player));
    }

    /**
     * Puts the bound wheel on the head unless it is already there. The first non-wheel head item
     * is saved to STORED_HEAD_SLOT for unequipWheelHelmet to restore. Once a saved item exists, a
     * later head item is stashed into the inventory when preserveOccupiedItem is true; with false
     * it is replaced without being stashed.
     */
    private static void equipWheelHelmet(Player player, boolean preserveOccupiedItem) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        ItemStack currentHead = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isBoundWheel(currentHead, player)) {
            return;
        }

        if (!nbt.contains(AdaptationNbtKeys.STORED_HEAD_SLOT, Tag.TAG_COMPOUND)) {
            if (!currentHead.isEmpty()) {
                nbt.put(AdaptationNbtKeys.STORED_HEAD_SLOT, currentHead.copy().save(player.registryAccess()));
            } else {
                nbt.remove(AdaptationNbtKeys.STORED_HEAD_SLOT);
            }
        } else if (preserveOccupiedItem) {
            stashItemIfNeeded(player, currentHead, false);
        }

        // The head does not hold this player's wheel at this point, so the following load comes
        // from STORED_WHEEL_STACK or creates a new wheel; removing stray wheels first does not
        // affect it.
        removeBoundWheels(player);
        player.setItemSlot(EquipmentSlot.HEAD, loadPersistentWheel(player, true));
    }

    /**
     * Returns early when there is neither a saved head item nor a worn wheel. The snapshot runs
     * before removeBoundWheels deletes the worn wheel, so STORED_WHEEL_STACK holds the wheel as it
     * was worn. A saved head item that is itself this player's wheel is replaced with empty.
     */
    private static void unequipWheelHelmet(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(AdaptationNbtKeys.STORED_HEAD_SLOT, Tag.TAG_COMPOUND)
                && !isBoundWheel(player.getItemBySlot(EquipmentSlot.HEAD), player)) {
            return;
        }

        ItemStack restore = ItemStack.EMPTY;
        saveCurrentWheelSnapshot(player);
        if (nbt.contains(AdaptationNbtKeys.STORED_HEAD_SLOT, Tag.TAG_COMPOUND)) {
            restore = ItemStack.parseOptional(player.registryAccess(),
                    nbt.getCompound(AdaptationNbtKeys.STORED_HEAD_SLOT));
        }
        if (isBoundWheel(restore, player)) {
            restore = ItemStack.EMPTY;
        }
        removeBoundWheels(player);
        player.setItemSlot(EquipmentSlot.HEAD, restore);
        nbt.remove(AdaptationNbtKeys.STORED_HEAD_SLOT);
    }

    /**
     * Looks for the wheel on the head first, then in the stored stack, and creates a fresh one
     * only when asked. A stored stack that is not the wheel item is ignored. Returned stacks are
     * copies with the binding reasserted, so changes stick only once they are saved back.
     */
    private static ItemStack loadPersistentWheel(Player player, boolean createIfMissing) {
        if (player == null) {
            return ItemStack.EMPTY;
        }

        ItemStack currentHead = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isBoundWheel(currentHead, player)) {
            return ensureWheelBinding(currentHead.copy(), player);
        }

        CompoundTag nbt = player.getPersistentData();
        if (nbt.contains(AdaptationNbtKeys.STORED_WHEEL_STACK, Tag.TAG_COMPOUND)) {
            ItemStack stored = ItemStack.parseOptional(player.registryAccess(),
                    nbt.getCompound(AdaptationNbtKeys.STORED_WHEEL_STACK));
            if (!stored.isEmpty() && stored.is(AdaptationSorcery.boundWheelItem())) {
                return ensureWheelBinding(stored, player);
            }
        }

        return createIfMissing ? AdaptationSorcery.createBoundWheel(player) : ItemStack.EMPTY;
    }

    /**
     * Returns a copy tagged with the wheel marker and this player's UUID, both required by
     * isBoundWheel; an empty input yields a newly created wheel.
     */
    private static ItemStack ensureWheelBinding(ItemStack wheel, Player player) {
        if (wheel.isEmpty()) {
            return AdaptationSorcery.createBoundWheel(player);
        }

        ItemStack bound = wheel.copy();
        CompoundTag tag = bound.has(DataComponents.CUSTOM_DATA)
                ? Objects.requireNonNullElse(bound.get(DataComponents.CUSTOM_DATA), CustomData.EMPTY).copyTag()
                : new CompoundTag();
        tag.putBoolean(AdaptationNbtKeys.BOUND_WHEEL_MARKER, true);
        tag.putUUID(AdaptationNbtKeys.BOUND_OWNER_UUID, player.getUUID());
        bound.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return bound;
    }

    /**
     * A null or empty wheel erases the stored stack. Otherwise the bound copy is serialized, and
     * the head item is replaced only when it is already this player's wheel, so saving never puts
     * a wheel over another head item.
     */
    private static void savePersistentWheel(Player player, ItemStack wheel) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (wheel == null || wheel.isEmpty()) {
            nbt.remove(AdaptationNbtKeys.STORED_WHEEL_STACK);
            return;
        }

        ItemStack bound = ensureWheelBinding(wheel, player);
        nbt.put(AdaptationNbtKeys.STORED_WHEEL_STACK, bound.save(player.registryAccess()));
        if (isBoundWheel(player.getItemBySlot(EquipmentSlot.HEAD), player)) {
            player.setItemSlot(EquipmentSlot.HEAD, bound.copy());
        }
    }

    /**
     * Used before unequipping, so that the stored stack matches the worn wheel.
     */
    private static void saveCurrentWheelSnapshot(Player player) {
        if (player == null) {
            return;
        }

        ItemStack currentHead = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isBoundWheel(currentHead, player)) {
            savePersistentWheel(player, currentHead);
        }
    }

    private static void removeBoundSwords(Player player) {
        removeBoundItems(player, AdaptationNbtKeys.BOUND_SWORD_MARKER, AdaptationSorcery.boundSwordItem());
    }

    private static void removeBoundWheels(Player player) {
        removeBoundItems(player, AdaptationNbtKeys.BOUND_WHEEL_MARKER, AdaptationSorcery.boundWheelItem());
    }

    /**
     * Clears every copy of this player's bound item from both hands, the head, all three inventory
     * lists and the cursor stack of the open menu. It then marks the inventory changed and
     * broadcasts so the client view updates. Matching items owned by another player or lacking the
     * marker stay where they are.
     */
    private static void removeBoundItems(Player player, String markerKey, Item item) {
        if (player == null) {
            return;
        }

        if (isBoundItem(player.getMainHandItem(), player, markerKey, item)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        if (isBoundItem(player.getOffhandItem(), player, markerKey, item)) {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
        if (isBoundItem(player.getItemBySlot(EquipmentSlot.HEAD), player, markerKey, item)) {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }

        for (int i = 0; i < player.getInventory().items.size(); i++) {
            if (isBoundItem(player.getInventory().items.get(i), player, markerKey, item)) {
                player.getInventory().items.set(i, ItemStack.EMPTY);
            }
        }
        for (int i = 0; i < player.getInventory().offhand.size(); i++) {
            if (isBoundItem(player.getInventory().offhand.get(i), player, markerKey, item)) {
                player.getInventory().offhand.set(i, ItemStack.EMPTY);
            }
        }
        for (int i = 0; i < player.getInventory().armor.size(); i++) {
            if (isBoundItem(player.getInventory().armor.get(i), player, markerKey, item)) {
                player.getInventory().armor.set(i, ItemStack.EMPTY);
            }
        }

        // The cursor stack is checked separately because it belongs to the open menu, not the
        // inventory lists.
        if (player.containerMenu != null && isBoundItem(player.containerMenu.getCarried(), player, markerKey, item)) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
        player.getInventory().setChanged();
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
    }

    private static boolean isBoundSword(ItemStack stack, Player player) {
        return isBoundItem(stack, player, AdaptationNbtKeys.BOUND_SWORD_MARKER, AdaptationSorcery.boundSwordItem());
    }

    private static boolean isBoundWheel(ItemStack stack, Player player) {
        return isBoundItem(stack, player, AdaptationNbtKeys.BOUND_WHEEL_MARKER, AdaptationSorcery.boundWheelItem());
    }

    /**
     * A stack counts as bound only if it is the expected item, has custom data with the given
     * marker set, and stores this player's UUID as owner; a wheel or sword taken from another
     * player fails the last check.
     */
    private static boolean isBoundItem(ItemStack stack, Player player, String markerKey, Item item) {
        if (stack == null || stack.isEmpty() || player == null || !stack.is(item) || !stack.has(DataComponents.CUSTOM_DATA)) {
            return false;
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return false;
        }

        CompoundTag tag = customData.copyTag();
        if (!tag.getBoolean(markerKey) || !tag.hasUUID(AdaptationNbtKeys.BOUND_OWNER_UUID)) {
            return false;
        }

        UUID ownerId = tag.getUUID(AdaptationNbtKeys.BOUND_OWNER_UUID);
        return player.getUUID().equals(ownerId);
    }

    /**
     * Moves a copy of the item into the inventory, or drops it at the player when it does not fit,
     * then empties the source slot: the main hand when clearMainHand is true, otherwise the head.
     */
    private static void stashItemIfNeeded(Player player, ItemStack stack, boolean clearMainHand) {
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }

        ItemStack copy = stack.copy();
        if (clearMainHand) {
            // A bound sword holds the selected slot so the copy cannot merge back into it.
            player.setItemInHand(InteractionHand.MAIN_HAND, AdaptationSorcery.createBoundSword(player));
        }
        // add returns false when the copy did not fit, and whatever is left of the copy is
        // dropped.
        if (!player.getInventory().add(copy)) {
            player.drop(copy, false);
        }

        // The placeholder sword is cleared again here, and the caller then places the real item.
        if (clearMainHand) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        } else {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }

    /**
     * Adds one turn to each family in AdaptationStatusFamilies.ALL with a running exposure and
     * returns how many were awarded. Example: two families with live exposures give 2, even when
     * one is already at its cap of 4, because incrementStatusTurn reports true and the clamp
     * simply holds the value.
     */
    private static int awardActiveStatusTurns(ServerPlayer player, long now) {
        int awarded = 0;
        for (String familyId : AdaptationStatusFamilies.ALL) {
            if (hasActiveStatusExposure(player, familyId, now) && incrementStatusTurn(player, familyId, now)) {
                awarded++;
            }
        }
        return awarded;
    }

    /**
     * Copies counters kept in player NBT, namely LOCKED_TURNS for the locked id and each entry of
     * the STATUS_TURNS map, onto the wheel. A counter is copied only when it exceeds the wheel's
     * value, so repeated runs never lower progress. STATUS_TURNS stays in NBT until cleanup
     * removes it.
     */
    private static void migrateLegacyProgressToWheel(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        String lockedId = nbt.getString(AdaptationNbtKeys.LOCKED_ID);
        int lockedTurns = Math.max(0, nbt.getInt(AdaptationNbtKeys.LOCKED_TURNS));
        if (!StringUtil.isNullOrEmpty(lockedId) && lockedTurns > getStoredProgressTurns(player, lockedId)) {
            setStoredProgressTurns(player, lockedId, lockedTurns);
        }

        CompoundTag legacyStatusTurns = nbt.getCompound(AdaptationNbtKeys.STATUS_TURNS);
        if (legacyStatusTurns.isEmpty()) {
            return;
        }

        for (String familyId : legacyStatusTurns.getAllKeys()) {
            int legacyTurns = Math.max(0, legacyStatusTurns.getInt(familyId));
            if (legacyTurns > getStoredProgressTurns(player, familyId)) {
                setStoredProgressTurns(player, familyId, legacyTurns);
            }
        }
    }

    /**
     * Same increment as rotateWheel but without the cooldown check, the cooldown write or the
     * sound; the caller plays the sound and syncs. At the requirement it only refreshes the client
     * copies and returns false.
     */
    private static boolean awardLockedTurn(ServerPlayer player, long now) {
        CompoundTag nbt = player.getPersistentData();
        String lockedId = nbt.getString(AdaptationNbtKeys.LOCKED_ID);
        if (StringUtil.isNullOrEmpty(lockedId)) {
            return false;
        }

        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(lockedId);
        if (phenomenon == null) {
            return false;
        }

        int current = Math.max(0, getStoredProgressTurns(player, lockedId));
        if (current >= phenomenon.requiredTurns()) {
            nbt.putInt(AdaptationNbtKeys.LOCKED_TURNS, phenomenon.requiredTurns());
            nbt.putInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS, phenomenon.requiredTurns());
            return false;
        }

        int next = current + 1;
        setStoredProgressTurns(player, lockedId, next);
        nbt.putInt(AdaptationNbtKeys.LOCKED_TURNS, Math.min(next, phenomenon.requiredTurns()));
        nbt.putInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS, phenomenon.requiredTurns());
        nbt.putLong(AdaptationNbtKeys.LAST_TURN_TICK, now);
        if (current < phenomenon.requiredTurns() && next >= phenomenon.requiredTurns()) {
            nbt.putLong(AdaptationNbtKeys.LAST_ADAPTED_TICK, now);
        }
        healFromWheelTurn(player);
        return true;
    }

    /**
     * Heals 10% of max health per turn, for example 2 of 20; nothing happens when max health is
     * not positive.
     */
    private static void healFromWheelTurn(ServerPlayer player) {
        if (player == null) {
            return;
        }

        float amount = player.getMaxHealth() * 0.1F;
        if (amount > 0.0F) {
            player.heal(amount);
        }
    }

    /**
     * Adds one family turn, which setStoredProgressTurns clamps at 4. Crossing from below 4 to 4
     * removes the family's current effects at once and drops its exposure, so later focus
     * activations stop awarding that family until it is marked again. Every path returns true.
     */
    private static boolean incrementStatusTurn(ServerPlayer player, String familyId, long now) {
        CompoundTag nbt = player.getPersistentData();
        int current = Math.max(0, getStoredProgressTurns(player, familyId));
        int next = current + 1;
        setStoredProgressTurns(player, familyId, next);

        if (current < 4 && next >= 4) {
            clearNegativeEffectsForFamily(player, familyId);
            clearStatusExposure(nbt, familyId);
        }
        return true;
    }

    /**
     * An exposure counts as active only before its end tick; entries of the wrong tag type count
     * as inactive.
     */
    private static boolean hasActiveStatusExposure(Player player, String familyId, long now) {
        CompoundTag exposures = player.getPersistentData().getCompound(AdaptationNbtKeys.STATUS_EXPOSURES);
        return exposures.contains(familyId, Tag.TAG_LONG)
                && exposures.getLong(familyId) > now;
    }

    private static void clearExpiredStatusExposures(CompoundTag nbt, long now) {
        CompoundTag exposures = nbt.getCompound(AdaptationNbtKeys.STATUS_EXPOSURES);
        if (exposures.isEmpty()) {
            return;
        }

        // Iterates over a copy of the key set because entries are removed inside the loop.
        // Wrong-typed entries are pruned together with expired ones.
        for (String key : List.copyOf(exposures.getAllKeys())) {
            if (!exposures.contains(key, Tag.TAG_LONG) || exposures.getLong(key) <= now) {
                exposures.remove(key);
            }
        }

        // An emptied map is removed, so no empty compound stays in player NBT.
        if (exposures.isEmpty()) {
            nbt.remove(AdaptationNbtKeys.STATUS_EXPOSURES);
        } else {
            nbt.put(AdaptationNbtKeys.STATUS_EXPOSURES, exposures);
        }
    }

    /**
     * Removes one family's exposure and drops the map once it is empty.
     */
    private static void clearStatusExposure(CompoundTag nbt, String familyId) {
        CompoundTag exposures = nbt.getCompound(AdaptationNbtKeys.STATUS_EXPOSURES);
        if (exposures.isEmpty()) {
            return;
        }

        exposures.remove(familyId);
        if (exposures.isEmpty()) {
            nbt.remove(AdaptationNbtKeys.STATUS_EXPOSURES);
        } else {
            nbt.put(AdaptationNbtKeys.STATUS_EXPOSURES, exposures);
        }
    }

    /**
     * Players use their synced sorcery type; other entities use a persistent NBT string, which
     * reads as empty when it is not set.
     */
    private static String resolveCurrentSorceryId(LivingEntity entity) {
        if (entity instanceof Player player) {
            return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
        }
        return entity.getPersistentData().getString("kbc_npc_sorcery_type");
    }

    private static String resolveActiveModeId(@Nullable LivingEntity entity) {
        AdaptationPhenomenonCatalog.Phenomenon phenomenon =
                AdaptationPhenomenonTracker.resolveActiveModePhenomenon(entity);
        return phenomenon == null ? "" : phenomenon.id();
    }

    /**
     * Affects only players whose active sorcery produced the phenomenon. The ability in the
     * phenomenon's slot is interrupted, and toggle abilities also have their toggle flag set to
     * false so the toggle reads as off afterwards.
     */
    private static void cancelActivePhenomenon(LivingEntity target, AdaptationPhenomenonCatalog.Phenomenon phenomenon) {
        if (!(target instanceof Player targetPlayer)) {
            return;
        }

        SorceryDispatcher.getActiveSorcery(targetPlayer).ifPresent(activeSorcery -> {
            if (!phenomenon.sourceSorceryId().equals(activeSorcery.getId())) {
                return;
            }

            activeSorcery.interruptAbility(targetPlayer, phenomenon.slot());
            activeSorcery.getAbility(targetPlayer, phenomenon.slot()).ifPresent(ability -> {
                if (ability.activationType() == ActivationType.TOGGLE
                        && activeSorcery instanceof AbstractSorcery abstractSorcery) {
                    targetPlayer.getPersistentData().putBoolean(abstractSorcery.getToggleKey(phenomenon.slot()), false);
                }
            });
        });
    }

    /**
     * Turns off a known mode on the target: it clears its flags, ends its timers at the current
     * tick, clears its power-modifier sources and removes the attribute modifiers declared above.
     * Unknown ids fall to the empty default, so a mode is stripped only if it has a case here.
     */
    private static void disableModePhenomenon(LivingEntity target, AdaptationPhenomenonCatalog.Phenomenon phenomenon) {
        CompoundTag nbt = target.getPersistentData();
        long now = target.level().getGameTime();
        switch (phenomenon.id()) {
            case "enten_special_nishiki_mode" -> {
                nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE, false);
                nbt.putLong(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK, now);
                PowerModifierEngine.clearSource(target, "enten_nishiki");
                removeModifier(target, ENTEN_NISHIKI_SPEED_MODIFIER_ID);
                removeModifier(target, ENTEN_NISHIKI_DAMAGE_MODIFIER_ID);
            }
            case "enten_nishiki_support_mode" -> {
                nbt.putBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE, false);
                nbt.putLong(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK, now);
                target.removeEffect(MobEffects.ABSORPTION);
                target.removeEffect(MobEffects.REGENERATION);
                removeModifier(target, ENTEN_NISHIKI_SPEED_MODIFIER_ID);
                removeModifier(target, ENTEN_NISHIKI_ARMOR_MODIFIER_ID);
            }
            case "tobimune_special_suzaku_mode" -> {
                nbt.putBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE, false);
                // The Tobimune special slot's toggle flag is cleared as well, so the ability does
                // not read as toggled on.
                nbt.putBoolean(SorceryNbtKeys.toggled("Tobimune", AbilitySlot.SPECIAL), false);
                if (target instanceof Player player) {
                    // Suzaku's deactivation hook takes a Player, so it runs only for player
                    // targets.
                    TobimuneSuzakuRepairRuntime.onSuzakuDeactivated(player);
                }
            }
            case "cloud_gouger_special_mode" -> {
                nbt.putBoolean(SorceryNbtKeys.state("CloudGouger", "thunder_dash_active"), false);
                nbt.putBoolean(SorceryNbtKeys.toggled("CloudGouger", AbilitySlot.SPECIAL), false);
                PowerModifierEngine.clearSource(target, "cloud_gouger_special");
                removeModifier(target, CLOUD_GOUGER_SPECIAL_SPEED_MODIFIER_ID);
            }
            case "coin_special_mode" -> {
                nbt.putBoolean(SorceryNbtKeys.toggled("Coin", AbilitySlot.SPECIAL), false);
                nbt.remove(SorceryNbtKeys.state("Coin", "special_last_self_damage_tick"));
                nbt.remove(SorceryNbtKeys.state("Coin", "special_buff_end_tick"));
                nbt.remove(SorceryNbtKeys.state("Coin", "special_self_damage_active"));
                PowerModifierEngine.clearSource(target, "coin_special");
            }
            default -> {
            }
        }
    }

    /**
     * Removes a status family's current effects from the target the moment its counter reaches 4.
     * Depending on the family this clears stun or web flags and timers, vanilla effects,
     * power-modifier sources, and action blocks by their source. Unlisted families leave the
     * target unchanged.
     */
    private static void clearNegativeEffectsForFamily(LivingEntity target, String familyId) {
        CompoundTag nbt = target.getPersistentData();
        switch (familyId) {
            case "coin_stun" -> {
                nbt.remove(SorceryNbtKeys.COIN_STUNNED);
                nbt.remove(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK);
                target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                if (target instanceof Player player) {
                    PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.COIN_STUN);
                }
            }
            // The thunder stun clears the action blocks registered under the CLOUD_GOUGER_ICE
            // source.
            case "cloud_gouger_thunder_stun" -> {
                nbt.remove(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
                if (target instanceof Player player) {
                    PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.CLOUD_GOUGER_ICE);
                }
            }
            case "cloud_gouger_ice_control" -> {
                nbt.remove(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
                // Resetting frozen ticks to 0 also ends the vanilla freezing state along with the
                // removed effects.
                target.setTicksFrozen(0);
                target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                target.removeEffect(MobEffects.BLINDNESS);
                PowerModifierEngine.clearSource(target, "cloud_gouger_ice");
                PowerModifierEngine.clearSource(target, "cloud_gouger_fog");
                if (target instanceof Player player) {
                    PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.CLOUD_GOUGER_ICE);
                }
            }
            case "magatsumi_web" -> {
                nbt.remove(SorceryNbtKeys.MAGATSUMI_WEBBED);
                nbt.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
                nbt.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND);
                target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                target.removeEffect(MobEffects.JUMP);
                if (target instanceof Player player) {
                    PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.MAGATSUMI_WEB);
                }
            }
            case "kumeyuri_intoxication" -> KumeyuriIntoxicationRuntime.clearAllStacksAndSync(target);
            case "jikai_magnetism_control" -> {
                nbt.remove(JikaiNbtKeys.SAND_STACK_STATES);
                nbt.remove(JikaiNbtKeys.SAND_STACK_COUNT);
                nbt.remove(JikaiNbtKeys.SAND_STACK_LAST_TICK);
                target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            default -> {
            }
        }
    }

    /**
     * Tries the id on all three attributes and skips any attribute the entity lacks, so callers do
     * not need to know which attribute carries the modifier.
     */
    private static void removeModifier(LivingEntity target, ResourceLocation modifierId) {
        if (target == null || modifierId == null) {
            return;
        }
        if (target.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            target.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(modifierId);
        }
        if (target.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            target.getAttribute(Attributes.ATTACK_DAMAGE).removeModifier(modifierId);
        }
        if (target.getAttribute(Attributes.ARMOR) != null) {
            target.getAttribute(Attributes.ARMOR).removeModifier(modifierId);
        }
    }
}
