/*
 * Defines the Cloud Gouger sorcery: it registers six abilities, each tying a slot and activation
 * type to a tick cooldown and a procedure callback, and it allows their use only while the blade
 * is drawn in either hand. Each tick it advances the utility procedure and, on the server, the
 * thunder-charge regeneration that CloudGougerThunderManager keeps in the player's persistent
 * data. Selecting the sorcery seeds those charges, interrupting the secondary ability clears its
 * consumed-charge count, and incoming damage is first passed to the special procedure's dodge
 * check. The GUI description reads its icons back from the HUD info built here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Cloud Gouger sorcery.
 * Abilities are only usable while the Cloud Gouger blade is drawn.
 */
public class CloudGougerSorcery extends AbstractSorcery {
    /**
     * CloudGougerThunderManager.sendHudUpdate matches this same literal against the player's
     * sorcery type to decide whether thunder is shown, so both must change together.
     */
    public static final String ID = "CloudGouger";
    
    // NBT keys used by this sorcery
    public static final String MIST_ACTIVE_KEY = SorceryNbtKeys.state(ID, "mist_active");
    public static final String KOU_SYNERGY_KEY = SorceryNbtKeys.state(ID, "kou_synergy");
    
    public CloudGougerSorcery() {
        super(ID);
    }
    
    /**
     * True when the Cloud Gouger is held unsheathed in either hand.
     */
    private boolean isCloudGougerUnsheathed(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // getOrDefault reads a stack with no sheathed component as 0, so it counts as drawn; a
        // drawn blade in either hand is enough.
        return (mainHand.is(KagurabachiCraftModItems.CLOUD_GOUGER.get()) 
                && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0) ||
               (offHand.is(KagurabachiCraftModItems.CLOUD_GOUGER.get()) 
                && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0);
    }
    
    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // Abilities copied through Enten skip all checks
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
            // This check runs before the base checks, so an ability copied through Enten skips
            // them and the blade requirement entirely.
            return true;
        }
        
        if (!super.isAbilityUsable(player, slot)) {
            return false;
        }
        
        // Only usable while the blade is drawn
        return isCloudGougerUnsheathed(player);
    }
    
    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Only the two TAP_OR_CHARGE slots have a charge window: SECONDARY charges for 100 ticks
        // (5s at 20 ticks per second) and UTILITY for 40 ticks (2s), while the click and toggle
        // slots get 0.
        return switch (slot) {
            case SECONDARY -> 100;
            case UTILITY -> 40;
            default -> 0;
        };
    }
    
    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        return 0;
    }
    
    /**
     * Per-tick processing
     */
    @Override
    public void onTick(Player player) {
        super.onTick(player);
        
        // The utility procedure is ticked on both sides every tick, while tickRegeneration returns
        // at once on the client.
        ExecuteCloudGougerUtilityProcedure.tick(player);
        
        // Thunder charge regeneration
        CloudGougerThunderManager.tickRegeneration(player);
        
        // Server only, every 5 ticks
        if (!player.level().isClientSide() && player.tickCount % 5 == 0) {
            // tickCount % 5 fires on ticks 0, 5, 10 and so on; the call only reads the charges,
            // seeding them if absent, and sends no packet itself.
            syncThunderChargesToClient(player);
        }
    }
    
    /**
     * Called when the sorcery is selected
     */
    public void onSelect(Player player) {
        // initializeCharges writes 5 only when no charge key exists, so selecting the sorcery
        // again does not refill charges already spent.
        CloudGougerThunderManager.initializeCharges(player);
        
        syncThunderChargesToClient(player);
    }
    
    /**
     * Ensures thunder charges are initialized for server players
     */
    private void syncThunderChargesToClient(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            CloudGougerThunderManager.getCharges(player);
        }
    }
    
    /**
     * Called when an ability is interrupted
     */
    @Override
    public void onAbilityInterrupted(Player player, AbilitySlot slot) {
        // Reset the charges consumed by the secondary charge attack
        if (slot == AbilitySlot.SECONDARY) {
            // The consumed count is cleared before sendHudUpdate so the HUD shows the reset value;
            // that packet goes out only while the player is in combat mode.
            player.getPersistentData().putInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY, 0);
            CloudGougerThunderManager.sendHudUpdate(player);
        }
        
        // Stop the ability animation
        if (slot == AbilitySlot.SECONDARY || slot == AbilitySlot.UTILITY || 
            slot == AbilitySlot.SUPPORTIVE_1 || slot == AbilitySlot.SUPPORTIVE_2) {
            // Interrupting PRIMARY or SPECIAL does not stop the animation here.
            PlayerAnimationUtils.stopAnimation(player);
        }
    }
    
    /**
     * Pre-damage handling: tries to dodge the incoming damage
     */
    @Override
    public void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
        ExecuteCloudGougerSpecialProcedure.tryDodgeIncomingDamage(player, event);
    }
    
    @Override
    protected void defineAbilities() {
        // Each registration gives a slot, an activation type, a numeric value and a cooldown in
        // ticks (40 = 2s); every callback ignores intent and passes this sorcery on, and the
        // SUPPORTIVE_1 callback also drops the phase.
        registerAbility(new Ability(
            AbilitySlot.PRIMARY,
            ActivationType.CLICK,
            0.0,
            40, // 2s
            (player, phase, intent) -> ExecuteCloudGougerPrimaryProcedure.execute(player, phase, this)
        ));
        
        registerAbility(new Ability(
            AbilitySlot.SECONDARY,
            ActivationType.TAP_OR_CHARGE,
            0.0,
            160, // 8s
            (player, phase, intent) -> ExecuteCloudGougerSecondaryProcedure.execute(player, phase, this)
        ));
        
        registerAbility(new Ability(
            AbilitySlot.UTILITY,
            ActivationType.TAP_OR_CHARGE,
            0.0,
            140, // 7s
            (player, phase, intent) -> ExecuteCloudGougerUtilityProcedure.execute(player, phase, this)
        ));
        
        registerAbility(new Ability(
            AbilitySlot.SUPPORTIVE_1,
            ActivationType.CLICK,
            250.0,
            120, // 6s
            (player, phase, intent) -> ExecuteCloudGougerSupportive1Procedure.execute(player, this)
        ));
        
        registerAbility(new Ability(
            AbilitySlot.SUPPORTIVE_2,
            ActivationType.CLICK,
            400.0,
            200, // 10s
            (player, phase, intent) -> ExecuteCloudGougerSupportive2Procedure.execute(player, phase, this)
        ));
        
        registerAbility(new Ability(
            AbilitySlot.SPECIAL,
            ActivationType.TOGGLE,
            15.0,
            40, // 2s
            (player, phase, intent) -> ExecuteCloudGougerSpecialProcedure.execute(player, phase, this)
        ));
    }
    
    @Override
    protected SorceryHudInfo createHudInfo() {
        // The six icons are given in slot order from PRIMARY to SPECIAL, and CloudGougerSorceryGui
        // reads them back through the HUD info getters for its ability entries.
        return new SorceryHudInfo(
            new ItemStack(Items.LIGHTNING_ROD),  // PRIMARY
            new ItemStack(Items.TRIDENT),  // SECONDARY
            new ItemStack(Items.WATER_BUCKET),  // UTILITY
            new ItemStack(Items.ENDER_EYE),  // SUPPORTIVE_1
            new ItemStack(Items.BLUE_ICE),  // SUPPORTIVE_2
            new ItemStack(Items.PACKED_ICE)  // SPECIAL
        );
    }
    
    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return CloudGougerSorceryGui.createGuiInfo(this);
    }
}
