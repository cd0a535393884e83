/*
 * Client-side red wisp that rises and fades. The provider passes on the sprite set, and the
 * constructor damps the spawn velocity and adds an upward push. Each tick then steps the animation
 * frame and lowers the alpha by age over lifetime. The sprite set is kept on the particle because
 * the frame is chosen again every tick.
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
 * Red aura wisp: drifts upward, slowing, and fades out; drawn at full brightness.
 */
@OnlyIn(Dist.CLIENT)
public class RedAuraParticle extends TextureSheetParticle {

    /**
     * Needed by tick() to pick the frame that matches the current age.
     */
    private final SpriteSet spriteSet;

    public static RedAuraParticleProvider provider(SpriteSet spriteSet) {
        return new RedAuraParticleProvider(spriteSet);
    }

    public static class RedAuraParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public RedAuraParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new RedAuraParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected RedAuraParticle(ClientLevel world, double x, double y, double z,
                              double vx, double vy, double vz,
                              SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;
        // Half again as large as the default random quad size.
        this.quadSize *= 1.5F;
        // Lives 16 to 23 ticks.
        this.lifetime = 16 + this.random.nextInt(8);
        // Negative gravity lifts the wisp.
        this.gravity = -0.05F;
        this.hasPhysics = false;
        this.friction = 0.9F;
        // Spawn velocity is cut to 30%, and 0.02 is added upward: a spawn velocity of (0, 0.1, 0)
        // starts as (0, 0.05, 0).
        this.xd = vx * 0.3;
        this.yd = vy * 0.3 + 0.02;
        this.zd = vz * 0.3;
        setAlpha(0.85F);
        // Age 0 selects the first frame; later frames follow age over lifetime.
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
        // super.tick() removes the particle once its age reaches its lifetime; returning then
        // skips the frame and alpha update.
        if (this.removed) return;
        // The frame is chosen from age over lifetime, so the sheet plays once through. For alpha,
        // a 20-tick wisp at age 10 is drawn at 0.425.
        this.setSpriteFromAge(spriteSet);
        // Alpha falls linearly from 0.85 to 0 over the lifetime.
        this.setAlpha(0.85F * (1.0F - (float) this.age / (float) this.lifetime));
    }
}
