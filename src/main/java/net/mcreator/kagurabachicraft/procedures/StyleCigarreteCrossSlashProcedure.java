/*
 * Runs a two-phase ranged sword technique driven by flags and values in the player's persistent
 * data and advanced once per server tick. Casting spends the smoking effect and launches a smoke
 * point from the eyes along the look direction; each tick moves it and checks for a living
 * non-allied entity or a solid block near it. On contact, a staged slash sequence starts: teleport
 * behind the target, switch the view to an invisible armor stand camera, play an animation, then
 * draw an X of particles, deal damage and finally restore the camera and clear every sequence key.
 * Because state lives in player NBT, the casting and performing flags gate which phase the tick
 * handler runs and keep a new slash sequence from starting while one is active.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.clash.ClashManager;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class StyleCigarreteCrossSlashProcedure {
    private static final double BASE_DAMAGE = 20.0;
    private static final double PARTICLE_SPEED = 1.5;
    /**
     * Compared with a strict greater-than, so the smoke travels for about 61 ticks at 1.5 blocks
     * per tick, roughly 90 blocks.
     */
    private static final int PARTICLE_LIFETIME_TICKS = 60;
    /**
     * Half-width of the cube around the smoke point, giving a 4 by 4 by 4 block detection box.
     */
    private static final double DETECTION_RADIUS = 2.0;
    private static final int PRE_ANIMATION_DELAY_TICKS = 1;
    private static final int ANIMATION_DURATION_TICKS = 10;
    private static final int POST_IMPACT_DELAY_TICKS = 10;
    private static final double CAMERA_OFFSET_DISTANCE = 6.0;
    private static final double CAMERA_HEIGHT_OFFSET = 3.0;

    /**
     * Returns true only when the smoke was launched; every failed requirement returns false
     * without changing state.
     */
    public static boolean execute(Player player) {
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return false;

        // Blocks a new cast while a slash sequence is still running so its stored target and stage
        // are not overwritten.
        if (player.getPersistentData().getBoolean("isPerformingCcsSlash")) return false;

        // --- Проверки на Style Point и ножны ---
        double currentStyle = player.getPersistentData().getDouble("stylePoints");
        // Requires at least 1000 style points, which are only read here and not spent.
        if (currentStyle < 1000.0) {
            return false;
        }

        ItemStack mainHandItem = player.getMainHandItem();
        TagKey<Item> swordsTag = TagKey.create(Registries.ITEM, ResourceLocation.tryParse("kagurabachi_craft:swords"));
        if (!mainHandItem.is(swordsTag)) {
            return false;
        }
        // A stack without the component is treated as 1, so only an explicit 0 blocks the cast.
        Integer sheathed = mainHandItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
        if (sheathed == 0) {
            return false;
        }

        // The smoking effect acts as the cast resource and is removed below, so each cast needs it
        // reapplied.
        if (!player.hasEffect(KagurabachiCraftModMobEffects.SMOKING)) return false;

        // Called before any state is written so a clash can flag this attack before the slash
        // sequence reads that flag.
        ClashManager.tryInitiateClash(player);
        player.removeEffect(KagurabachiCraftModMobEffects.SMOKING);

        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean("isCastingCigarreteSlash", true);
        // The launch game time lets the tick handler expire the smoke after the lifetime.
        nbt.putLong("cigarreteSlashTick", player.level().getGameTime());
        nbt.putDouble("cigarreteParticleX", eyePos.x);
        nbt.putDouble("cigarreteParticleY", eyePos.y);
        nbt.putDouble("cigarreteParticleZ", eyePos.z);
        // The look vector is unit length, so each tick the smoke moves 1.5 blocks in the direction
        // the player faced at cast time.
        nbt.putDouble("cigarreteParticleVelX", lookVec.x * PARTICLE_SPEED);
        nbt.putDouble("cigarreteParticleVelY", lookVec.y * PARTICLE_SPEED);
        nbt.putDouble("cigarreteParticleVelZ", lookVec.z * PARTICLE_SPEED);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /**
     * Target may be null when the smoke hit a block; the impact point then becomes the slash
     * position.
     */
    private static void startSlashSequence(ServerPlayer player, LivingEntity target, Vec3 impactPoint) {
        // Проверка на отмену из-за клэша
        if (player.getPersistentData().getBoolean("clashCancelledAttack")) {
            player.getPersistentData().remove("isPendingClash");
            player.getPersistentData().remove("clashCancelledAttack");
            // Воспроизводим звук блока
            player.level().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f);
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean("isPerformingCcsSlash", true);
        nbt.putInt("ccsSlashStage", 0);
        // Stage 0 runs on the same tick, because the tick loop checks the performing flag right
        // after the casting update that called this method.
        nbt.putLong("ccsSlashTickCounter", player.level().getGameTime());

        Vec3 targetPos = (target != null) ? target.position() : impactPoint;
        nbt.putDouble("ccsTargetX", targetPos.x);
        nbt.putDouble("ccsTargetY", targetPos.y);
        nbt.putDouble("ccsTargetZ", targetPos.z);
        // The UUID is stored only for entity hits, which is how stage 5 decides whether to deal
        // damage.
        if (target != null) {
            nbt.putUUID("ccsTargetUUID", target.getUUID());
        }
    }
    @EventBusSubscriber
    public static class TickSubscriber {
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // Sequences only advance while the server ticks, once per tick, for players in the
            // online player list.
            if (event.getServer() == null) return;
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                CompoundTag nbt = player.getPersistentData();
                if (nbt.getBoolean("isCastingCigarreteSlash")) {
                    updateCigarreteParticle(player, nbt);
                }
                // A slash that starts during the particle update above runs its stage 0 in this
                // same pass.
                if (nbt.getBoolean("isPerformingCcsSlash")) {
                    handleCcsSlashSequence(player, nbt);
                }
            }
        }
    }

    /**
     * One stage runs per tick. Tracing from tick A: A teleport, A+1 camera, A+2 leave delay, A+3
     * animation, A+13 impact at A+14, A+24 cleanup at A+25.
     */
    private static void handleCcsSlashSequence(ServerPlayer player, CompoundTag nbt) {
        int stage = nbt.getInt("ccsSlashStage");
        ServerLevel world = player.serverLevel();
        switch (stage) {
            case 0:
                Vec3 targetPosForTeleport = new Vec3(nbt.getDouble("ccsTargetX"), nbt.getDouble("ccsTargetY"), nbt.getDouble("ccsTargetZ"));
                // Places the player 1.5 blocks short of the target along the player's current
                // look, which may differ from the look at cast time.
                Vec3 teleportPos = targetPosForTeleport.subtract(player.getLookAngle().scale(1.5));
                player.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
                nbt.putInt("ccsSlashStage", 1);
                break;
            case 1:
                Vec3 targetPosForCam = new Vec3(nbt.getDouble("ccsTargetX"), nbt.getDouble("ccsTargetY"), nbt.getDouble("ccsTargetZ"));
                // Rotates the look 90 degrees in the horizontal plane so the camera sits beside
                // the target rather than behind it.
                Vec3 perpendicular = new Vec3(-player.getLookAngle().z, 0, player.getLookAngle().x).normalize();
                // A straight vertical look has no horizontal part and normalizes to zero, so a
                // fixed axis is used instead.
                if (perpendicular.lengthSqr() < 0.1) perpendicular = new Vec3(1, 0, 0);
                Vec3 cameraPos = targetPosForCam.add(perpendicular.scale(CAMERA_OFFSET_DISTANCE)).add(0, CAMERA_HEIGHT_OFFSET, 0);
                ArmorStand cameraStand = new ArmorStand(world, cameraPos.x, cameraPos.y, cameraPos.z);
                cameraStand.setInvisible(true);
                cameraStand.setNoGravity(true);
                cameraStand.lookAt(EntityAnchorArgument.Anchor.EYES, targetPosForCam);
                world.addFreshEntity(cameraStand);
                // Switches only this player's view to the armor stand; the stand's id is saved so
                // stage 7 can find and remove it.
                player.connection.send(new ClientboundSetCameraPacket(cameraStand));
                nbt.putInt("ccsCameraStand", cameraStand.getId());
                nbt.putInt("ccsSlashStage", 2);
                nbt.putLong("ccsSlashTickCounter", world.getGameTime());
                break;
            case 2:
                // With a delay of 1, this stage advances on the very next tick.
                if (world.getGameTime() - nbt.getLong("ccsSlashTickCounter") >= PRE_ANIMATION_DELAY_TICKS) {
                    nbt.putInt("ccsSlashStage", 3);
                }
                break;
            case 3:
                // Animation starts one tick after the camera switch; stage 4 then waits 10 ticks
                // before impact.
                PlayerAnimationUtils.playAnimation(player, "cigarette_smoke_slash", true);
                nbt.putInt("ccsSlashStage", 4);
                nbt.putLong("ccsSlashTickCounter", world.getGameTime());
                break;
            case 4:
                if (world.getGameTime() - nbt.getLong("ccsSlashTickCounter") >= ANIMATION_DURATION_TICKS) {
                    nbt.putInt("ccsSlashStage", 5);
                }
                break;
            case 5:
                Vec3 impactPos = new Vec3(nbt.getDouble("ccsTargetX"), nbt.getDouble("ccsTargetY"), nbt.getDouble("ccsTargetZ"));
                LivingEntity target = null;
                if (nbt.hasUUID("ccsTargetUUID")) {
                    // Looks up the UUID only in the player's current level, so a target that died,
                    // unloaded or changed dimension gets no damage.
                    Entity potentialTarget = world.getEntity(nbt.getUUID("ccsTargetUUID"));
                    if (potentialTarget instanceof LivingEntity) {
                        target = (LivingEntity) potentialTarget;
                    }
                }
                // Particles center on the live target's eyes if found, otherwise on the stored
                // position from the start of the sequence.
                drawCrossSlash(world, (target != null) ? target.getEyePosition() : impactPos, player.getLookAngle());
                if (target != null) {
                    // Base damage of 20 is passed through the shared sword damage calculation
                    // before being applied as a player attack.
                    float finalDamage = DamageHelper.calculate(player, BASE_DAMAGE, DamageHelper.DamageType.SWORD);
                    target.hurt(player.damageSources().playerAttack(player), finalDamage);
                }
                EffectUtils.createDirectedFallingBlockEffect(world, impactPos, player.getLookAngle(), 2.5,0.5,0.8,0.2,0f, 0,player);
                nbt.putInt("ccsSlashStage", 6);
                nbt.putLong("ccsSlashTickCounter", world.getGameTime());
                break;
            case 6:
                if (world.getGameTime() - nbt.getLong("ccsSlashTickCounter") >= POST_IMPACT_DELAY_TICKS) {
                    nbt.putInt("ccsSlashStage", 7);
                }
                break;
            case 7:
                // Restores the player's own view before discarding the stand so the client never
                // keeps a removed camera entity.
                player.connection.send(new ClientboundSetCameraPacket(player));
                Entity camEntity = world.getEntity(nbt.getInt("ccsCameraStand"));
                if (camEntity != null) camEntity.discard();
                // Removing every ccs key returns the player to the state execute expects, allowing
                // the next cast.
                nbt.remove("isPerformingCcsSlash");
                nbt.remove("ccsSlashStage");
                nbt.remove("ccsSlashTickCounter");
                nbt.remove("ccsTargetX");
                nbt.remove("ccsTargetY");
                nbt.remove("ccsTargetZ");
                nbt.remove("ccsTargetUUID");
                nbt.remove("ccsCameraStand");
                break;
        }
    }

    private static void drawCrossSlash(ServerLevel world, Vec3 center, Vec3 playerLook) {
        Vec3 up = new Vec3(0, 1, 0);
        // Cross of look and world up gives a horizontal right axis; a vertical look yields zero,
        // hence the fallback.
        Vec3 right = playerLook.cross(up).normalize();
        if (right.lengthSqr() < 0.1) right = new Vec3(1, 0, 0);

        int slashLength = 2;
        double particleDensity = 0.15;
        // Steps of 0.15 from -2 to 2 give 27 points per diagonal; one diagonal rises to the right
        // and the other falls, forming an X.
        for (double i = -slashLength; i <= slashLength; i += particleDensity) {
            Vec3 particlePos1 = center.add(right.scale(i)).add(up.scale(i));
            world.sendParticles(ParticleTypes.FIREWORK, particlePos1.x, particlePos1.y, particlePos1.z, 1, 0, 0, 0, 0.0);
            Vec3 particlePos2 = center.add(right.scale(i)).add(up.scale(-i));
            world.sendParticles(ParticleTypes.FIREWORK, particlePos2.x, particlePos2.y, particlePos2.z, 1, 0, 0, 0, 0.0);
        }

        world.playSound(null, center.x, center.y, center.z,
                // Явно указываем, что это должен быть Holder<SoundEvent>
                (Holder<SoundEvent>) SoundEvents.GENERIC_EXPLODE,
                SoundSource.BLOCKS, 0.7f, 2.0f);

    }

    private static void updateCigarreteParticle(ServerPlayer caster, CompoundTag nbt) {
        long startTime = nbt.getLong("cigarreteSlashTick");
        // Expiry clears only the casting flag; the stored position and velocity keys stay in the
        // data.
        if (caster.level().getGameTime() - startTime > PARTICLE_LIFETIME_TICKS) {
            nbt.remove("isCastingCigarreteSlash");
            return;
        }
        double pX = nbt.getDouble("cigarreteParticleX");
        double pY = nbt.getDouble("cigarreteParticleY");
        double pZ = nbt.getDouble("cigarreteParticleZ");
        double vX = nbt.getDouble("cigarreteParticleVelX");
        double vY = nbt.getDouble("cigarreteParticleVelY");
        double vZ = nbt.getDouble("cigarreteParticleVelZ");
        // Position advances by the stored velocity each tick, with no gravity or drag.
        double newX = pX + vX;
        double newY = pY + vY;
        double newZ = pZ + vZ;
        nbt.putDouble("cigarreteParticleX", newX);
        nbt.putDouble("cigarreteParticleY", newY);
        nbt.putDouble("cigarreteParticleZ", newZ);
        ServerLevel world = caster.serverLevel();
        world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, newX, newY, newZ, 5, 0.1, 0.1, 0.1, 0.05);
        AABB detectionBox = new AABB(newX - DETECTION_RADIUS, newY - DETECTION_RADIUS, newZ - DETECTION_RADIUS, newX + DETECTION_RADIUS, newY + DETECTION_RADIUS, newZ + DETECTION_RADIUS);
        // Excludes the caster and entities allied to the caster, so teammates do not stop the
        // smoke.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, detectionBox, entity ->
                entity.isAlive() && !entity.getUUID().equals(caster.getUUID()) && !entity.isAlliedTo(caster));
        // Hitting a non-air block also triggers the slash, aimed at the smoke point with no entity
        // target.
        if (!targets.isEmpty() || !world.getBlockState(BlockPos.containing(newX, newY, newZ)).isAir()) {
            // When several entities are in range, the first one returned by the level query is
            // chosen.
            LivingEntity target = targets.isEmpty() ? null : targets.get(0);
            startSlashSequence(caster, target, new Vec3(newX, newY, newZ));
            nbt.remove("isCastingCigarreteSlash");
        }
    }
}
