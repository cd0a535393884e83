/*
 * Client-side fire spark. The provider passes on the sprite set, and the constructor gives the
 * spark a tiny collision box, a reduced draw size and a short random life. Each tick the vanilla
 * update moves it under gravity, then the override shrinks it.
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
 * Fire spark: short and fast, pulled down by gravity and stopped by blocks, at full brightness.
 */
@OnlyIn(Dist.CLIENT)
public class SparkFireParticle extends TextureSheetParticle {

    public static SparkFireParticleProvider provider(SpriteSet spriteSet) {
        return new SparkFireParticleProvider(spriteSet);
    }

    public static class SparkFireParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public SparkFireParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new SparkFireParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected SparkFireParticle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprite) {
        super(world, x, y, z);
        // A 0.05-block collision box, used because hasPhysics lets blocks stop the spark.
        setSize(0.05F, 0.05F);
        // The draw size is 60% of the default random size.
        this.quadSize *= 0.6F;
        // Lives 8 to 15 ticks.
        this.lifetime = 8 + this.random.nextInt(8);
        this.gravity = 0.6F;
        this.hasPhysics = true;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.pickSprite(sprite);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full block and sky light, so it glows the same in darkness.
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Drawn with blending off; the shrink alone does the fading.
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void tick() {
        // The vanilla update runs first, then the shrink compounds. 0.92 to the 8th power is about
        // 0.51 and to the 15th about 0.29, so even the longest-lived spark still shows at under a
        // third of its start size when removed.
        super.tick();
        // Shrinks by 8% a tick, so it burns out by the end of its life.
        this.quadSize *= 0.92F;
    }
}
