/*
 * Registers the client-side particle providers, run once on the client through the mod event bus.
 * Each call pairs a particle type from KagurabachiCraftModParticleTypes with the factory that
 * builds its particle objects. The types are read with get(), so they must already be registered
 * when the event fires.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.client.particle.BeeStrokeBlackParticle;
import net.mcreator.kagurabachicraft.client.particle.BigSmokeParticle;
import net.mcreator.kagurabachicraft.client.particle.BloodParticle;
import net.mcreator.kagurabachicraft.client.particle.BrokenGlassParticle;
import net.mcreator.kagurabachicraft.client.particle.CrowFeatherParticle;
import net.mcreator.kagurabachicraft.client.particle.FlameLitParticle;
import net.mcreator.kagurabachicraft.client.particle.GoldenShardParticle;
import net.mcreator.kagurabachicraft.client.particle.IceParticle;
import net.mcreator.kagurabachicraft.client.particle.RedAuraParticle;
import net.mcreator.kagurabachicraft.client.particle.SparkFireParticle;
import net.mcreator.kagurabachicraft.client.particle.ThunderParticle;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Limited to the physical client because particle providers and sprite sets only exist for
 * rendering; a dedicated server never loads this class.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// registerSpriteSet loads the sprite textures from the particle definition named by the
		// type's registry id and passes them to the provider. A type left out of this list would
		// have no provider, and it could not be drawn on the client.
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.BLOOD.get(), BloodParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), CrowFeatherParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.RED_AURA.get(), RedAuraParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.THUNDER.get(), ThunderParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.ICE.get(), IceParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.BIG_SMOKE.get(), BigSmokeParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.SPARK_FIRE.get(), SparkFireParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), FlameLitParticle::provider);
		// BLACK_FLAME reuses the FlameLitParticle provider, so it is built by the same particle
		// class while its sprites come from the BLACK_FLAME definition.
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.BLACK_FLAME.get(), FlameLitParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.GOLDEN_SHARD.get(), GoldenShardParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.BEE_STROKE_BLACK.get(), BeeStrokeBlackParticle::provider);
		event.registerSpriteSet(KagurabachiCraftModParticleTypes.BROKEN_GLASS.get(), BrokenGlassParticle::provider);
	}
}
