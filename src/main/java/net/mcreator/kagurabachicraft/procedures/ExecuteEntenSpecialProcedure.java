/*
 * Grants a timed buff on a server-side cast made outside cooldown. It adds speed, attack damage
 * and armor attribute modifiers plus a Strength effect, then plays two sounds, scatters glow
 * particles and tells every client in the dimension to draw a golden afterimage. The cooldown and
 * the buff end tick live in the player's persistent data. The cooldown key is the same one the
 * supportive ability checks, so casting either locks out both for 1200 ticks. Modifiers are
 * stripped by id before being added, so a recast replaces the previous ones rather than stacking
 * them.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ejecuta el ataque especial del Enten: aplica buffs temporales de velocidad,
 * daño y armadura al jugador.
 */
public class ExecuteEntenSpecialProcedure {
    /**
     * Fixed ids let the same modifiers be found and removed on a later cast.
     */
    private static final ResourceLocation NISHIKI_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "kagurabachi_craft", "nishiki_speed");
    private static final ResourceLocation NISHIKI_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "kagurabachi_craft", "nishiki_damage");
    private static final ResourceLocation NISHIKI_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "kagurabachi_craft", "nishiki_armor");

    /**
     * Configuración de la imagen residual dorada.
     */
    private static final AfterImageConfig NISHIKI_CONFIG = new AfterImageConfig(
            5,
            1,
            new Vec3(1.0, 0.84, 0.0),
            0.25f,
            8);

    /**
     * 500 ticks, which is 25 seconds at the game's 20 ticks per second. It sets the Strength
     * duration, the afterimage duration and the stored end tick.
     */
    private static final int BUFF_DURATION_TICKS = 500;

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide())
            return;

        var data = player.getPersistentData();
        final long currentTime = player.level().getGameTime();

        long cooldownEnd = data.getLong("enten_nishiki_cooldown");
        // Creative players skip the check but still have a new cooldown written.
        if (!player.isCreative() && currentTime < cooldownEnd) {
            return;
        }
        data.putLong("enten_nishiki_cooldown", currentTime + 1200L);

        // The attribute modifiers carry no duration of their own, so this stored tick is the only
        // record in this method of when the buff runs out.
        data.putLong("nishikiBuffEndTime", currentTime + BUFF_DURATION_TICKS);
        var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Removing first means a repeat cast never meets a modifier with the same id already on
        // the attribute. An attribute the player lacks comes back null and is skipped.
        if (speedAttr != null)
            speedAttr.removeModifier(NISHIKI_SPEED_MODIFIER_ID);
        var damageAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damageAttr != null)
            damageAttr.removeModifier(NISHIKI_DAMAGE_MODIFIER_ID);
        var armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null)
            armorAttr.removeModifier(NISHIKI_ARMOR_MODIFIER_ID);
        // ADD_MULTIPLIED_TOTAL scales the final value, so a movement speed of 0.1 becomes 0.15 and
        // attack damage likewise rises by half. Armor gets a flat 5 points instead.
        var speedModifier = new AttributeModifier(NISHIKI_SPEED_MODIFIER_ID, 0.5,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        var damageModifier = new AttributeModifier(NISHIKI_DAMAGE_MODIFIER_ID, 0.5,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        var armorModifier = new AttributeModifier(NISHIKI_ARMOR_MODIFIER_ID, 5.0, AttributeModifier.Operation.ADD_VALUE);
        // Transient modifiers are not saved with the player's data.
        if (speedAttr != null)
            speedAttr.addTransientModifier(speedModifier);
        if (damageAttr != null)
            damageAttr.addTransientModifier(damageModifier);
        if (armorAttr != null)
            armorAttr.addTransientModifier(armorModifier);

        {

            // Amplifier 1 is Strength II. It lasts the same 500 ticks and shows its particles and
            // icon.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BUFF_DURATION_TICKS, 1, false, true, true));

        }

        player.level().playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F,
                0.7F);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS,
                1.0F, 1.2F);
        if (player.level() instanceof ServerLevel serverLevel) {
            // Fifty particles are placed at a random angle and a radius of up to 2 blocks around
            // the feet, at a random height within one block.
            for (int i = 0; i < 50; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double radius = serverLevel.random.nextDouble() * 2.0;
                double x = player.getX() + Math.cos(angle) * radius;
                double y = player.getY() + serverLevel.random.nextDouble();
                double z = player.getZ() + Math.sin(angle) * radius;
                serverLevel.sendParticles(ParticleTypes.GLOW, x, y, z, 1, 0, 0, 0, 0.1);
            }

            // --- Enviar el paquete de Imagen Residual a los clientes ---
            TriggerAfterImagePacket packet = new TriggerAfterImagePacket(player.getId(), NISHIKI_CONFIG,
                    BUFF_DURATION_TICKS);
            PacketDistributor.sendToPlayersInDimension(serverLevel, packet);
        }
    }
}
