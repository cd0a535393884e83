/*
 * Spawns a client-only feather particle through a provider that passes in the sprite set. Each
 * feather starts at rest where it spawns and takes one random frame. It falls under light gravity
 * with collision and lasts 100 ticks at fixed full brightness.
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
public class CrowFeatherParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    public static CrowFeatherParticleProvider provider(SpriteSet spriteSet) {
        return new CrowFeatherParticleProvider(spriteSet);
    }

    public static class CrowFeatherParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public CrowFeatherParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new CrowFeatherParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected CrowFeatherParticle(ClientLevel world, double x, double y, double z,
                                  double vx, double vy, double vz,
                                  SpriteSet sprite) {
        super(world, x, y, z);
        this.spriteSet = sprite;

        setSize(0.2F, 0.2F);
        this.quadSize *= 2.0F;
        this.lifetime = 100;
        this.gravity = 0.1F;
        this.hasPhysics = true;

        // The spawn velocity is multiplied by zero, so whatever speed the spawner passes, only
        // gravity moves the feather.
        this.xd = vx * 0.0;
        this.yd = vy * 0.0;
        this.zd = vz * 0.0;

        // pickSprite chooses one random frame, which stays for the whole life because tick never
        // changes the sprite.
        this.pickSprite(sprite);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Returning a constant ignores the light level where the feather actually is.
        return 0x00F000F0; // full brightness
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void tick() {
        // Movement, gravity, collision and removal after 100 ticks all come from the base tick.
        super.tick();
    }
}
