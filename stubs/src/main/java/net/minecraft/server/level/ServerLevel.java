// Stand-in for the host (Minecraft 1.21.1): a level of the server; it ticks its entities and fires their events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
	private final MinecraftServer server;
	private final long seed;
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private BlockPos sharedSpawnPos = BlockPos.ZERO;
	/** The chunks loaded: one loads when a player is in it, and all unload when the last player leaves the level. */
	private final Set<ChunkPos> loadedChunks = new HashSet<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
		super(dimension, false);
		this.server = server;
		this.seed = seed;
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public GameRules getGameRules() {
		return server.getGameRules();
	}

	public long getSeed() {
		return seed;
	}

	public BlockPos getSharedSpawnPos() {
		return sharedSpawnPos;
	}

	public void setDefaultSpawnPos(BlockPos pos, float angle) {
		this.sharedSpawnPos = pos.immutable();
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	/** One tick: time advances, the chunk that each player is in loads, then each entity ticks unless its tick event is cancelled. */
	public void tick() {
		tickTime();
		for (ServerPlayer player : players())
			loadChunk(player);
		for (Entity entity : new ArrayList<>(allEntities())) {
			if (entity.isRemoved())
				continue;
			if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled())
				continue;
			entity.tick();
			NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
		}
		dropRemovedEntities();
	}

	/** A player who joins loads the chunk that it is in. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled() || !super.addFreshEntity(entity))
			return false;
		if (entity instanceof Player)
			loadChunk(entity);
		return true;
	}

	/** The chunk that the player is in loads if it is not loaded yet: the load event fires with its block entities. */
	private void loadChunk(Entity player) {
		// Only the chunk under the player loads, where the game loads every chunk within view
		// distance.
		ChunkPos chunk = new ChunkPos(player.blockPosition());
		if (loadedChunks.add(chunk))
			NeoForge.EVENT_BUS.post(new ChunkEvent.Load(getChunk(chunk.x, chunk.z)));
	}

	/**
	 * Breaking a block with drops fires the drops event first; the drops come from loot tables,
	 * which the stand-in does not load, so the list holds the block's own item (if it has one).
	 */
	@Override
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
		BlockState state = getBlockState(pos);
		if (state.isAir())
			return false;
		if (dropBlock) {
			List<ItemEntity> drops = new ArrayList<>();
			if (state.getBlock().asItem() != Items.AIR) {
				// The drop sits at the block center; the game shifts each drop by up to 0.25 at
				// random on each axis.
				ItemEntity drop = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock()));
				drop.setPickUpDelay(10);
				drops.add(drop);
			}
			BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(this, pos, state, drops, 0));
			if (!event.isCanceled())
				for (ItemEntity drop : event.getDrops())
					addFreshEntity(drop);
		}
		return super.destroyBlock(pos, false, entity);
	}

	/** When the last player leaves the level, its chunks unload. */
	@Override
	public void removeEntity(Entity entity) {
		super.removeEntity(entity);
		if (entity instanceof Player && players().isEmpty())
			loadedChunks.clear();
	}

	public Entity getEntity(UUID uuid) {
		return getEntityByUuid(uuid);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ServerPlayer> players() {
		return (List<ServerPlayer>) super.players();
	}

	/**
	 * Particles are drawn by clients: each player within 32 blocks gets them, and the in-process
	 * client adds them to its level when its player is one of those. Returns how many players got them.
	 */
	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		int seen = 0;
		for (ServerPlayer player : players())
			if (sendParticles(player, particle, false, x, y, z, count, dx, dy, dz, speed))
				seen++;
		return seen;
	}

	/** Sends particles to one player: true when the player is near enough (512 blocks when forced, else 32). */
	public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (player.level() != this)
			return false;
		double range = longDistance ? 512.0 : 32.0;
		if (player.distanceToSqr(x, y, z) >= range * range)
			return false;
		Minecraft client = Minecraft.getInstance();
		if (client.level != null && client.player != null && client.player.getUUID().equals(player.getUUID()))
			addParticlesOnClient(client.level, particle, x, y, z, count, dx, dy, dz, speed);
		return true;
	}

	/** What the client does with a particles packet: one particle moving at the given speed, or count of them spread around the point. */
	private static void addParticlesOnClient(ClientLevel level, ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (count == 0) {
			level.addParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
			return;
		}
		RandomSource random = level.random;
		for (int i = 0; i < count; i++)
			level.addParticle(particle, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
					random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
	}

	public LevelEntityGetter<Entity> getEntities() {
		return this::getAllEntities;
	}

	@Override
	public String toString() {
		return "ServerLevel[" + dimension().location() + "]";
	}
}
