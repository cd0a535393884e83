package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Earth sorcery with six slots. Its per-player state lives in the player's persistent NBT under
 * the keys below, and its effects advance once per server tick in onServerTick.
 */
public class GansuiSorcery extends AbstractSorcery {
  private static final String ID = "Gansui";

  public static final String PLATFORM_ACTIVE_KEY = SorceryNbtKeys.state(ID, "platform_active");
  public static final String CHARGE_START_TICK_KEY = SorceryNbtKeys.state(ID, "charge_start_tick");
  public static final String PRIMARY_COOLDOWN_KEY = SorceryNbtKeys.cooldown(ID, AbilitySlot.PRIMARY);
  public static final String SECONDARY_COOLDOWN_KEY = SorceryNbtKeys.cooldown(ID, AbilitySlot.SECONDARY);

  public GansuiSorcery() {
    super(ID);
  }

  /**
   * Each Ability takes slot, activation type, cost, cooldown in ticks, and handler. The cost and
   * cooldown numbers are repeated as text in GansuiSorceryGui, so change both together.
   */
  @Override
  protected void defineAbilities() {
    registerAbility(new Ability(
        AbilitySlot.PRIMARY,
        ActivationType.CLICK,
        20.0,
        60,
        (player, phase, choice) -> ExecuteGansuiPrimaryProcedure.execute(player)
    ));

    registerAbility(new Ability(
        AbilitySlot.SECONDARY,
        ActivationType.CLICK,
        250.0,
        100,
        (player, phase, choice) -> ExecuteGansuiUtilityProcedure.execute(player)
    ));

    // 2400 ticks is 120 s at 20 ticks per second, matching the "120.0s" shown in the GUI. A
    // DYNAMIC_CHARGE cost is drained every tick, so the one-off 100 SE is paid at the start instead.
    registerAbility(new Ability(
        AbilitySlot.SPECIAL,
        ActivationType.DYNAMIC_CHARGE,
        0.0,
        2400,
        (player, phase, choice) -> {
          // While a platform is already up, pressing drops it instead of starting a new charge.
          // The early return keeps startCharge from running on that press, and ending the charge
          // keeps its release from lifting a new platform.
          if (phase == Ability.ActivationPhase.PRESS) {
            if (player.getPersistentData().getBoolean(PLATFORM_ACTIVE_KEY)) {
              GansuiPlatformManager.handleManualDrop(player);
              interruptAbility(player, AbilitySlot.SPECIAL);
              return;
            }
            if (!payAtStart(player, AbilitySlot.SPECIAL, GansuiConfig.SPECIAL_COST)) return;
            ExecuteGansuiSpecialProcedure.startCharge(player);
          } else if (phase == Ability.ActivationPhase.TICK) {
            ExecuteGansuiSpecialProcedure.tickCharge(player);
          } else if (phase == Ability.ActivationPhase.RELEASE) {
            ExecuteGansuiSpecialProcedure.releasePlatform(player);
          }
        }
    ));

    registerAbility(new Ability(
        AbilitySlot.UTILITY,
        ActivationType.CLICK,
        35.0,
        100,
        (player, phase, choice) -> {
          ExecuteGansuiSecondaryProcedure.execute(player);
        }
    ));

    // This 120-tick cooldown is 6 s; the charge itself is capped separately by getMaxChargeTime.
    // As for the special, the one-off 220 SE is paid at the start, not drained every tick.
    registerAbility(new Ability(
        AbilitySlot.SUPPORTIVE_1,
        ActivationType.DYNAMIC_CHARGE,
        0.0,
        120,
        (player, phase, choice) -> {
          if (phase == Ability.ActivationPhase.PRESS) {
            if (!payAtStart(player, AbilitySlot.SUPPORTIVE_1, GansuiConfig.SUPPORTIVE_1_COST)) return;
            ExecuteGansuiBoulderThrowProcedure.startCharge(player);
          } else if (phase == Ability.ActivationPhase.TICK) {
            ExecuteGansuiBoulderThrowProcedure.tickCharge(player);
          } else if (phase == Ability.ActivationPhase.RELEASE) {
            ExecuteGansuiBoulderThrowProcedure.releaseBoulder(player);
          }
        }
    ));

    registerAbility(new Ability(
        AbilitySlot.SUPPORTIVE_2,
        ActivationType.CLICK,
        650.0,
        200,
        (player, phase, choice) -> ExecuteGansuiSupportive2Procedure.execute(player)
    ));
  }

  /**
   * Pays a charged slot's one-off cost as its charge starts; without the SE the charge is called
   * off, so no tick or release of it runs.
   */
  private boolean payAtStart(Player player, AbilitySlot slot, double cost) {
    if (!player.isCreative() && player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE < cost) {
      interruptAbility(player, slot);
      player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.not_enough_se"));
      return false;
    }
    consumeSE(player, cost);
    return true;
  }

  /**
   * These are charge caps in ticks: SPECIAL 100 (5 s) and SUPPORTIVE_1 60 (3 s). Every other slot
   * is a CLICK ability and gets 0.
   */
  @Override
  public int getMaxChargeTime(AbilitySlot slot) {
    if (slot == AbilitySlot.SPECIAL) {
      return 100;
    }
    if (slot == AbilitySlot.SUPPORTIVE_1) {
      return 60;
    }
    return 0;
  }

  @Override
  public int getMaxTimedDuration(AbilitySlot slot) {
    return 0;
  }

  @Override
  protected SorceryHudInfo createHudInfo() {
    return new SorceryHudInfo(
        new ItemStack(Items.COBBLESTONE),
        new ItemStack(Items.POINTED_DRIPSTONE),
        new ItemStack(Items.STONE_BRICKS),
        new ItemStack(Items.STONE),
        new ItemStack(Items.COBBLED_DEEPSLATE),
        new ItemStack(Items.DEEPSLATE));
  }

  @Override
  protected SorceryGuiInfo createGuiInfo() {
    return GansuiSorceryGui.createGuiInfo(this);
  }

  /**
   * Runs every registered Gansui tick handler once per online player per server tick. Each handler
   * checks that player's own NBT state.
   */
  @Override
  public void onServerTick(ServerTickEvent.Post event) {
    // Guard so the player list is never read without a server.
    if (event.getServer() == null) {
      return;
    }

    for (Player player : event.getServer().getPlayerList().getPlayers()) {
      // Only server-side players are ticked, since the handlers change the world.
      if (player.level().isClientSide()) {
        continue;
      }
      GansuiBlockProcessor.tick(player);
      GansuiPlatformManager.tick(player);
      GansuiWallBuilderProcedure.tick(player);
      GansuiPillarTickHandler.tick(player);
      GansuiBoulderProjectileManager.tick(player);
      GansuiSeismicShockwaveManager.tick(player);
    }
  }
}
