// Stand-in for the host (Minecraft 1.21.1): the view of a level that procedures get.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

/**
 * Declares the level calls that procedures make; fluid state is read from the block state, and
 * entity queries without a predicate skip spectators.
 */
public interface LevelAccessor extends BlockGetter {
	boolean isClientSide();

	RandomSource getRandom();

	MinecraftServer getServer();

	LevelData getLevelData();

	RegistryAccess registryAccess();

	DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

	void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

	void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

	void levelEvent(int type, BlockPos pos, int data);


	default FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	boolean setBlock(BlockPos pos, BlockState state, int flags);

	boolean removeBlock(BlockPos pos, boolean isMoving);

	boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity);

	boolean hasChunkAt(BlockPos pos);

	boolean addFreshEntity(Entity entity);

	List<? extends Player> players();

	Player getPlayerByUUID(UUID uuid);

	List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

	/** Spectators are left out unless a predicate is given. */
	default List<Entity> getEntities(Entity except, AABB box) {
		return getEntities(except, box, e -> !e.isSpectator());
	}

	<T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate);

	default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
		return getEntitiesOfClass(clazz, box, e -> !e.isSpectator());
	}
}
