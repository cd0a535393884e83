/*
 * Client-side golden shard particle. The nested provider turns each spawn request into one
 * particle that carries the registered sprite set. The constructor sets size, lifetime, gravity
 * and a random start angle, and each tick the vanilla update moves it before the override advances
 * the spin.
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
 * Golden shard: tumbles as it falls, stops on blocks and glints at full brightness.
 */
@OnlyIn(Dist.CLIENT)
public class GoldenShardParticle extends TextureSheetParticle {

    /**
     * Factory that wraps a sprite set in a provider, so it can be passed wherever a function from
     * sprite set to provider is expected.
     */
    public static GoldenShardParticleProvider provider(SpriteSet spriteSet) {
        return new GoldenShardParticleProvider(spriteSet);
    }

    public static class GoldenShardParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public GoldenShardParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The particle type carries no extra data, so only position, velocity and the stored
            // sprite set reach the particle.
            return new GoldenShardParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected GoldenShardParticle(ClientLevel world, double x, double y, double z,
                                  double vx, double vy, double vz,
                                  SpriteSet sprite) {
        super(world, x, y, z);
        setSize(0.1F, 0.1F);
        // nextInt(20) gives 0 to 19, so each shard lives 30 to 49 ticks.
        this.lifetime = 30 + this.random.nextInt(20);
        this.gravity = 0.7F;
        this.hasPhysics = true;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // A random start angle in radians, copied to oRoll so the first frame does not interpolate
        // from zero.
        this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
        this.oRoll = this.roll;
        this.pickSprite(sprite);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full block and sky light, so it glows the same in darkness.
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void tick() {
        super.tick();
        // Keeps the previous angle so the spin is interpolated between ticks.
        this.oRoll = this.roll;
        // At 0.3 radians a tick, 20 ticks make 6 radians, just under one full turn a second.
        this.roll += 0.3F;
    }
}
