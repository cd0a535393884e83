/*
 * Client-side flame. A provider holding a sprite set creates one FlameLitParticle per spawn, and
 * the constructor sets a short life and an upward drift. Each tick the base class moves it, and
 * this class picks the frame for its age from the stored sprite set and shrinks it. getLightColor
 * replaces the world light whenever it is drawn.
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
 * Flame: rises a little, shrinks and animates through its frames at full brightness. BLACK_FLAME
 * uses this provider too, with its own sprites.
 */
@OnlyIn(Dist.CLIENT)
public class FlameLitParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    public static FlameLitParticleProvider provider(SpriteSet spriteSet) {
        return new FlameLitParticleProvider(spriteSet);
    }

    public static class FlameLitParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public FlameLitParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new FlameLitParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected FlameLitParticle(ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz,
                               SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;
        // The flame lives 12 to 19 ticks. Gravity -0.02 lifts it, friction 0.9 damps the spawn
        // velocity, and with hasPhysics false it passes through blocks.
        this.lifetime = 12 + this.random.nextInt(8);
        this.gravity = -0.02F;
        this.hasPhysics = false;
        this.friction = 0.9F;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // setSpriteFromAge picks the frame matching age as a share of lifetime, so the animation
        // spans the whole life whatever lifetime was drawn.
        this.setSpriteFromAge(sprite);
    }

    /**
     * Packed light keeps block light in the low 16 bits and sky light in the high 16, each as
     * level x 16. The value 0xF0 = 15 x 16 is level 15 in both halves.
     */
    @Override
    public int getLightColor(float partialTick) {
        // Full block and sky light, so it glows the same in darkness.
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.removed) return;
        this.setSpriteFromAge(spriteSet);
        // The flame shrinks 4% a tick, so after 15 ticks it is 0.96^15, about 0.54 of its starting
        // size.
        this.quadSize *= 0.96F;
    }
}
