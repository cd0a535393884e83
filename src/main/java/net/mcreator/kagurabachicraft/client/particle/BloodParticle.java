/*
 * Client-side blood drop. A provider holding the sprite set creates one BloodParticle per spawn,
 * and the constructor picks a single sprite and sets the motion. Each tick the base class moves it
 * while this class dims its colour. No sprite set is stored on the particle, since its frame never
 * changes after construction.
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
 * Blood drop: falls under gravity, stops on blocks and darkens as it dries.
 */
@OnlyIn(Dist.CLIENT)
public class BloodParticle extends TextureSheetParticle {

    public static BloodParticleProvider provider(SpriteSet spriteSet) {
        return new BloodParticleProvider(spriteSet);
    }

    public static class BloodParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public BloodParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new BloodParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected BloodParticle(ClientLevel world, double x, double y, double z,
                            double vx, double vy, double vz,
                            SpriteSet sprite) {
        super(world, x, y, z);
        setSize(0.1F, 0.1F);
        // The drop lives 30 to 49 ticks. Gravity 0.9 pulls it down quickly, and hasPhysics makes
        // it collide with blocks and stop on them.
        this.lifetime = 30 + this.random.nextInt(20);
        this.gravity = 0.9F;
        this.hasPhysics = true;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // pickSprite chooses one random frame from the set, kept for the whole life.
        this.pickSprite(sprite);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // An opaque sheet is enough because drying works through colour, not alpha.
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void tick() {
        super.tick();
        // The drop darkens as it dries, down to 60% brightness at the end of its life.
        float dry = 1.0F - 0.4F * (float) this.age / (float) this.lifetime;
        // Example: with lifetime 40 at age 10, the factor is 1 - 0.4 x 0.25 = 0.9. The same factor
        // goes on red, green and blue, so the hue stays and only the brightness drops.
        setColor(dry, dry, dry);
    }
}
