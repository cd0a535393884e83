/*
 * Client-side glass shard. A provider holding the sprite set creates one BrokenGlassParticle per
 * spawn, and the constructor picks a random sprite and a random starting roll. Each tick the base
 * class moves it under gravity, and this class then spins it and lowers its alpha. Translucent
 * rendering is what lets that alpha take effect.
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
 * Glass fragment: flies out, tumbles as it falls, stops on blocks and fades near the end.
 */
@OnlyIn(Dist.CLIENT)
public class BrokenGlassParticle extends TextureSheetParticle {

    public static BrokenGlassParticleProvider provider(SpriteSet spriteSet) {
        return new BrokenGlassParticleProvider(spriteSet);
    }

    public static class BrokenGlassParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public BrokenGlassParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new BrokenGlassParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected BrokenGlassParticle(ClientLevel world, double x, double y, double z,
                                  double vx, double vy, double vz,
                                  SpriteSet sprite) {
        super(world, x, y, z);
        setSize(0.1F, 0.1F);
        // The shard lives 25 to 39 ticks. Gravity 0.8 with hasPhysics makes it fall and collide
        // with blocks.
        this.lifetime = 25 + this.random.nextInt(15);
        this.gravity = 0.8F;
        this.hasPhysics = true;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // A random start angle in [0, 2*PI) keeps shards from all facing the same way. oRoll is
        // set equal so the first frame, which blends oRoll and roll, shows no jump.
        this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
        this.oRoll = this.roll;
        this.pickSprite(sprite);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.removed) return;
        // Saving the old roll before adding to it lets each frame blend smoothly between the two
        // values. The step of 0.25 rad a tick is about 14 degrees.
        this.oRoll = this.roll;
        this.roll += 0.25F;
        // Fades out over the last quarter of its life.
        float left = 1.0F - (float) this.age / (float) this.lifetime;
        // left * 4 stays at or above 1 until the last quarter of the life, so the alpha is clamped
        // to 1 until then. Example: with lifetime 32 at age 28, left is 0.125 and the alpha is
        // 0.5.
        this.setAlpha(Math.min(1.0F, left * 4.0F));
    }
}
