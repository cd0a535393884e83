/*
 * Simulates one flying boulder per player, kept as a compound tag in the player's persistent data
 * under a Gansui key and advanced by one call to tick. Each tick applies gravity and moves the
 * boulder. It then explodes the boulder on timeout, on entering a non-air block, or on touching a
 * living entity other than the player; otherwise it republishes an interaction runtime object and
 * draws block particles from the stored "blocks" list. An explosion deals direct and area damage,
 * drops the stored blocks as rubble and plays effects. A per-boulder intent id links the published
 * object to the stored tag, so removal and redirection by id act only on the matching boulder;
 * every path that deletes the tag also clears the published objects.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GansuiBoulderProjectileManager {
    /**
     * Taken off vy before the move, so a boulder launched flat falls 0.05, then 0.10, then 0.15
     * blocks per tick.
     */
    private static final double GRAVITY = 0.05;
    /**
     * The counter is raised before this check, so a boulder stored with lifetime 0 moves 200 times
     * and explodes on the 201st call, at the position it reached on the previous tick.
     */
    private static final int MAX_LIFETIME = 200;
    /**
     * Half-side of a cube, not a sphere radius: inflating a point box by 5 gives a 10-block-wide
     * area box.
     */
    private static final double AOE_RADIUS = 5.0;
    private static final String BOULDER_INTENT_ID_TAG = "intent_id";
    /**
     * Key under which this boulder's runtime object is published and cleared in InteractionEngine.
     */
    public static final String INTERACTION_PUBLISHER_KEY = "gansui_boulder_projectile";
    
    /**
     * Does nothing off the server or for a null player. When no boulder is stored, it clears any
     * published object left over so a stale one cannot linger.
     */
    public static void tick(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(GansuiNbtKeys.BOULDER_PROJECTILE)) {
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }
        
        CompoundTag projectileData = nbt.getCompound(GansuiNbtKeys.BOULDER_PROJECTILE);
        // getCompound hands back the stored tag itself, so this id and the puts at the end of tick
        // change the player's data directly, without a re-put.
        String intentId = getOrAssignBoulderIntentId(projectileData);
        double x = projectileData.getDouble("x");
        double y = projectileData.getDouble("y");
        double z = projectileData.getDouble("z");
        double vx = projectileData.getDouble("vx");
        double vy = projectileData.getDouble("vy");
        double vz = projectileData.getDouble("vz");
        int lifetime = projectileData.getInt("lifetime");
        double rotation = projectileData.getDouble("rotation");
        UUID ownerUUID = projectileData.getUUID("ownerUUID");
        int boulderSize = projectileData.getInt("size");
        float directDamage = projectileData.getFloat("directDamage");
        float aoeDamage = projectileData.getFloat("aoeDamage");
        
        // 获取该巨石的碰撞半径
        double collisionRadius = 1.5 + (boulderSize - 3) * 0.3;
        
        // 超时爆炸（但不爆炸方块）
        if (++lifetime > MAX_LIFETIME) {
            // Passing false means no stun is applied; explodeBoulder still deals damage and places
            // rubble.
            explodeBoulder(serverLevel, new Vec3(x, y, z), projectileData, player, boulderSize, directDamage, aoeDamage, false); // 超时爆炸不破坏方块
            nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }
        
        // 物理更新
        vy -= GRAVITY;
        // The step uses vy after gravity has been applied, so gravity already acts on this tick's
        // movement.
        x += vx;
        y += vy;
        z += vz;
        rotation += 0.3; // 旋转动画
        
        Vec3 currentPos = new Vec3(x, y, z);
        
        // 碰撞检测（撞块）
        BlockPos checkPos = BlockPos.containing(x, y, z);
        // Only the one block holding the boulder's centre is tested. Any non-air state, including
        // water or plants, triggers the explosion, while a large boulder can graze a wall until
        // its centre enters it.
        BlockState blockState = serverLevel.getBlockState(checkPos);
        
        if (!blockState.isAir()) {
            explodeBoulder(serverLevel, currentPos, projectileData, player, boulderSize, directDamage, aoeDamage, false); // 撞块不破坏方块
            nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }
        
        // 碰撞检测（撞实体）
        AABB hitbox = new AABB(currentPos, currentPos).inflate(collisionRadius);
        // Entities are searched in a cube of half-side collisionRadius, e.g. 1.5 at size 3 and 2.7
        // at size 7. Only the ticking player is excluded.
        java.util.List<LivingEntity> targets = serverLevel.getEntitiesOfClass(
            LivingEntity.class,
            hitbox,
            entity -> entity != player && entity.isAlive()
        );
        
        if (!targets.isEmpty()) {
            // true makes explodeBoulder stun each directly hit entity for 20 ticks.
            explodeBoulder(serverLevel, currentPos, projectileData, player, boulderSize, directDamage, aoeDamage, true); // 撞实体爆炸时施加眩晕
            nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }

        // Runs only when the boulder survives this tick, so the object is refreshed while it
        // flies.
        publishBoulderInteractionObject(player, intentId, currentPos, new Vec3(vx, vy, vz), boulderSize, serverLevel.getGameTime());
        
        // 渲染巨石
        ListTag blocks = projectileData.getList("blocks", 10);
        
        // Both particle loops pick a random index with nextInt(blocks.size()), which needs a
        // positive size; this check guarantees that.
        if (!blocks.isEmpty()) {
            // 根据巨石大小动态计算粒子密度和扩散范围
            int particleCount = 30 + boulderSize * 5; // 3级：45个，7级：65个，13级：95个
            double baseRadius = 1.0 + (boulderSize - 3) * 0.3; // 基础半径随大小增加
            
            // 使用原方块材质显示
            for (int i = 0; i < particleCount; i++) {
                double angle1 = Math.random() * Math.PI * 2;
                double angle2 = Math.random() * Math.PI * 2;
                // Outer shell radius is baseRadius + 1 to + 1.5, e.g. 2.0 to 2.5 at size 3.
                double radius = baseRadius + 1.0 + Math.random() * 0.5; // 扩大粒子范围
                
                // Adding rotation to angle1 spins the particle cloud about the vertical axis by
                // 0.3 rad per tick.
                double px = x + Math.cos(angle1 + rotation) * Math.sin(angle2) * radius;
                double py = y + Math.cos(angle2) * radius;
                double pz = z + Math.sin(angle1 + rotation) * Math.sin(angle2) * radius;
                
                // 随机选择一个原方块材质
                int randomIdx = serverLevel.getRandom().nextInt(blocks.size());
                CompoundTag blockTag = blocks.getCompound(randomIdx);
                BlockState particleState = readBlockStateOrStone(serverLevel, blockTag);

                serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                    px, py, pz, 1, 0, 0, 0, 0
                );
            }
            
            // 内圈密集粒子
            for (int i = 0; i < particleCount / 2; i++) {
                double angle1 = Math.random() * Math.PI * 2;
                double angle2 = Math.random() * Math.PI * 2;
                // The inner core uses a fixed radius of 0.6 × baseRadius, e.g. 0.6 at size 3.
                double radius = baseRadius * 0.6;
                
                double px = x + Math.cos(angle1 + rotation) * Math.sin(angle2) * radius;
                double py = y + Math.cos(angle2) * radius;
                double pz = z + Math.sin(angle1 + rotation) * Math.sin(angle2) * radius;
                
                int randomIdx = serverLevel.getRandom().nextInt(blocks.size());
                CompoundTag blockTag = blocks.getCompound(randomIdx);
                BlockState particleState = readBlockStateOrStone(serverLevel, blockTag);

                serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                    px, py, pz, 1, 0, 0, 0, 0
                );
            }
            
            // 排出飞行尘雾轨迹（现实感）
            if (lifetime % 2 == 0) { // 每2tick生成一次，避免过于密集
                // Sent only when the stored lifetime is even.
                serverLevel.sendParticles(
                    ParticleTypes.POOF,
                    x, y, z, 3, 0.3, 0.3, 0.3, 0.01
                );
            }
        }
        
        // 更新位置
        projectileData.putDouble("x", x);
        projectileData.putDouble("y", y);
        projectileData.putDouble("z", z);
        projectileData.putDouble("vx", vx);
        projectileData.putDouble("vy", vy);
        projectileData.putDouble("vz", vz);
        // The raised counter is stored so the next call continues from it.
        projectileData.putInt("lifetime", lifetime);
        projectileData.putDouble("rotation", rotation);
        projectileData.putString(BOULDER_INTENT_ID_TAG, intentId);
    }

    /**
     * Replaces rather than adds, so a player has at most one boulder object under this key. Its
     * window runs from now−1 to now+3, so the object runs out within a few ticks once tick stops
     * republishing it.
     */
    private static void publishBoulderInteractionObject(
            Player owner,
            String intentId,
            Vec3 position,
            Vec3 velocity,
            int boulderSize,
            long now
    ) {
        // Uses the velocity direction, then the owner's look vector, then +Z, so the published
        // direction is never a zero vector.
        Vec3 direction = velocity.lengthSqr() > 1.0E-6 ? velocity.normalize() : owner.getLookAngle();
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }

        double collisionRadius = 1.5 + Math.max(0, boulderSize - 3) * 0.3;
        // Power, integrity and shear grow only for sizes above 3 and keep the size-3 base below
        // that; at size 7: power 1.93, integrity 1.95, shear 1.57, radius 2.7.
        float power = 1.45F + Math.max(0, boulderSize - 3) * 0.12F;
        float integrity = 1.55F + Math.max(0, boulderSize - 3) * 0.1F;
        float shearPower = 1.25F + Math.max(0, boulderSize - 3) * 0.08F;

        InteractionEngine.replacePublishedRuntimeObjects(
                owner,
                INTERACTION_PUBLISHER_KEY,
                java.util.List.of(
                        InteractionEngine.buildRuntimeObjectIntent(
                                INTERACTION_PUBLISHER_KEY,
                                intentId,
                                "gansui_boulder_projectile",
                                InteractionProfileId.SORCERY_IMPACT,
                                CombatStyleDetector.detectStyle(owner),
                                InteractionIntentShape.projectile(collisionRadius, Math.max(2.8, collisionRadius * 2.0)),
                                power,
                                integrity,
                                0.55F,
                                0.20F,
                                0.15F,
                                0.45F,
                                1.35F,
                                1.10F,
                                shearPower,
                                2,
                                1.0F,
                                InteractionSceneType.BREACH_LANE,
                                java.util.Set.of(
                                        InteractionVerb.PROJECTILE,
                                        InteractionVerb.CARRY,
                                        InteractionVerb.HEAVY_COMMIT,
                                        InteractionVerb.STRUCTURE_SHEAR,
                                        InteractionVerb.REDIRECTABLE
                                ),
                                position,
                                direction,
                                now - 1L,
                                now + 3L
                        )
                )
        );
    }

    /**
     * getString returns an empty string for a missing key, so a new random UUID string is created
     * and written back. Later calls then return the same id. remove and redirect also call this,
     * so they may assign an id that then won't match the caller's.
     */
    private static String getOrAssignBoulderIntentId(CompoundTag projectileData) {
        String intentId = projectileData.getString(BOULDER_INTENT_ID_TAG);
        if (intentId == null || intentId.isBlank()) {
            intentId = UUID.randomUUID().toString();
            projectileData.putString(BOULDER_INTENT_ID_TAG, intentId);
        }
        return intentId;
    }

    /**
     * Deletes the boulder without an explosion, damage or rubble, and only when the owner is a
     * player whose stored boulder has this exact intent id.
     */
    public static void removeProjectileByIntentId(LivingEntity owner, String intentId) {
        if (!(owner instanceof Player player) || intentId == null || intentId.isBlank()) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(GansuiNbtKeys.BOULDER_PROJECTILE)) {
            return;
        }
        CompoundTag projectileData = nbt.getCompound(GansuiNbtKeys.BOULDER_PROJECTILE);
        if (!intentId.equals(getOrAssignBoulderIntentId(projectileData))) {
            return;
        }
        nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
        InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
    }

    /**
     * Turns the boulder sideways. With velocity (0,0,1), no scene, sign 1 and strength 1:
     * horizontal is (0,0,1), side is (−1,0,0), speed is 1, so the new vx is −1 and vz is 0.5. vy
     * is kept but raised to at least 0.08.
     */
    public static void redirectProjectileByIntentId(
            LivingEntity owner,
            String intentId,
            InteractionSceneSpec sceneSpec,
            int sign,
            double strength
    ) {
        if (!(owner instanceof Player player) || intentId == null || intentId.isBlank()) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(GansuiNbtKeys.BOULDER_PROJECTILE)) {
            return;
        }
        CompoundTag projectileData = nbt.getCompound(GansuiNbtKeys.BOULDER_PROJECTILE);
        if (!intentId.equals(getOrAssignBoulderIntentId(projectileData))) {
            return;
        }
        Vec3 current = new Vec3(
                projectileData.getDouble("vx"),
                projectileData.getDouble("vy"),
                projectileData.getDouble("vz")
        );
        Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : current;
        if (baseDirection.lengthSqr() <= 1.0E-6) {
            baseDirection = player.getLookAngle();
        }
        if (baseDirection.lengthSqr() <= 1.0E-6) {
            baseDirection = new Vec3(0.0, 0.0, 1.0);
        } else {
            baseDirection = baseDirection.normalize();
        }

        // Only the horizontal heading counts; a straight-up or straight-down base direction falls
        // back to +Z.
        Vec3 horizontal = new Vec3(baseDirection.x, 0.0, baseDirection.z);
        if (horizontal.lengthSqr() <= 1.0E-6) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontal = horizontal.normalize();
        }
        // The horizontal heading rotated 90° about Y; the sign picks left or right, and 0 leaves
        // only the forward part.
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x).normalize().scale(sign);
        // A floor of 0.85 keeps a slow or stopped boulder from being redirected to almost nothing.
        double speed = Math.max(0.85, current.length());
        Vec3 redirected = side.scale(speed * strength).add(horizontal.scale(speed * 0.50));
        projectileData.putDouble("vx", redirected.x);
        projectileData.putDouble("vy", Math.max(current.y, 0.08));
        projectileData.putDouble("vz", redirected.z);
        nbt.put(GansuiNbtKeys.BOULDER_PROJECTILE, projectileData);
    }
    
    /**
     * Damage goes to the player found in the level by the stored owner UUID, falling back to the
     * given player. Direct and area damage are both scaled through DamageHelper before they are
     * dealt.
     */
    private static void explodeBoulder(ServerLevel level, Vec3 pos, CompoundTag projectileData, 
                                       Player owner, int boulderSize, float directDamage, float aoeDamage, boolean entityImpact) {
        UUID ownerUUID = projectileData.getUUID("ownerUUID");
        Player tempOwner = level.getPlayerByUUID(ownerUUID);
        if (tempOwner == null) {
            tempOwner = owner;
        }
        // The lambdas below can capture only an effectively final variable.
        final Player actualOwner = tempOwner; // Make it effectively final
        
        // 应用伤害增幅
        float finalDirectDamage = DamageHelper.calculate(actualOwner, directDamage);
        float finalAoeDamage = DamageHelper.calculate(actualOwner, aoeDamage);
        
        // 获取该巨石的碰撞半径（用于直接伤害检测）
        double collisionRadius = 1.5 + (boulderSize - 3) * 0.3;
        
        // 直接伤害（碰撞半径内的实体）
        AABB directHitBox = new AABB(pos, pos).inflate(collisionRadius);
        // Searched again at the explosion point, with the same cube size tick uses for entity
        // hits.
        java.util.List<LivingEntity> directTargets = level.getEntitiesOfClass(
            LivingEntity.class,
            directHitBox,
            entity -> entity != actualOwner && entity.isAlive()
        );
        
        for (LivingEntity target : directTargets) {
            AttackData.dealDamage(actualOwner, target, finalDirectDamage, "gansui_boulder_direct", null);
            if (entityImpact) {
                CoinSorcery.applyCoinStun(target, level.getGameTime(), 20, false);
            }
        }
        
        // AOE伤害（5格范围，排除已造成直接伤害的实体）
        AABB aoeBox = new AABB(pos, pos).inflate(AOE_RADIUS);
        // Excluding the direct targets means no entity takes both direct and area damage from one
        // explosion.
        java.util.List<LivingEntity> aoeTargets = level.getEntitiesOfClass(
            LivingEntity.class,
            aoeBox,
            entity -> entity != actualOwner && !directTargets.contains(entity) && entity.isAlive()
        );
        
        for (LivingEntity target : aoeTargets) {
            AttackData.dealDamage(actualOwner, target, finalAoeDamage, "gansui_boulder_aoe", null);
        }

        if (!aoeTargets.isEmpty()) {
        }
        
        // 放置巨石方块（把实心部分作为废墟堆）
        ListTag blocks = projectileData.getList("blocks", 10);
        
        BlockPos centerPos = BlockPos.containing(pos);
        
        // 简单地按顺序放置方块，堆成一个不规则的堆
        int blocksToPlace = Math.min(blocks.size(), 100); // 限制方块数量
        int blocksPlaced = 0;
        
        for (int i = 0; i < blocksToPlace; i++) {
            CompoundTag blockTag = blocks.getCompound(i);
            BlockState blockState = readBlockStateOrStone(level, blockTag);
            
            // 随机偏移位置，堆成不规则形状
            int offsetX = level.getRandom().nextInt(7) - 3;
            int offsetZ = level.getRandom().nextInt(7) - 3;
            int offsetY = level.getRandom().nextInt(7);
            
            // 靠近中心的位置堆得更高
            double distFromCenter = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            if (distFromCenter > 2) {
                offsetY = level.getRandom().nextInt(4); // 外围更矮
            }
            
            BlockPos placePos = centerPos.offset(offsetX, offsetY, offsetZ);
            BlockState currentState = level.getBlockState(placePos);
            
            // 只在空气或可替换方块处放置
            if (currentState.isAir() || currentState.canBeReplaced()) {
                // Flag 3 triggers a block update and sends the change to clients.
                level.setBlock(placePos, blockState, 3);
                blocksPlaced++;
            }
        }

        
        // 爆炸音效（模拟巨石爆炸声，降低音调）
        level.playSound(null, centerPos, 
            SoundEvents.GENERIC_EXPLODE.value(), 
            SoundSource.PLAYERS, 
            2.0f, 0.6f); // pitch 0.6 降低音调，更有巨石感
        
        // 破碎音效
        level.playSound(null, centerPos,
            SoundEvents.STONE_BREAK,
            SoundSource.PLAYERS,
            2.0f, 0.5f);
        
        // 爆炸粒子效果
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 
            1, 0, 0, 0, 0);
        
        // 显示尘雾（烟雾至粒子，与爆炸粒子同步）
        level.sendParticles(ParticleTypes.POOF, 
            pos.x, pos.y, pos.z, 
            50, 3.0, 3.0, 3.0, 0.3);
        
        // 使用多种方块材质显示爆炸烟尘
        if (!blocks.isEmpty()) {
            // Twenty bursts of 10 block particles each, spread up to 4 blocks around the impact.
            for (int i = 0; i < 20; i++) {
                int randomIdx = level.getRandom().nextInt(blocks.size());
                CompoundTag blockTag = blocks.getCompound(randomIdx);
                BlockState particleState = readBlockStateOrStone(level, blockTag);

                level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                    pos.x, pos.y, pos.z, 
                    10, 4.0, 4.0, 4.0, 0.5
                );
            }
        }
    }

    /**
     * Any RuntimeException while reading the "state" subtag yields stone, so one bad entry does
     * not abort tick or the explosion.
     */
    private static BlockState readBlockStateOrStone(ServerLevel level, CompoundTag blockTag) {
        try {
            return NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), blockTag.getCompound("state"));
        } catch (RuntimeException ignored) {
            return Blocks.STONE.defaultBlockState();
        }
    }
}
