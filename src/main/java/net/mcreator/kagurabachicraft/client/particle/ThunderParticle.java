/*
 * Client-side lightning flicker. The provider passes on the sprite set, and the constructor gives
 * a large quad, a lifetime of a few ticks, no gravity or collision, and a random fixed angle. Each
 * tick the frame is chosen again from age, so the whole sheet plays within that short life.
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
 * Lightning flicker: a few ticks long, cycling its frames at full brightness.
 */
@OnlyIn(Dist.CLIENT)
public class ThunderParticle extends TextureSheetParticle {

    /**
     * Kept so tick() can choose the frame for the current age.
     */
    private final SpriteSet spriteSet;

    public static ThunderParticleProvider provider(SpriteSet spriteSet) {
        return new ThunderParticleProvider(spriteSet);
    }

    public static class ThunderParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public ThunderParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new ThunderParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected ThunderParticle(ClientLevel world, double x, double y, double z,
                              double vx, double vy, double vz,
                              SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;
        // Twice the default random quad size.
        this.quadSize *= 2.0F;
        // Lives 4 to 7 ticks, at most 0.35 seconds at 20 ticks a second.
        this.lifetime = 4 + this.random.nextInt(4);
        // With no gravity and no collision, the flicker drifts only with its spawn velocity, which
        // the default friction trims each tick.
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // The angle is set once and tick() never changes it, so each flash points its own way.
        // oRoll matches it to avoid an interpolated swing.
        this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
        this.oRoll = this.roll;
        this.setSpriteFromAge(sprite);
    }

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
        // Skips the frame update once super.tick() has removed the particle at the end of its
        // lifetime.
        if (this.removed) return;
        this.setSpriteFromAge(spriteSet);
    }
}
