/*
 * Advances an earth pillar stored in the player's persistent NBT, one step per call. While the
 * stored height is below the maximum, each call fills the air cells of a 3x3 stone layer and keeps
 * the target standing on top. Once the maximum is reached, one call applies the finish: a damaging
 * hit for an attack pillar, or an upward launch when a ground pillar carries its own owner. The
 * compound is then removed under both keys.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GansuiPillarTickHandler {
    /**
     * Vertical velocity passed to SorceryEffects.launchTarget when a ground pillar lifts its
     * owner.
     */
    private static final float LAUNCH_VELOCITY_Y = 1.5f;
    /**
     * Base damage for an attack pillar; DamageHelper.calculate scales it for the owner before it
     * is dealt.
     */
    private static final float DAMAGE = 10.0f;

    public static void tick(Player player) {
        // Only a server-side level runs this, because blocks, particles and damage are all applied
        // through ServerLevel.
        if (player == null || !(player.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag nbt = player.getPersistentData();
        // Prefers the current key and falls back to the legacy one; if neither exists, the next
        // line returns without doing anything.
        String pillarKey = nbt.contains(GansuiNbtKeys.EARTH_PILLAR_DATA) ? GansuiNbtKeys.EARTH_PILLAR_DATA : GansuiNbtKeys.LEGACY_EARTH_PILLAR_DATA;
        if (!nbt.contains(pillarKey)) return;
        CompoundTag data = nbt.getCompound(pillarKey);

        double x = data.getDouble(GansuiNbtKeys.PILLAR_X);
        double y = data.getDouble(GansuiNbtKeys.PILLAR_Y);
        double z = data.getDouble(GansuiNbtKeys.PILLAR_Z);
        // Missing fields read as 0 or false, so a compound without maxHeight goes straight to the
        // finishing branch on its first call.
        int currentHeight = data.getInt(GansuiNbtKeys.PILLAR_CURRENT_HEIGHT_INNER);
        int maxHeight = data.getInt(GansuiNbtKeys.PILLAR_MAX_HEIGHT_INNER);
        boolean launched = data.getBoolean(GansuiNbtKeys.PILLAR_LAUNCHED);
        boolean isGroundPillar = data.getBoolean(GansuiNbtKeys.PILLAR_GROUND);
        UUID targetUUID = readUuidOrNull(data, GansuiNbtKeys.PILLAR_TARGET_UUID_INNER);
        UUID ownerUUID = readUuidOrNull(data, GansuiNbtKeys.PILLAR_OWNER_UUID_INNER);
        // Target and owner are null when the UUID is absent or malformed, or when the entity
        // cannot be found in this level; each branch below checks for this.
        Entity target = targetUUID != null ? serverLevel.getEntity(targetUUID) : null;
        Player owner = ownerUUID != null ? serverLevel.getPlayerByUUID(ownerUUID) : null;

        // Builds one layer per call: with maxHeight 5, layers y through y+4 are placed over five
        // calls, and the sixth call finishes the pillar.
        if (currentHeight < maxHeight) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The base is cast with (int), which truncates toward zero, so x 10.9 gives
                    // column 10; dx and dz span the 3x3 footprint around it.
                    BlockPos pos = new BlockPos((int) x + dx, (int) y + currentHeight, (int) z + dz);
                    BlockState current = serverLevel.getBlockState(pos);
                    // Only air is replaced, so blocks already standing in the footprint are left
                    // as they are and get no particles.
                    if (current.isAir()) {
                        serverLevel.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                        // Spreads the dust around each cell's center: at height 2 with dx -1 and
                        // dz 1, the angle is 1.0 rad and the particle sits about 0.27 east and
                        // 0.42 south of center.
                        double angle = (currentHeight + dx + dz) * 0.5;
                        double px = pos.getX() + 0.5 + Math.cos(angle) * 0.5;
                        double pz = pos.getZ() + 0.5 + Math.sin(angle) * 0.5;
                        serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                                px, pos.getY() + 0.5, pz, 3, 0.2, 0.2, 0.2, 0.2);
                    }
                }
            }
            if (target != null) {
                // Moves the target to one block above the layer just placed, keeping its X and Z,
                // so it rides the pillar upward.
                target.teleportTo(target.getX(), y + currentHeight + 1.0, target.getZ());
            }
            // Plays a sound on every other layer, with pitch rising by 0.03 per layer: height 10
            // gives a pitch of 1.2.
            if (currentHeight % 2 == 0) {
                serverLevel.playSound(null, BlockPos.containing(x, y + currentHeight, z),
                        SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.6f, 0.9f + currentHeight * 0.03f);
            }
            // The new height is written into data only, and nothing puts data back into nbt.
            // Progress carrying over to the next call therefore depends on getCompound having
            // returned the stored compound itself.
            data.putInt(GansuiNbtKeys.PILLAR_CURRENT_HEIGHT_INNER, currentHeight + 1);
        } else {
            if (!launched) {
                // An attack pillar needs both a target and an owner; the interaction intent is
                // published before the damage is dealt.
                if (!isGroundPillar && target != null && owner != null) {
                    InteractionEngine.publishCustomIntent(
                            owner,
                            "gansui_utility_pillar_launch",
                            InteractionProfileId.SORCERY_IMPACT,
                            InteractionIntentShape.body(1.6, 2.2),
                            1.1f, 1.0f, 0.4f, 0.1f, 0.0f, 0.35f, 0.7f, 1.05f, 0.95f, 2,
                            0.72f,
                            InteractionSceneType.PIN_IMPACT,
                            Set.of(InteractionVerb.FIELD, InteractionVerb.CARRY, InteractionVerb.PINNING),
                            6
                    );
                    float finalDamage = DamageHelper.calculate(owner, DAMAGE, DamageHelper.DamageType.SORCERY);
                    AttackData.dealDamage(owner, target, finalDamage, "gansui_utility_pillar_launch", null);
                }
                // A ground pillar launches only when its target is a player and is the owner,
                // which lifts the caster.
                if (isGroundPillar && target instanceof Player launchedPlayer && owner != null && target.equals(owner)) {
                    SorceryEffects.launchTarget(launchedPlayer, LAUNCH_VELOCITY_Y);
                }
                // Both kinds show an explosion at the top, y + maxHeight; only the attack pillar
                // plays the explosion sound.
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, x, y + maxHeight, z, 2, 0.3, 0.3, 0.3, 0.0);
                if (!isGroundPillar) {
                    serverLevel.playSound(null, BlockPos.containing(x, y + maxHeight, z),
                            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7f, 1.1f);
                } else {
                    serverLevel.playSound(null, BlockPos.containing(x, y + maxHeight, z),
                            SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.5f, 0.8f);
                }
                data.putBoolean(GansuiNbtKeys.PILLAR_LAUNCHED, true);
                nbt.remove(GansuiNbtKeys.EARTH_PILLAR_DATA);
                nbt.remove(GansuiNbtKeys.LEGACY_EARTH_PILLAR_DATA);
            } else {
                // A compound already marked launched is discarded without effects.
                nbt.remove(GansuiNbtKeys.EARTH_PILLAR_DATA);
                nbt.remove(GansuiNbtKeys.LEGACY_EARTH_PILLAR_DATA);
            }
        }
    }

    private static UUID readUuidOrNull(CompoundTag tag, String key) {
        // UUIDs are expected as int arrays; any other tag type under the key gives null instead of
        // an attempt to read it.
        if (!tag.contains(key, Tag.TAG_INT_ARRAY)) {
            return null;
        }
        // If getUUID rejects the array with an IllegalArgumentException, the UUID is treated as
        // absent, so the pillar still grows without that entity.
        try {
            return tag.getUUID(key);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
