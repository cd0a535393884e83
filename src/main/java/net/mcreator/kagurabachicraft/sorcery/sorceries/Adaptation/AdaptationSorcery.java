/*
 * Defines the Adaptation sorcery: five click abilities that call into AdaptationRuntime on key
 * press on the server, per-slot usability gates, and lifecycle hooks that forward ticks, selection
 * changes, damage and death to the runtime. Outgoing hits confirmed either by a post-damage event
 * or by stability damage both record mode contact and resolve sword damage. It also supplies HUD
 * icons, the GUI description and builders for the owner-bound sword and wheel stacks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class AdaptationSorcery extends AbstractSorcery {
	public static final String ID = "Adaptation";

	public AdaptationSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// Every ability acts only on PRESS and only for a ServerPlayer, so client calls and other
		// phases do nothing. The 100 and 80 passed to the secondary and utility abilities equal
		// the 5.0s and 4.0s the GUI lists, at 20 ticks per second.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
			if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
				// When locking fails the player gets the no-contact message instead.
				if (!AdaptationRuntime.lockCurrentPhenomenon(serverPlayer)) {
					player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.adaptation.no_contact"));
				}
			}
		}));
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 0.0, 100, (player, phase) -> {
			if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
				AdaptationRuntime.rotateWheel(serverPlayer);
			}
		}));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 0.0, 80, (player, phase) -> {
			if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
				AdaptationRuntime.activateFocus(serverPlayer);
			}
		}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
			if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
				AdaptationRuntime.toggleSword(serverPlayer);
			}
		}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, 0.0, 0, (player, phase) -> {
			if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
				AdaptationRuntime.resetAdaptation(serverPlayer);
			}
		}));
	}

	/**
	 * SPECIAL is never usable. PRIMARY needs an unexpired last contact, SECONDARY the runtime's
	 * rotate check, and SUPPORTIVE_2 a lock or some progress to reset; UTILITY and SUPPORTIVE_1
	 * fall through to the base rules.
	 */
	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		if (slot == AbilitySlot.SPECIAL) {
			return false;
		}
		if (slot == AbilitySlot.PRIMARY) {
			return AdaptationRuntime.hasValidLastContact(player);
		}
		if (slot == AbilitySlot.SECONDARY) {
			return AdaptationRuntime.canRotate(player);
		}
		if (slot == AbilitySlot.SUPPORTIVE_2) {
			return AdaptationRuntime.hasLockedTarget(player) || AdaptationRuntime.hasProgress(player);
		}
		return super.isAbilityUsable(player, slot);
	}

	@Override
	public void onTick(Player player) {
		super.onTick(player);
		// The runtime tick runs only on the server, and only after the base tick.
		if (player instanceof ServerPlayer serverPlayer) {
			AdaptationRuntime.tick(serverPlayer);
		}
	}

	@Override
	public void onSelected(Player player, String previousSorceryId) {
		AdaptationRuntime.onSelected(player);
	}

	@Override
	public void onDeselected(Player player, String nextSorceryId) {
		// Deselecting and dying run the same cleanup.
		AdaptationRuntime.cleanup(player);
	}

	@Override
	public void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
		AdaptationRuntime.handleIncomingSorceryDamage(player, event);
	}

	@Override
	public void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {
		// Only damage this player dealt to a living entity counts here.
		if (event.getSource().getEntity() == player && event.getEntity() instanceof LivingEntity livingTarget) {
			AdaptationRuntime.recordModeContactOnConfirmedHit(player, livingTarget);
			AdaptationRuntime.onSwordDamageResolved(player, livingTarget);
		}
	}

	@Override
	public void onStabilityDamageDealt(Player player, LivingEntity target, float stabilityDamage, String attackId) {
		AdaptationRuntime.recordModeContactOnConfirmedHit(player, target);
		AdaptationRuntime.onSwordDamageResolved(player, target);
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		AdaptationRuntime.cleanup(player);
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
				new ItemStack(Items.COMPASS),
				new ItemStack(Items.CLOCK),
				new ItemStack(Items.SPYGLASS),
				ItemStack.EMPTY,
				new ItemStack(KagurabachiCraftModItems.SWORD_OF_EXTERMINATION.get()),
				new ItemStack(Items.BARRIER)
		);
	}

	@Override
	protected net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo createGuiInfo() {
		return AdaptationSorceryGui.createGuiInfo(this);
	}

	public static Item boundSwordItem() {
		return KagurabachiCraftModItems.SWORD_OF_EXTERMINATION.get();
	}

	public static Item boundWheelItem() {
		return KagurabachiCraftModItems.MAHORAGA_WHEEL_HELMET.get();
	}

	public static ItemStack createBoundSword(Player owner) {
		return createBoundItem(boundSwordItem(), AdaptationNbtKeys.BOUND_SWORD_MARKER, owner);
	}

	public static ItemStack createBoundWheel(Player owner) {
		return createBoundItem(boundWheelItem(), AdaptationNbtKeys.BOUND_WHEEL_MARKER, owner);
	}

	/**
	 * Builds a fresh one-item stack whose custom data holds the marker flag for the item kind and
	 * the owner's UUID.
	 */
	private static ItemStack createBoundItem(Item item, String markerKey, Player owner) {
		ItemStack stack = new ItemStack(item);
		CompoundTag tag = new CompoundTag();
		tag.putBoolean(markerKey, true);
		tag.putUUID(AdaptationNbtKeys.BOUND_OWNER_UUID, owner.getUUID());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}
}
