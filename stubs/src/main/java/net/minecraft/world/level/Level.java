// Stand-in for the host (Minecraft 1.21.1): a level keeping its entities, a block map, game time and rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps blocks, block entities and entities in plain maps, with no chunks, lighting or block
 * updates; unlike the game, build height is fixed at -64 to 320 and difficulty at normal, whatever
 * the dimension or settings.
 */
public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

	public final boolean isClientSide;
	private final ResourceKey<Level> dimension;
	private final GameRules gameRules = new GameRules();
	public final RandomSource random = RandomSource.create();
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();
	private DamageSources damageSources;
	private long gameTime;
	private long dayTime;

	protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
		this.dimension = dimension;
		this.isClientSide = isClientSide;
	}

	public boolean isClientSide() {
		return isClientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	@Override
	public RandomSource getRandom() {
		return random;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	public long getGameTime() {
		return gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	@Override
	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILT_IN;
	}

	public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
		return registryAccess().lookupOrThrow(registry);
	}

	public DamageSources damageSources() {
		if (damageSources == null)
			damageSources = new DamageSources(registryAccess());
		return damageSources;
	}

	/** The stand-in has no weather. */
	public boolean isRainingAt(BlockPos pos) {
		return false;
	}

	// ---- effects seen and heard by clients only (no sound engine or renderer): a sound prints its id, volume and pitch ----

	@Override
	public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		printSound(sound, volume, pitch);
	}

	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		printSound(sound, volume, pitch);
	}

	public void playSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
		printSound(sound.value(), volume, pitch);
	}

	protected static void printSound(SoundEvent sound, float volume, float pitch) {
		System.out.println("[sound] " + sound.getLocation() + " " + volume + " " + pitch);
	}

	@Override
	public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
	}

	@Override
	public void levelEvent(int type, BlockPos pos, int data) {
	}

	@Override
	public LevelData getLevelData() {
		return new LevelData() {
			public long getGameTime() {
				return Level.this.getGameTime();
			}

			public long getDayTime() {
				return Level.this.getDayTime();
			}

			public GameRules getGameRules() {
				return Level.this.getGameRules();
			}
		};
	}

	/** Game time and day time advance by one tick. */
	protected void tickTime() {
		gameTime++;
		dayTime++;
	}

	protected List<Entity> allEntities() {
		return new ArrayList<>(entities.values());
	}

	protected void dropRemovedEntities() {
		entities.values().removeIf(Entity::isRemoved);
	}

	@Override
	public MinecraftServer getServer() {
		return null;
	}

	// ---- blocks ----

	public int getMinBuildHeight() {
		return -64;
	}

	public int getMaxBuildHeight() {
		return 320;
	}

	public int getHeight() {
		return getMaxBuildHeight() - getMinBuildHeight();
	}

	public boolean isOutsideBuildHeight(BlockPos pos) {
		return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blocks.get(pos);
		return state != null ? state : isOutsideBuildHeight(pos) ? Blocks.VOID_AIR.defaultBlockState() : Blocks.AIR.defaultBlockState();
	}

	/** False when the position is outside the level or already holds that state; a block that carries a block entity gets a new one. */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (isOutsideBuildHeight(pos) || getBlockState(pos).equals(state))
			return false;
		BlockPos key = pos.immutable();
		// The flags are ignored, so no neighbour updates happen; and unlike the game, which keeps
		// the existing block entity while the block stays the same, any change of state replaces
		// it with a fresh one.
		blockEntities.remove(key);
		if (state.isAir())
			blocks.remove(key);
		else
			blocks.put(key, state);
		BlockEntity blockEntity = state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(key, state) : null;
		if (blockEntity != null)
			blockEntities.put(key, blockEntity);
		return true;
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** The 16x16 column of chunk coordinates x, z, read from this level's block map. */
	public LevelChunk getChunk(int chunkX, int chunkZ) {
		// Builds a new snapshot from the maps on every call, where the game hands back the one
		// loaded chunk object, so two calls give different objects.
		ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
		LevelChunkSection[] sections = new LevelChunkSection[getHeight() / 16];
		for (int i = 0; i < sections.length; i++)
			sections[i] = new LevelChunkSection();
		for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
			BlockPos pos = entry.getKey();
			if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ)
				sections[(pos.getY() - getMinBuildHeight()) >> 4].count(entry.getValue());
		}
		Map<BlockPos, BlockEntity> inChunk = new HashMap<>();
		blockEntities.forEach((pos, be) -> {
			if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ)
				inChunk.put(pos, be);
		});
		return new LevelChunk(this, chunkPos, sections, inChunk);
	}

	/**
	 * Walks the ray block by block from its start to its end and returns the first face it enters
	 * of a block that stops it; a miss ends at the end point. The block the ray starts in is left
	 * out, as a ray from inside a full cube enters no face of it.
	 */
	@Override
	public BlockHitResult clip(ClipContext context) {
		// Each stopping block counts as a full cube, whereas the game clips against the block's
		// shape.
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
		int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
		int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
		double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
		double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
		double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
		double tMaxX = stepX > 0 ? (x + 1 - from.x) * tDeltaX : stepX < 0 ? (from.x - x) * tDeltaX : Double.MAX_VALUE;
		double tMaxY = stepY > 0 ? (y + 1 - from.y) * tDeltaY : stepY < 0 ? (from.y - y) * tDeltaY : Double.MAX_VALUE;
		double tMaxZ = stepZ > 0 ? (z + 1 - from.z) * tDeltaZ : stepZ < 0 ? (from.z - z) * tDeltaZ : Double.MAX_VALUE;
		while (true) {
			double t;
			Direction face;
			if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
				t = tMaxX;
				x += stepX;
				tMaxX += tDeltaX;
				face = stepX > 0 ? Direction.WEST : Direction.EAST;
			} else if (tMaxY <= tMaxZ) {
				t = tMaxY;
				y += stepY;
				tMaxY += tDeltaY;
				face = stepY > 0 ? Direction.DOWN : Direction.UP;
			} else {
				t = tMaxZ;
				z += stepZ;
				tMaxZ += tDeltaZ;
				face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
			}
			if (t > 1.0)
				break;
			BlockPos pos = new BlockPos(x, y, z);
			if (context.stopsAt(getBlockState(pos)))
				return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
		}
		return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
	}

	/** True when no block with a collision box overlaps the box. */
	public boolean noCollision(Entity entity, AABB box) {
		// Only whole block cells are tested; the game also checks block shapes, the collision
		// boxes of other entities and the world border.
		for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
			for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
				for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
					if (getBlockState(new BlockPos(x, y, z)).blocksMotion())
						return false;
		return true;
	}

	/** One above the highest block in the column that blocks motion or holds fluid; the bottom of the level where there is none. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		// The heightmap type is ignored, so every type gives the same answer, unlike the game,
		// where each type counts different blocks.
		for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
			BlockState state = blocks.get(new BlockPos(x, y, z));
			if (state != null && (state.blocksMotion() || !state.getFluidState().isEmpty()))
				return y + 1;
		}
		return getMinBuildHeight();
	}

	public boolean isEmptyBlock(BlockPos pos) {
		return getBlockState(pos).isAir();
	}

	/** Difficulty grows with time spent in the level (the regional part of the host is left out). */
	@Override
	public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
		return new DifficultyInstance(getDifficulty(), getDayTime());
	}

	public Difficulty getDifficulty() {
		return Difficulty.NORMAL;
	}

	@Override
	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
	}

	@Override
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
		// dropBlock and entity are ignored: no items drop and no break effect plays, unlike the
		// game.
		BlockState state = getBlockState(pos);
		if (state.isAir())
			return false;
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
		return destroyBlock(pos, dropBlock, null);
	}

	public boolean isLoaded(BlockPos pos) {
		return !isOutsideBuildHeight(pos);
	}

	/** Every chunk of the stand-in's world is loaded; as in the game, only x and z count, not the build height. */
	@Override
	public boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	// ---- entities ----

	@Override
	public boolean addFreshEntity(Entity entity) {
		if (entity.isRemoved() || entities.containsKey(entity.getId()))
			return false;
		entities.put(entity.getId(), entity);
		return true;
	}

	/** Takes an entity out of the level (removed entities also drop out at the next tick). */
	public void removeEntity(Entity entity) {
		entities.remove(entity.getId());
	}

	public Entity getEntity(int id) {
		Entity entity = entities.get(id);
		return entity == null || entity.isRemoved() ? null : entity;
	}

	public Entity getEntityByUuid(UUID uuid) {
		for (Entity entity : entities.values())
			if (!entity.isRemoved() && entity.getUUID().equals(uuid))
				return entity;
		return null;
	}

	public Iterable<Entity> getAllEntities() {
		List<Entity> all = new ArrayList<>();
		for (Entity entity : entities.values())
			if (!entity.isRemoved())
				all.add(entity);
		return all;
	}

	@Override
	public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : getAllEntities())
			if (entity instanceof Player player)
				players.add(player);
		return players;
	}

	@Override
	public Player getPlayerByUUID(UUID uuid) {
		for (Player player : players())
			if (player.getUUID().equals(uuid))
				return player;
		return null;
	}

	public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
		Player nearest = null;
		double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
		for (Player player : players()) {
			if (player.isSpectator() || creativePlayers && player.isCreative())
				continue;
			double d = player.distanceToSqr(x, y, z);
			if (d < best) {
				best = d;
				nearest = player;
			}
		}
		return nearest;
	}

	public Player getNearestPlayer(Entity entity, double distance) {
		return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
	}

	@Override
	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
		List<Entity> found = new ArrayList<>();
		for (Entity entity : getAllEntities())
			if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity))
				found.add(entity);
		return found;
	}

	@Override
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
		List<T> found = new ArrayList<>();
		for (Entity entity : getAllEntities())
			if (clazz.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(clazz.cast(entity)))
				found.add(clazz.cast(entity));
		return found;
	}
}
