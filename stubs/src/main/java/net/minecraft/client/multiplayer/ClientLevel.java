// Stand-in for the host (Minecraft 1.21.1): the client's level. With client and server in one process it sees the
// server level's blocks and entities (no network copies are made); its own entities (the local player) and its
// client-side block changes come first. Its particles go to the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    @Nullable
    private final Level serverLevel;
    private final Map<BlockPos, BlockState> clientBlocks = new HashMap<>();

    /** serverLevel: the level of the server in this process whose blocks and entities the client sees (null: none). */
    public ClientLevel(ResourceKey<Level> dimension, @Nullable Level serverLevel) {
        super(dimension, true);
        this.serverLevel = serverLevel;
    }

    /** The server level whose blocks and entities this level sees, or null. */
    @Nullable
    public Level getServerLevel() {
        return serverLevel;
    }

    /** The client's clock follows the server level's (the host keeps it in step by the set-time packet). */
    @Override
    public long getGameTime() {
        return serverLevel != null ? serverLevel.getGameTime() : super.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = clientBlocks.get(pos);
        if (state != null || serverLevel == null) {
            return state != null ? state : super.getBlockState(pos);
        }
        return serverLevel.getBlockState(pos);
    }

    /** A block changed on the client only (the server level is not touched). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here; the game's level uses them to choose neighbour updates and
        // redraws.
        if (isOutsideBuildHeight(pos) || getBlockState(pos).equals(state)) {
            return false;
        }
        clientBlocks.put(pos.immutable(), state);
        return true;
    }

    @Override
    @Nullable
    public Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        return entity != null || serverLevel == null ? entity : serverLevel.getEntity(id);
    }

    /** The client's own entities, then the server level's entities with other ids; entity searches go through this. */
    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> entities = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (Entity entity : super.getAllEntities()) {
            entities.add(entity);
            ids.add(entity.getId());
        }
        if (serverLevel != null) {
            for (Entity entity : serverLevel.getAllEntities()) {
                if (!ids.contains(entity.getId())) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** A sound heard only on this client: no sound engine is rebuilt, so it only prints. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        printSound(sound, volume, pitch);
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Goes straight to the engine, with none of the distance or particle-setting checks the
        // game's level renderer makes.
        Minecraft.getInstance().particleEngine.createParticle(options, this, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
