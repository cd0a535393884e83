/*
 * Spawns a client-only near-black translucent stroke through a provider that hands each particle
 * its sprite set. The stroke keeps 45% of its spawn velocity and drifts with no gravity or
 * collision. Each tick it cycles ten frames, turns slowly, slows down and fades.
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

@OnlyIn(Dist.CLIENT)
public class BeeStrokeBlackParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    public static BeeStrokeBlackParticleProvider provider(SpriteSet spriteSet) {
        return new BeeStrokeBlackParticleProvider(spriteSet);
    }

    public static class BeeStrokeBlackParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public BeeStrokeBlackParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new BeeStrokeBlackParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected BeeStrokeBlackParticle(ClientLevel world, double x, double y, double z,
                                     double vx, double vy, double vz,
                                     SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;

        setSize(0.38F, 0.38F);
        this.quadSize *= 1.9F;
        // nextInt(7) gives 0 to 6, so a stroke lives 20 to 26 ticks.
        this.lifetime = 20 + this.random.nextInt(7);
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.friction = 0.9F;

        // Keep part of the spawn velocity
        this.xd = vx * 0.45;
        this.yd = vy * 0.45;
        this.zd = vz * 0.45;

        // Near-black tint
        setColor(0.03F, 0.03F, 0.03F);
        setAlpha(0.92F);

        this.roll = this.random.nextFloat() * ((float)Math.PI * 2F);
        // Sets the first frame from age; tick replaces it with the ten-frame cycle.
        this.setSpriteFromAge(sprite);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick removes the particle once age reaches lifetime, so the return skips further
        // updates. The frame index below is (age/2)%10+1: age 7 shows frame 4, and age 20 wraps
        // back to frame 1.
        if (this.removed) return;

        // Cycle through the 10 frames, two ticks per frame
        this.setSprite(spriteSet.get((this.age / 2) % 10 + 1, 10));

        this.roll += 0.045F;

        // Slow down
        this.xd *= 0.88;
        // 0.88 compounds with the 0.9 friction the base tick already applied, so speed drops to
        // about 79% per tick.
        this.yd *= 0.88;
        this.zd *= 0.88;

        // Fade out over the lifetime
        float fade = 1.0F - (float) this.age / (float) this.lifetime;
        // Alpha runs from 0.92 at spawn to 0.22 at the end; lifetime 20 and age 10 give fade 0.5
        // and alpha 0.57.
        this.setAlpha(0.22F + 0.7F * fade);
    }
}
