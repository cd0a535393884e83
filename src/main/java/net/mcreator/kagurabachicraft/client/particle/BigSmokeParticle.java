/*
 * Client-side smoke puff. A provider holding the sprite set creates one BigSmokeParticle per spawn
 * with the spawn velocity. On each tick the base class advances motion and age, and this class
 * then picks the frame, grows the quad and lowers the alpha. The sprite set is kept on the
 * particle because the frame is chosen again every tick from its age.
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
 * Large smoke puff: rises slowly, grows and fades over a long life, animating through its frames.
 */
@OnlyIn(Dist.CLIENT)
public class BigSmokeParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    public static BigSmokeParticleProvider provider(SpriteSet spriteSet) {
        return new BigSmokeParticleProvider(spriteSet);
    }

    public static class BigSmokeParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public BigSmokeParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new BigSmokeParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected BigSmokeParticle(ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz,
                               SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;
        // The quad starts at four times the base size and lives 40 to 59 ticks. Over a 50-tick
        // life, 1% growth a tick multiplies that by about 1.64 more.
        this.quadSize *= 4.0F;
        this.lifetime = 40 + this.random.nextInt(20);
        // Negative gravity makes the puff rise. The 0.92 friction damps its velocity each tick,
        // and the extra 0.01 on yd gives an upward start even at zero spawn velocity. With
        // hasPhysics false it passes through blocks.
        this.gravity = -0.01F;
        this.hasPhysics = false;
        this.friction = 0.92F;
        this.xd = vx;
        this.yd = vy + 0.01;
        this.zd = vz;
        setAlpha(0.8F);
        this.setSpriteFromAge(sprite);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is what lets the falling alpha show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        // Once super.tick has removed the particle, the frame, size and alpha updates below are
        // skipped.
        if (this.removed) return;
        this.setSpriteFromAge(spriteSet);
        // Grows by 1% a tick while the alpha falls from 0.8 to 0.
        this.quadSize *= 1.01F;
        // Example: with lifetime 50 at age 25, the alpha is 0.8 x (1 - 0.5) = 0.4.
        this.setAlpha(0.8F * (1.0F - (float) this.age / (float) this.lifetime));
    }
}
