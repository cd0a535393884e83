/*
 * Charged jump that detonates on landing. execute launches the player upward with a strength
 * scaled by the charge time, and stores a waiting flag plus radius and base damage in persistent
 * data. tick trails flames while the player rises and records in an in-memory set that the player
 * has left the ground. On the first grounded tick after that, it clears the flag and plays an
 * animation, sound and particles. It also starts the falling-block effect and damages and ignites
 * living non-allied entities around the player.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteFlameBoneSecondaryJumpProcedure {

    private static final double MIN_JUMP_HEIGHT = 1.2;
    private static final double MAX_JUMP_HEIGHT = 3.5;
    private static final float MIN_EXPLOSION_RADIUS = 3.5f;
    private static final float MAX_EXPLOSION_RADIUS = 8.0f;
    private static final float MIN_DAMAGE = 10.0f;
    private static final float MAX_DAMAGE = 25.0f;
    /**
     * Weak keys let a player object that is no longer referenced elsewhere drop out of the set;
     * this membership lives only in memory, unlike the NBT flag.
     */
    private static final Set<Player> AIRBORNE = Collections.newSetFromMap(new WeakHashMap<>());

    public static void execute(Player player, long chargeDuration) {
        if (player == null) {
            return;
        }
        // Not capped: at 30 ticks the ratio is 0.5, giving launch velocity 2.35, radius 5.75 and
        // base damage 17.5, while 90 ticks gives 1.5 and Mth.lerp extrapolates past each maximum,
        // for example velocity 4.65.
        float chargePercent = chargeDuration / 60f;
        double jumpHeight = Mth.lerp(chargePercent, MIN_JUMP_HEIGHT, MAX_JUMP_HEIGHT);
        // The vertical value is a velocity, not a height in blocks; horizontal momentum is halved.
        player.setDeltaMovement(player.getDeltaMovement().x * 0.5, jumpHeight, player.getDeltaMovement().z * 0.5);
        player.hurtMarked = true;
        player.level().playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.5f, 0.8f);
        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean("isWaitingForFlameJumpLanding", true);
        // Clears any airborne mark left by an earlier jump, so this launch must again be seen off
        // the ground before it can detonate.
        AIRBORNE.remove(player);
        nbt.putFloat("flameJumpRadius", Mth.lerp(chargePercent, MIN_EXPLOSION_RADIUS, MAX_EXPLOSION_RADIUS));
        nbt.putFloat("flameJumpDamage", Mth.lerp(chargePercent, MIN_DAMAGE, MAX_DAMAGE));
    }

    public static void tick(Player player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("isWaitingForFlameJumpLanding")) return;
        // Particles are sent only while the player is still moving upward.
        if (player.getDeltaMovement().y > 0 && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY(), player.getZ(), 20, 0.2, 0.2, 0.2, 0.05);
        }
        if (!player.onGround()) {
            AIRBORNE.add(player);
        }
        // Needs the player seen off the ground first (the landing has already cleared the fall
        // distance), so standing on the ground right after launch does not detonate.
        if (player.onGround() && AIRBORNE.remove(player)) {
            nbt.remove("isWaitingForFlameJumpLanding");
            player.fallDistance = 0;
            LevelAccessor world = player.level();
            Vec3 pos = player.position();
            float radius = nbt.getFloat("flameJumpRadius");
            // Final damage is computed at landing from the base value stored by execute.
            float finalDamage = DamageHelper.calculate(player, nbt.getFloat("flameJumpDamage"), DamageHelper.DamageType.SORCERY);
            if (player instanceof ServerPlayer) {
                PacketDistributor.sendToPlayersInDimension((ServerLevel)player.level(), new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("fall1", player.getId(), false));
            }
            world.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.2f);
            if (world instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 10, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, (int)(radius * 15), radius * 0.5, radius * 0.5, radius * 0.5, 0.5);
                sl.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, (int)(radius * 40), radius * 0.7, radius * 0.7, radius * 0.7, 0.2);
            }

            EffectUtils.createDirectedFallingBlockEffect(
                    world,
                    pos,
                    Vec3.ZERO, 
                    radius, 
                    1.0,
                    1.5,
                    0.8, 
                    1.0f, 
                    40, 
                    player 
            );
            // A cube 2 × radius wide centred on the landing point; radius 5.75 gives 11.5 blocks.
            AABB area = new AABB(pos, pos).inflate(radius);
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !e.is(player) && !player.isAlliedTo(e));
            // Unlike the other attacks, the landing blast applies no knockback, only damage and 10
            // seconds of fire.
            for (LivingEntity target : targets) {
                AttackData.dealDamage(player, target, finalDamage, "flame_bone_jump", null);
                target.igniteForSeconds(10);
            }
        }
    }
}
