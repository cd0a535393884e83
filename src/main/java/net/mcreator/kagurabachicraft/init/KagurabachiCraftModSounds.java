/*
 * Declares the mod's sound events in a deferred register under the kagurabachi_craft namespace.
 * Each holder resolves only after REGISTRY is attached to the mod event bus and registration has
 * run. Calling get() before then fails.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class KagurabachiCraftModSounds {
	/**
	 * Namespace must match the mod id so the entries land under kagurabachi_craft.
	 */
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "kagurabachi_craft");
	/**
	 * The registry path and the sound location share the same name, so "crush" is looked up in the
	 * mod's sounds definition as kagurabachi_craft:crush. createVariableRangeEvent makes the
	 * audible distance grow with the volume used at play time instead of fixing one range.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> CRUSH = REGISTRY.register("crush", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "crush")));
	public static final DeferredHolder<SoundEvent, SoundEvent> GLASS_CRASH = REGISTRY.register("glass_crash", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "glass_crash")));
	public static final DeferredHolder<SoundEvent, SoundEvent> GUARD_JUST = REGISTRY.register("guard_just", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "guard_just")));
	public static final DeferredHolder<SoundEvent, SoundEvent> GUARD_SWORD = REGISTRY.register("guard_sword", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "guard_sword")));
	public static final DeferredHolder<SoundEvent, SoundEvent> HIT_STRONG = REGISTRY.register("hit_strong", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "hit_strong")));
	public static final DeferredHolder<SoundEvent, SoundEvent> MAGNETISM = REGISTRY.register("magnetism", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "magnetism")));
	public static final DeferredHolder<SoundEvent, SoundEvent> STONE_CRASH = REGISTRY.register("stone_crash", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "stone_crash")));
	public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_SWEEP = REGISTRY.register("sword_sweep", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sword_sweep")));
	public static final DeferredHolder<SoundEvent, SoundEvent> THUNDER_IMPACT = REGISTRY.register("thunder_impact", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "thunder_impact")));
	public static final DeferredHolder<SoundEvent, SoundEvent> ELECTRIC_SHOCK = REGISTRY.register("electric_shock", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "electric_shock")));
	public static final DeferredHolder<SoundEvent, SoundEvent> ICE_GENERATE = REGISTRY.register("ice_generate", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "ice_generate")));
	/**
	 * Same pattern as the others. A new sound needs a holder here plus a matching entry in the
	 * sounds definition under the same path, or it will be silent.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> I_WILL_SHOW_YOU_HERE_AND_NOW = REGISTRY.register("i_will_show_you_here_and_now", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "i_will_show_you_here_and_now")));
}
