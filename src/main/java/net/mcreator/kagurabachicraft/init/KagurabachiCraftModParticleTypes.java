/*
 * Registers twelve simple particle types under kagurabachi_craft through a deferred register, so
 * each type is created only when the particle type registry fires. SimpleParticleType carries no
 * extra data, so spawning one needs only the type itself. Each type still needs a client-side
 * provider and particle description to render, and the holders are usable through get() only once
 * REGISTRY has been attached to the mod event bus.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class KagurabachiCraftModParticleTypes {
    /**
     * The wildcard ParticleType<?> matches the vanilla registry's element type, while each holder
     * below is typed as SimpleParticleType so that callers can pass it directly as particle
     * options.
     */
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(Registries.PARTICLE_TYPE,
            "kagurabachi_craft");
    /**
     * The boolean is the override-limiter flag. With false, the client skips this particle when it
     * is far from the camera or when the particle setting is reduced.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD = REGISTRY.register("blood",
            () -> new SimpleParticleType(false));
    /**
     * CROW_FEATHER is the only type created with true, so the client renders it regardless of
     * distance or the particle setting.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CROW_FEATHER = REGISTRY.register("crow_feather",
            () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RED_AURA = REGISTRY.register("red_aura",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> THUNDER = REGISTRY.register("thunder",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ICE = REGISTRY.register("ice",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BIG_SMOKE = REGISTRY.register("big_smoke",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK_FIRE = REGISTRY.register("spark_fire",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_LIT = REGISTRY.register("flame_lit",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLACK_FLAME = REGISTRY.register("black_flame",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOLDEN_SHARD = REGISTRY.register("golden_shard",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEE_STROKE_BLACK = REGISTRY.register("bee_stroke_black",
            () -> new SimpleParticleType(false));
    /**
     * Like the other types except CROW_FEATHER, this one keeps the limiter, so far-off or
     * reduced-setting spawns of it are dropped on the client.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BROKEN_GLASS = REGISTRY.register("broken_glass",
            () -> new SimpleParticleType(false));
}
