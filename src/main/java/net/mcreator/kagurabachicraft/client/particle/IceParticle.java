/*
 * Client-side ice shard particle that keeps the exact velocity it is spawned with, so any spread
 * comes from the spawner. The provider passes on the registered sprite set, and the constructor
 * picks one random frame that stays for the shard's whole life.
 */
package net.mcreator.kagurabachicraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Ice shard: thrown out with its spawn velocity, falls and settles on blocks.
 */
@OnlyIn(Dist.CLIENT)
public class IceParticle extends TextureSheetParticle {

    public static IceParticleProvider provider(SpriteSet spriteSet) {
        return new IceParticleProvider(spriteSet);
    }

    public static class IceParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public IceParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // Each call builds one particle with the stored sprite set; the type argument adds
            // nothing here.
            return new IceParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected IceParticle(ClientLevel world, double x, double y, double z,
                          double vx, double vy, double vz,
                          SpriteSet sprite) {
        super(world, x, y, z);
        setSize(0.15F, 0.15F);
        // Lives 30 to 44 ticks.
        this.lifetime = 30 + this.random.nextInt(15);
        this.gravity = 0.5F;
        this.hasPhysics = true;
        // Velocity is multiplied by 0.95 each tick instead of the default 0.98, so the shard slows
        // faster: after 10 ticks about 60% of its speed is left.
        this.friction = 0.95F;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.pickSprite(sprite);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // This sheet draws with blending off, so partial alpha in the texture does not show.
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }
}
