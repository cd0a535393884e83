/*
 * Declares five mob effects in the kagurabachi_craft namespace through a deferred register, so
 * each effect object is built only when the mob effect registry fires. The holders can be
 * referenced early, but get() on them works only after REGISTRY has been attached to the mod event
 * bus.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.potion.BurningMobEffect;
import net.mcreator.kagurabachicraft.potion.MagatsumiMobEffect;
import net.mcreator.kagurabachicraft.potion.SmokingMobEffect;
import net.mcreator.kagurabachicraft.potion.SuzakuMobEffect;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class KagurabachiCraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT,
            "kagurabachi_craft");
    /**
     * Each lambda builds a fresh effect instance. The register runs it once, so a holder refers to
     * that single registered instance from then on.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SMOKING = REGISTRY.register("smoking",
            () -> new SmokingMobEffect());
    public static final DeferredHolder<MobEffect, MobEffect> WETNESS = REGISTRY.register("wetness",
            () -> new WetnessMobEffect());
    public static final DeferredHolder<MobEffect, MobEffect> MAGATSUMI = REGISTRY.register("magatsumi",
            () -> new MagatsumiMobEffect());
    public static final DeferredHolder<MobEffect, MobEffect> SUZAKU = REGISTRY.register("suzaku",
            () -> new SuzakuMobEffect());
    public static final DeferredHolder<MobEffect, MobEffect> BURNING = REGISTRY.register("burning",
            () -> new BurningMobEffect());
}
